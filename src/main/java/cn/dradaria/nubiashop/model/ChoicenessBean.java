/*
 * Holds one featured content entry: its title, image, link, slot code, sort order and start/end
 * times. It copies these to and from a database row under fixed column names, and can open the
 * link in WebActivity. buildContentValue writes the same seven columns that fillCursor reads, so a
 * round trip keeps every field except id. The slot code is kept in mPosition but stored under the
 * column "type".
 */
package cn.dradaria.nubiashop.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;

public class ChoicenessBean {
    public static final int SHOW = 0;
    public static final int SLIDE = 1;
    public static final int RECOMMEND_LEFT = 2;
    public static final int RECOMMEND_RIGHT_TOP = 3;
    public static final int RECOMMEND_RIGHT_BOTTOM = 4;
    /**
     * Not written by buildContentValue, read by fillCursor or printed by toString, so a bean
     * loaded from a row has a null id until setId is called.
     */
    private String id;
    private String mTitle;
    private String mImage;
    private String mLink;
    /**
     * Persisted under the column name "type", not "position", in both buildContentValue and
     * fillCursor.
     */
    private int mPosition;
    private int mSortNum;
    private long mStartTime;
    private long mEndTime;

    public void setId(String id) {
        this.id = id;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return mImage;
    }

    public String getLink() {
        return mLink;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getSortNum() {
        return mSortNum;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getTitle() {
        return mTitle;
    }


    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setSortNum(int sortNum) {
        this.mSortNum = sortNum;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Starts WebActivity with a "title" extra taken from the product_detail string resource and
     * the link as "load_url". Unlike showDetailNoTitle, it does not check the link's scheme first.
     */
    public void showDetail(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", context.getString(R.string.product_detail));
        intent.putExtra("load_url", getLink());
        context.startActivity(intent);
    }

    public void showDetailNoTitle(Context context) {
        if (getLink().startsWith("https://") || getLink().startsWith("http://")) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("load_url", getLink());
            context.startActivity(intent);
        }
    }

    @Override
    public String toString() {
        return "ChoicenessBean{" +
                "title='" + mTitle + '\'' +
                ", image='" + mImage + '\'' +
                ", link='" + mLink + '\'' +
                ", position=" + mPosition +
                ", sortNum=" + mSortNum +
                ", startTime=" + mStartTime +
                ", endTime=" + mEndTime +
                '}';
    }

    /**
     * Keys here must match the column names read in fillCursor; renaming one on only one side
     * drops that field on the next load.
     */
    public ContentValues buildContentValue() {
        ContentValues value = new ContentValues();
        value.put("endtime", mEndTime);
        value.put("image", mImage);
        value.put("link", mLink);
        value.put("sortnum", mSortNum);
        value.put("starttime", mStartTime);
        value.put("title", mTitle);
        value.put("type", mPosition);
        return value;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor onto a row
     * first. Every one of the seven columns must be in the query's projection, because
     * getColumnIndex returns -1 for a missing name.
     */
    public static ChoicenessBean fillCursor(Cursor cursor) {
        ChoicenessBean choicenessBean = new ChoicenessBean();
        choicenessBean.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
        choicenessBean.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
        choicenessBean.setSortNum(cursor.getInt(cursor.getColumnIndex("sortnum")));
        choicenessBean.setPosition(cursor.getInt(cursor.getColumnIndex("type")));
        choicenessBean.setImage(cursor.getString(cursor.getColumnIndex("image")));
        choicenessBean.setLink(cursor.getString(cursor.getColumnIndex("link")));
        choicenessBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        return choicenessBean;
    }
}
