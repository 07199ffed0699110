/*
 * Stores the raw guide-image JSON array in shared preferences, then deserializes the same text
 * into an ArrayList of GuideImage held in the inherited data field. SplashManager.guideImageKey is
 * used as both the preference file name and the entry key.
 */
package app.parser;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.SplashManager;
import cn.dradaria.nubiashop.model.GuideImage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Caches the guide image list in shared preferences and parses it with Gson.
 * */
public class GuideImageParser extends ArrayResponseParser{
    @Override
    protected void parseArray(JSONArray meta) {
        SharedPreferences sharedPreferences =  AppContext.getContext().getSharedPreferences(SplashManager.guideImageKey,Context.MODE_PRIVATE);
        // The cache is written before Gson parses, so the raw text is saved even if
        // deserialization later fails. apply writes to disk asynchronously.
        sharedPreferences.edit().putString(SplashManager.guideImageKey,meta.toString()).apply();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // GuideImage objects rather than generic maps.
        data = new Gson().fromJson(meta.toString() , new TypeToken<ArrayList<GuideImage>>(){}.getType());
    }
}
