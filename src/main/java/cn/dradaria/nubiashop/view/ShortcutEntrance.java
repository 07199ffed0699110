/*
 * Builds a row of shortcut entries, each an inflated item with an icon and a title, from an
 * EntranceItemList and adds them to a LinearLayout the caller passes in, not to this view.
 * populate stores the list, removes the entries its previous call added, then creates one entry
 * per icon with equal weight. Tapping an entry opens it either as a web page in WebActivity or as
 * an in-app jump built by CommonUtils.getJumpIntent, and for the first five entries also records
 * an analytics event.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.gson.EntranceItemInfo;
import cn.dradaria.nubiashop.gson.EntranceItemList;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui2.ToastUtil;

public class ShortcutEntrance extends LinearLayout {
    /**
     * Set by populate; click handlers read it at tap time, so they always see the list from the
     * latest populate.
     */
    private EntranceItemList items;
    /**
     * Views the last populate added to the caller's layout, kept so the next call can remove
     * exactly those.
     */
    private final List<View> itemViews = new ArrayList<View>();
    public ShortcutEntrance(Context context) {
        super(context);
    }

    public ShortcutEntrance(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutEntrance(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the icon URL for entry position from items, so items must already be set.
     */
    private void loadIcon(int position, LinearLayout layout){
        ImageView imageView = (ImageView)layout.findViewById(R.id.iv_entrance_item);
        ImageCacheManager.getInstance().displayImage(items.getIcons().get(position).getImage(),
                imageView, CommonUtils.getImageOptions(AppContext.getContext()), null);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Reads the title for entry position from items, so items must already be set.
     */
    private void bindTitle(int position, LinearLayout layout){
        TextView textView = (TextView)layout.findViewById(R.id.tv_entrance_item);
        textView.setText(items.getIcons().get(position).getTitle());
        textView.setVisibility(VISIBLE);
    }

    private View createItemView(final int position){
        // Inflated with no parent; populate supplies the layout params when adding it.
        View view = LinearLayout.inflate(getContext(), R.layout.shortcut_entrance, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening or tracking is caught and dropped, so a tap on a
                // broken entry does nothing.
                try {
                    openItem(position);
                    // Only positions 0 to 4 are tracked, each under its own event name; a sixth
                    // entry still opens but sends no event.
                    if(position == 0){
                       
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("shortcut_entrance_id", "shortcut_entrance_1");
                        map.put("active_id", items.getIcons().get(position).getId());
                        AnalyticsHelper.trackEvent(AppContext.getContext(),
                                "shortcut_entrance_1", map);
                    }else if(position == 1){
                       
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("shortcut_entrance_id", "shortcut_entrance_2");
                        map.put("active_id", items.getIcons().get(position).getId());
                        AnalyticsHelper.trackEvent(AppContext.getContext(),
                                "shortcut_entrance_2", map);
                    }else if(position == 2){
                        
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("shortcut_entrance_id", "shortcut_entrance_3");
                        map.put("active_id", items.getIcons().get(position).getId());
                        AnalyticsHelper.trackEvent(AppContext.getContext(),
                                "shortcut_entrance_3", map);
                    } else if(position == 3){
                        
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("shortcut_entrance_id", "shortcut_entrance_4");
                        map.put("active_id", items.getIcons().get(position).getId());
                        AnalyticsHelper.trackEvent(AppContext.getContext(),
                                "shortcut_entrance_4", map);
                    }else if(position == 4){
                        
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("shortcut_entrance_id", "shortcut_entrance_5");
                        map.put("active_id", items.getIcons().get(position).getId());
                        AnalyticsHelper.trackEvent(AppContext.getContext(),
                                "shortcut_entrance_5", map);
                    }
                }catch (Exception e){

                }
            }
        });
        bindTitle(position, (LinearLayout)view);
        loadIcon(position, (LinearLayout)view);
        return view;

    }

    /**
     * Exactly one target must be set: a web link with appLink 0 opens WebActivity, an empty web
     * link with a non-zero appLink jumps in app, and both set or neither set does nothing.
     */
    private void openItem(int position){
        if(!TextUtils.isEmpty(items.getIcons().get(position).getWebLink()) &&
                items.getIcons().get(position).getAppLink() == 0){
            Intent intent = new Intent(AppContext.getContext(), WebActivity.class);

            intent.putExtra("load_url", items.getIcons().get(position).getWebLink());
            // NEW_TASK is required because the application context, not an Activity, starts the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        }else if(TextUtils.isEmpty(items.getIcons().get(position).getWebLink()) &&
                items.getIcons().get(position).getAppLink() !=0){
            Intent intent = CommonUtils.getJumpIntent(items.getIcons().get(position).getAppLink());
            // A null jump intent shows a short toast instead of starting anything.
            if(intent != null){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
            }else{
                ToastUtil.showXToast("此功能需新版本才能使用，请更新到最新版！", Toast.LENGTH_SHORT);
            }
        }
    }

    public void populate(LinearLayout layout, EntranceItemList items){
        // This clears this view's children, and the items that earlier calls added to layout.
        removeAllViews();
        for (View old : itemViews) {
            if (old.getParent() == layout) {
                layout.removeView(old);
            }
        }
        itemViews.clear();
        this.items = items;
        // Every entry gets weight 1, so the entries share the layout's space evenly.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1);

        // The icons list must not be null; an empty list leaves the layout with no entries.
        for(int i=0;i<items.getIcons().size();i++){
            View itemView = createItemView(i);
            itemViews.add(itemView);
            layout.addView(itemView, layoutParams);
        }
    }
}
