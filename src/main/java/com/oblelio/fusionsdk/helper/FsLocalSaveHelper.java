/*
 * Holds state that FusionSDK.init and later callers share. Init stores the host's params and
 * listener here before it checks the saved consent flag, so they can be read back through the
 * getters afterwards. The params and listener live only in memory and are replaced on each init,
 * while the consent flag goes through SharedPreferences.
 */
package com.oblelio.fusionsdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblelio.fusionsdk.listener.FsListener;

import java.util.HashMap;

/**
 * Keeps the host's init params and listener in memory, and the user's privacy choice in
 * SharedPreferences so that it outlives the app.
 */
public class FsLocalSaveHelper {
    private static final String PREFS_NAME = "fusionsdk_local_save";
    private static final String KEY_PRIVACY_CONFIRM = "is_privacy_confirm";
    private static FsLocalSaveHelper _instance;
    private HashMap<String, Object> _fsInitParams;
    private FsListener _fsListener;

    private FsLocalSaveHelper() {
    }

    public static FsLocalSaveHelper getInstance() {
        if (_instance == null) {
            _instance = new FsLocalSaveHelper();
        }
        return _instance;
    }

    public void setIsPrivacyConfirm(Context context, boolean isConfirm) {
        // apply writes to disk in the background, but the in-process preference cache holds the
        // new value at once, so a read straight after returns it.
        getPreferences(context).edit().putBoolean(KEY_PRIVACY_CONFIRM, isConfirm).apply();
    }

    public boolean getIsPrivacyConfirm(Context context) {
        // Defaults to false when nothing was saved, so a first start routes init to a consent
        // screen.
        return getPreferences(context).getBoolean(KEY_PRIVACY_CONFIRM, false);
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public HashMap<String, Object> getFsInitParams() {
        return _fsInitParams;
    }

    public void setFsInitParams(HashMap<String, Object> params) {
        _fsInitParams = params;
    }

    public FsListener getFsListener() {
        return _fsListener;
    }

    public void setFsListener(FsListener listener) {
        _fsListener = listener;
    }
}
