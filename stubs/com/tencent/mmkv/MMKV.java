// Stand-in for Tencent MMKV: a named key-value store kept in Android SharedPreferences
// (MMKV's native library does not load here). Writes are committed synchronously.
package com.tencent.mmkv;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;
    private static Context appContext;
    private final String id;

    private MMKV(String id) {
        this.id = id;
    }

    /** The store in the running application (Robolectric makes a new one for each test). */
    private SharedPreferences prefs() {
        Context app = ActivityThread.currentApplication();
        return (app != null ? app : appContext).getSharedPreferences(id, Context.MODE_PRIVATE);
    }

    public static String initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        if (appContext == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return new MMKV(mmapID);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public MMKV putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
        return this;
    }

    public MMKV remove(String key) {
        prefs().edit().remove(key).commit();
        return this;
    }
}
