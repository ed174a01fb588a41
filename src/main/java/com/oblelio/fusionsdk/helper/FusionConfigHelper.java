/*
 * Loads the SDK's key/value settings from an APK asset once and serves them from an in-memory map
 * held by a lazily created singleton. setSdkConfig prefers the Base64 text asset fssdk_config3,
 * whose JSON object is itself the settings map, and otherwise decrypts the binary fssdk_config
 * asset, whose first top-level JSON member holds the settings. Every getter reads through
 * getSdkParam, which returns null until the map exists. Among the getters, only getPlatformTag
 * loads the configuration on demand, so setSdkConfig or getPlatformTag must run before the others
 * return values.
 */
package com.oblelio.fusionsdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.oblelio.fusionsdk.util.AzDG;
import com.oblelio.fusionsdk.util.Base64Utils;
import com.oblelio.fusionsdk.util.JyLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FusionConfigHelper {
    private static FusionConfigHelper _instance;
    private HashMap<String, String> _keyValues;

    private FusionConfigHelper() {
    }

    public static FusionConfigHelper getInstance() {
        if (_instance == null) {
            _instance = new FusionConfigHelper();
        }
        return _instance;
    }

    /**
     * Returns true at once whenever the map already exists. Because the map is assigned before the
     * JSON is parsed, this also holds after a parse that failed partway, with whatever entries
     * were stored by then.
     */
    public boolean setSdkConfig(Context context) {
        if (_keyValues != null)
            return true;
        boolean isV3 = false;
        //1.先取 fssdk_config3 的 Base64 内容
        String contentV3 = getFromAssets(context, "fssdk_config3");
        if (contentV3 == null) {
            //2.取出ASSETS中配置文件
            byte[] content = getBytesFromAssets(context, "fssdk_config");
            if (content == null) {
                return false;
            }
            //3.解密
            String privateKey = "YOUR_CONFIG_KEY";
            byte[] decryptBytes = AzDG.decrypt(content, privateKey.getBytes());
            contentV3 = new String(decryptBytes);
        } else {
            // getFromAssets dropped the line breaks, so multi-line Base64 arrives here as one
            // string.
            contentV3 = Base64Utils.decodeToString(contentV3);
            isV3 = true;
        }
        _keyValues = new HashMap<String, String>();
        try {
            // 3.存入内存
            JSONObject js = new JSONObject(contentV3);
            JSONArray names = js.names();
            if (names.length() == 0) {
                JyLog.e("SDK配置文件错误！内容为空！");
                return false;
            }
            JSONObject jsChannel;
            if (isV3) {
                jsChannel = js;
            } else {
                // In the older format the settings sit under the first name returned by names().
                // For example, {"channel":{"sdk_name":"x"}} yields the map {sdk_name=x}, and any
                // other top-level member is ignored.
                jsChannel = js.getJSONObject(names.getString(0));
            }
            if (jsChannel != null) {
                Iterator<String> iterator = jsChannel.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optString stores every value as text, so numeric settings such as the app id
                    // come back as strings and are parsed by callers like getFsAppID.
                    _keyValues.put(key, jsChannel.optString(key));
                }
            } else {
                JyLog.e("SDK配置文件错误！配置项为空！");
                return false;
            }
        } catch (Exception e) {
            JyLog.e(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Takes the part of fs_app_name before the first hyphen, so "demo-android" gives "demo". It
     * returns an empty string when the setting is missing or empty, or when the value starts with
     * a hyphen.
     */
    public String getProjectName() {
        String name = "";
        String fs_app_name = getSdkParam("fs_app_name");
        if (!TextUtils.isEmpty(fs_app_name)) {
            String[] names = fs_app_name.split("-");
            if (!TextUtils.isEmpty(names[0])) {
                name = names[0];
            }
        }
        return name;
    }

    public String getSdkName() {
        return getSdkParam("sdk_name");
    }

    public String getPlatformTag(Context context) {
        if (_keyValues == null) {
            setSdkConfig(context);
        }
        return getSdkParam("platform_tag");
    }

    public int getFsAppID() {
        return Integer.valueOf(getSdkParam("fs_app_id"));
    }

    public String getFsAppKey() {
        return getSdkParam("fs_app_key");
    }

    /**
     * Has no effect before the configuration is loaded. The name is stored as given while
     * getSdkParam lowercases its argument, so only lowercase names can be read back.
     */
    @Deprecated
    public void setSdkParam(String name, String value) {
        if (_instance == null)
            return;
        if (_keyValues == null)
            return;
        _keyValues.put(name, value);
    }

    public String getSdkParam(String paramName) {
        if (_instance == null)
            return null;
        if (_keyValues == null)
            return null;
        // The requested name is lowercased, so "SDK_NAME" finds the key sdk_name; a missing key
        // gives null.
        return _keyValues.get(paramName.toLowerCase());
    }

    /**
     * Reads the whole asset in 1024-byte chunks and returns null when the asset cannot be opened
     * or read.
     */
    public byte[] getBytesFromAssets(Context context, String fileName) {
        byte[] bytes = null;
        try {
            BufferedInputStream fis = new BufferedInputStream(context.getResources().getAssets()
                    .open(fileName));
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            bytes = output.toByteArray();
            fis.close();
            output.close();
        } catch (Exception e) {
            JyLog.w(e.getMessage(), e);
            JyLog.w("getBytesFromAssets error!!!!!! fileName = " + fileName);
        }
        return bytes;
    }
    /**
     * Joins the asset's lines with no separator between them. It returns null when the asset
     * cannot be opened or read, which setSdkConfig takes to mean the V3 file is absent.
     */
    public String getFromAssets(Context context, String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(
                    fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String result="";
            while((line = bufReader.readLine()) != null) {
                result += line;
            }
            bufReader.close();
            return result;
        }catch (Exception e) {
            JyLog.w(e.getMessage(), e);
            JyLog.w("getBytesFromAssets error!!!!!! fileName = " + fileName);
            return null;
        }
    }
}
