/*
 * Caches objects as Gson JSON strings in the activity's private preferences, one string per field
 * name. put serialises a value, while get and getList parse it back. A missing or empty entry
 * reads as null. One shared instance is built from the first Activity passed to getInstance.
 */
package com.cylaria.weathernow.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * Storage of cached data as JSON using SharedPreferences
 */
public class HardCache {

    private static HardCache instance;

    private final SharedPreferences preferences;

    private final Gson gson;

    private HardCache(Activity activity) {
        Log.d("WN$HardCacheM", "New created");

        this.preferences = activity.getPreferences(Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    public synchronized static HardCache getInstance(Activity activity) {
        if (instance == null) {
            instance = new HardCache(activity);
        }
        return instance;
    }

    /**
     * The class argument tells Gson which type to rebuild, because the stored string carries no
     * type information.
     */
    public <T> T get(String field, Class<T> tClass) {
        Log.d("WN$HardCacheM", "Getting " + field);
        String json = preferences.getString(field, "");
        if (json == null || json.equals("")) {
            return null;
        }
        return gson.fromJson(json, tClass);
    }

    public <T> void put(String field, T value) {
        // A null value is ignored, so an existing entry under that field is left in place rather
        // than cleared.
        if (value == null) {
            return;
        }
        Log.d("WN$HardCacheM", "Setting " + field);

        String json = gson.toJson(value);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(field, json);
        // apply writes to disk in the background, while the new string is readable at once.
        editor.apply();
    }

    /**
     * Takes an array class such as Foo[].class, so Gson can rebuild the elements without generic
     * type details. The list from Arrays.asList is fixed-size, so add and remove on it throw.
     */
    public <T> List<T> getList(String field, Class<T[]> tClass) {
        Log.d("WN$HardCacheM", "Getting " + field);

        String json = preferences.getString(field, "");
        if (json == null || json.equals("")) {
            return null;
        }
        T[] jsonValues = gson.fromJson(json, tClass);
        return Arrays.asList(jsonValues);
    }
}
