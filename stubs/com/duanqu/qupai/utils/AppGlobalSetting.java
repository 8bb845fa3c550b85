// Stand-in for the Qupai SDK's global settings (the SDK needs native code and its servers): kept in the app's
// SharedPreferences.
package com.duanqu.qupai.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppGlobalSetting {
    private final SharedPreferences prefs;

    public AppGlobalSetting(Context context) {
        prefs = context.getSharedPreferences("qupai_global_setting", Context.MODE_PRIVATE);
    }

    public void saveGlobalConfigItem(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void saveGlobalConfigItem(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
