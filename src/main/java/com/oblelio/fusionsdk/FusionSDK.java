/*
 * The SDK's start. The host app calls init once with its activity, its init params and its
 * listener; init loads the settings and asks for privacy consent unless it is already saved, and
 * onPrivacyConfirm tells the listener once consent is given.
 */
package com.oblelio.fusionsdk;

import android.app.Activity;
import android.content.Intent;

import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.privacy.FusionPrivacyActivity;
import com.oblelio.fusionsdk.util.privacy.FusionPrivacyActivitySingle;

import java.util.HashMap;

public class FusionSDK {
    private static FusionSDK _instance;
    private Activity _appActivity;

    private FusionSDK() {
    }

    public static FusionSDK getInstance() {
        if (_instance == null) {
            _instance = new FusionSDK();
        }
        return _instance;
    }

    public Activity getAppActivity() {
        return _appActivity;
    }

    public void init(Activity activity, HashMap<String, Object> params, FsListener listener) {
        _appActivity = activity;
        FsLocalSaveHelper.getInstance().setFsInitParams(params);
        FsLocalSaveHelper.getInstance().setFsListener(listener);
        FusionConfigHelper.getInstance().setSdkConfig(activity);
        if (FsLocalSaveHelper.getInstance().getIsPrivacyConfirm(activity)) {
            // 已同意隐私协议，不再弹出
            onPrivacyConfirm(activity, params, listener);
        } else if (FusionPrivacyActivity.checkIsPrivacySingle(activity)) {
            activity.startActivity(new Intent(activity, FusionPrivacyActivitySingle.class));
        } else {
            activity.startActivity(new Intent(activity, FusionPrivacyActivity.class));
        }
    }

    public void onPrivacyConfirm(Activity activity, HashMap<String, Object> params, FsListener listener) {
        JyLog.i("用户已同意隐私协议");
        HashMap<String, Object> privacyResult = new HashMap<String, Object>();
        privacyResult.put("isConfirm", "true");
        listener.onCallFunctionResult("check_privacy", privacyResult);
    }
}
