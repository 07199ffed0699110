/*
 * Manages a region hierarchy held in an SQLite file copied from the app's assets. copyRegionDb
 * runs on a background thread: it records the file path in the shared dbPath and copies the
 * bundled database when the file is absent or the asset version.xml is newer than the file's user
 * version. The query methods then open dbPath on each call, read Regions rows by parentId into
 * Region objects and close the database. replaceAllRegions rewrites the table, and
 * buildAddressJson formats an address payload.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Xml;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegionDatabase {
    private static final String TAG = "e0.b";
    /**
     * Absolute path of the region database, set by copyRegionDb or on demand by
     * getTopLevelRegions. While it is null, getSecondLevelRegions returns an empty list.
     */
    private static String dbPath = null;

    private static boolean isAssetVersionNewer(Context context) {
        // assets版本新些？
        AssetManager am = context.getAssets();
        XmlPullParser xmlParser = Xml.newPullParser();
        InputStream is = null;
        // Stays -1 when version.xml is missing or unreadable. getDbVersion never returns less than
        // -1, so a failed read never triggers a copy.
        int assetVersion = -1;
        try {
            is = am.open("version.xml");
            xmlParser.setInput(is, "UTF-8");
            // Steps through every parse event. Each version start tag overwrites assetVersion from
            // its first attribute, so the last such tag wins.
            while (xmlParser.getEventType() != (XmlPullParser.END_DOCUMENT)) {
                if (xmlParser.getEventType() == (XmlPullParser.START_TAG)) {
                    LogUtils.infoWithTag(TAG,"xmlParser.getEventType() == XmlResourceParser.START_TAG");
                    String tag = xmlParser.getName();
                    if (TextUtils.equals(tag, "version")){
                        LogUtils.infoWithTag(TAG, "getAttributeValue:" + xmlParser.getAttributeValue(0));
                        assetVersion = Integer.parseInt(xmlParser.getAttributeValue(0));
                    }
                    LogUtils.infoWithTag(TAG, "tag:" + tag);
                } else if(xmlParser.getEventType() == (XmlPullParser.END_TAG)) {
                    LogUtils.infoWithTag(TAG,"xmlParser.getEventType() == XmlPullParser.END_TAG");
                } else if(xmlParser.getEventType() == (XmlPullParser.TEXT)) {
                    LogUtils.infoWithTag(TAG, "xmlParser.getEventType() == XmlResourceParser.TEXT");
                }
                xmlParser.next();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        LogUtils.infoWithTag(TAG, "checkIsNeedUpdate->assetVersion:" + assetVersion);
        // Example: asset version 3 against database version 2 returns true; equal versions, such
        // as 2 and 2, return false.
        if (assetVersion <= getDbVersion()) {
            return false;
        }
        return true;
    }

    /**
     * Returns at once because the copy happens on a new thread, so dbPath may still be null when
     * queries run right after this call.
     */
    public static void copyRegionDb(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                File file = context.getDatabasePath("region.db");
                dbPath = file.getAbsolutePath();
                LogUtils.error("path:" + file.getAbsolutePath() + "," + context.getCacheDir().getAbsolutePath());
                // When the file is missing, the short-circuit skips the version check, so
                // getDbVersion never creates an empty file before the copy.
                if (!file.exists() || isAssetVersionNewer(context)) {
                    File folder = new File(file.getParent());
                    // mkdir creates only the last folder level, so the parent of the databases
                    // folder must already exist.
                    if (!folder.exists()) {
                        folder.mkdir();
                    }

                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        is = context.getAssets().open("region.db");
                        // FileOutputStream truncates any existing file, so the copy fully replaces
                        // an older database.
                        os = new FileOutputStream(dbPath);
                        byte[] buffer = new byte[1024];
                        int length;

                        LogUtils.infoWithTag(TAG, "copy db file");
                        // Copies in 1024-byte chunks until read signals the end of the stream.
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) is.close();
                            if (os != null) os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }).start();
    }

    /**
     * Returns level two of the tree: rows whose parent is a top-level row (parentId 0). Example:
     * for a root with regionId 1, its children with parentId 1 are returned, but the root itself
     * is not.
     */
    public static List<Region> getSecondLevelRegions() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Region> regions = new ArrayList<Region>();
        if (dbPath != null) {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            try {
                cursor = db.rawQuery("select * from Regions where parentId in (select regionId from Regions where parentId=0)", null);
                if (cursor != null) {
                    LogUtils.infoWithTag(TAG, "cursor->" + cursor.getCount());
                    if (cursor.moveToFirst()) {
                        do {
                            Region region = Region.fillCursor(cursor);
                            regions.add(region);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } finally {
                db.close();
            }
        }
        return regions;
    }

    /**
     * Top-level rows are those with parentId 0. Unlike the other queries, this one sets dbPath
     * itself from the application context when it is empty, so it does not depend on copyRegionDb
     * having set the path.
     */
    public static List<Region> getTopLevelRegions() {
        String desFile;
        SQLiteDatabase db = null;
        List<Region> regions;
        Cursor cursor = null;
        if (TextUtils.isEmpty(dbPath)) {
            File file = AppContext.getContext().getDatabasePath("region.db");
            dbPath = file.getAbsolutePath();
            desFile = dbPath;
        } else {
            desFile = dbPath;
        }
        db = SQLiteDatabase.openOrCreateDatabase(desFile, null);
        try {
            cursor = db.rawQuery("select * from Regions where parentId=0", null);
            regions = new ArrayList<Region>();
            if (cursor != null) {
                LogUtils.infoWithTag(TAG, "cursor->" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        Region region = Region.fillCursor(cursor);
                        regions.add(region);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            db.close();
        }
        return regions;
    }

    /**
     * Returns the direct children of parentId, with the id concatenated into the SQL. It relies on
     * dbPath already being set.
     */
    public static List<Region> getChildRegions(int parentId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Region> regions = null;
        db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        try {
            cursor = db.rawQuery("select * from Regions where parentId=" + parentId, null);
            regions = new ArrayList<Region>();
            if (cursor != null) {
                LogUtils.infoWithTag(TAG, "cursor->" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        Region region = Region.fillCursor(cursor);
                        regions.add(region);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            db.close();
        }
        return regions;
    }

    /**
     * Same query and result as getChildRegions.
     */
    public static List<Region> getRegionsByParentId(int parentId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Region> regions = null;
        db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        try {
            cursor = db.rawQuery("select * from Regions where parentId=" + parentId, null);
            regions = new ArrayList<Region>();
            if (cursor != null) {
                LogUtils.infoWithTag(TAG, "cursor->" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        Region region = Region.fillCursor(cursor);
                        regions.add(region);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            db.close();
        }
        return regions;
    }

    /**
     * Joins province, city and country with single spaces into address, then puts it in a
     * one-element data array with region_id and with street as detail_address. Example: "A", "B",
     * "C", "D", 7 gives {"data":[{"address":"A B C","region_id":7,"detail_address":"D"}]}. A null
     * name appears as the text "null", and the method returns "" if building the JSON fails.
     */
    public static String buildAddressJson(String province, String city, String country, String street, int id) {
        //省 市 县拼接
        StringBuilder adrJsonBuilder = new StringBuilder();
        adrJsonBuilder.append(province).append(" ").append(city).append(" ").append(country);
        String jsonString = "";
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject objChild1 = new JSONObject();
            objChild1.put("address", adrJsonBuilder.toString());
            objChild1.put("region_id", id);
            objChild1.put("detail_address", street);
            array.put(objChild1);
            obj.put("data", array);
            jsonString = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Reads SQLite's user version of the file at dbPath, or returns -1 if opening fails. A fresh
     * database created here reports 0.
     */
    public static int getDbVersion() {
        SQLiteDatabase db = null;
        int dataVersion = -1;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            dataVersion = db.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        LogUtils.infoWithTag(TAG, "getVersion->dataVersion:" + dataVersion);
        return dataVersion;
    }

    /**
     * Replaces the whole Regions table inside one transaction: all rows are deleted, then each
     * region is inserted. CONFLICT_REPLACE lets a later row that clashes on a unique key replace
     * the earlier one.
     */
    public static boolean replaceAllRegions(List<Region> regions) {
        long t1 = System.currentTimeMillis();
        boolean success = false;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        db.beginTransaction();
        try {
            db.execSQL("delete from Regions");
            for (int i = 0; i < regions.size(); i++) {
                Region region = regions.get(i);
                ContentValues values = new ContentValues();
                values.put("regionId", region.getId());
                values.put("siteId", region.getSiteId());
                values.put("parentId", region.getParentId());
                values.put("regionName", region.getRegionName());
                values.put("parentPath", region.getParentPath());
                values.put("codSupportType", region.getCodSupportType());
                db.insertWithOnConflict("Regions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            LogUtils.infoWithTag(TAG, "RegionDBHelper exception :" + e.getMessage());
            success = false;
        } finally {
            db.endTransaction();
            db.close();
        }
        long t2 = System.currentTimeMillis();
        LogUtils.infoWithTag(TAG, "t1:" + t1 + "  time consumer is :" + (t2 - t1));
        return success;
    }

}
