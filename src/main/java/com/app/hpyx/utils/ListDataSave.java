/*
 * Saves a whole list as one Gson JSON string under a key in a private SharedPreferences file named
 * at construction. Reading always parses that string as PoiBean objects, whatever element type was
 * written.
 */
package com.app.hpyx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.hpyx.bean.PoiBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 Json 字符串形式把列表存入 SharedPreferences
 */
public class ListDataSave {

    private SharedPreferences preferences;

    public ListDataSave(Context mContext, String preferenceName) {
        preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public <T> void setDataList(String tag, List<T> datalist) {
        // apply() writes to disk in the background, but a following getPoiList already sees the
        // new string.
        preferences.edit().putString(tag, new Gson().toJson(datalist)).apply();
    }

    /**
     * An empty list when nothing is stored under tag.
     */
    public List<PoiBean> getPoiList(String tag) {
        String strJson = preferences.getString(tag, null);
        if (strJson == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build PoiBean objects rather than maps.
        return new Gson().fromJson(strJson, new TypeToken<List<PoiBean>>() {}.getType());
    }
}
