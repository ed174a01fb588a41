package com.oblelio.fusionsdk.listener;

import java.util.HashMap;

/**
 * Implemented by the host app, which hands it to FusionSDK.init to hear the SDK's results, such
 * as "check_privacy" with isConfirm "true" or "false".
 */
public interface FsListener {
    void onCallFunctionResult(String functionName, HashMap<String, Object> result);
}
