/*
 * Two-step variant of the consent screen, for projects where checkIsPrivacySingle holds. It first
 * shows the user agreement from getUrl, and the first confirm switches the screen to the privacy
 * terms from getSinglePrivacyUrl. Only the second confirm records consent and closes, while
 * refusal at either step reports refusal and exits the process. Both pages still go through the
 * parent's refreshHtmlContent check, so a privacy page that fails that check also records consent
 * and closes.
 */
package com.oblelio.fusionsdk.util.privacy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.util.JyLog;

public class FusionPrivacyActivitySingle extends FusionPrivacyActivity implements
        View.OnClickListener {
    /**
     * Counts confirm taps: 1 means the privacy terms are showing, and 2 completes the flow.
     */
    private int confirmNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate, which has already started downloading the agreement.
        tvTitle.setText("用户协议");
    }

    @Override
    public void onClick(View view) {
        if (view == btnConfirm) {
            // 第一次确认后展示隐私条款，第二次确认才完成
            confirmNum++;
            if (confirmNum == 2) {
                finish();
                setIsPrivacyConfirm(true);
            } else {
                checkSinglePrivacy();
            }
        } else if (btnRefuse == view) {
            setIsPrivacyConfirm(false);
            finish();
            System.exit(0);
        }
    }

    private void checkSinglePrivacy() {
        tvTitle.setText("隐私条款");
        // The title bar and confirm button take the color #ffcc66 while the privacy terms are
        // shown.
        layoutTitle.setBackgroundColor(Color.parseColor("#ffcc66"));
        btnConfirm.setBackgroundColor(Color.parseColor("#ffcc66"));

        getHttpsContent(getSinglePrivacyUrl());
    }

    /**
     * Project names starting with w use the privacy/ path and those starting with m use
     * privacy-policy.php, both on the project's lowercased subdomain with the platform tag. Any
     * other first letter gives "".
     */
    protected String getSinglePrivacyUrl() {
        String platformName = FusionConfigHelper.getInstance().getPlatformTag(_appActivity);
        String projectName = FusionConfigHelper.getInstance().getProjectName();

        String url = "";
        String startChar = projectName.substring(0, 1).toLowerCase();
        if (startChar.startsWith("w")) {
            url = "https://" + projectName.toLowerCase() + ".sdkhost.example/privacy/?platform="
                    + platformName;
            JyLog.i(
                    "------------------------------FusionPrivacyActivitySingle getContactUrl = "
                            + url);
        } else if(startChar.startsWith("m")){
            url = "https://" + projectName.toLowerCase() + ".sdkhost.example/privacy-policy.php?platform="
                    + platformName;
            JyLog.i(
                    "------------------------------FusionPrivacyActivitySingle getContactUrl = "
                            + url);
        }
        return url;
    }

    @Override
    @SuppressLint( "DefaultLocale" )
    protected String getUrl() {
        String platformName = FusionConfigHelper.getInstance().getPlatformTag(_appActivity);
        String projectName = FusionConfigHelper.getInstance().getProjectName();

        String url = "";
        // Only w and m projects get their own contract pages; any other first letter falls back to
        // the parent's URL.
        String startChar = projectName.substring(0, 1).toLowerCase();
        if (startChar.startsWith("w")) {
            url = "https://" + projectName.toLowerCase() + ".sdkhost.example/contract/?platform="
                    + platformName;
            JyLog.i(
                    "------------------------------FusionPrivacyActivitySingle getUrl = "
                            + url);
        }else if(startChar.startsWith("m")){
            url = "https://" + projectName.toLowerCase() + ".sdkhost.example/contract.php?platform="
                    + platformName;
            JyLog.i(
                    "------------------------------FusionPrivacyActivitySingle getUrl = "
                            + url);
        }else{
            url = super.getUrl();
        }
        return url;
    }

}
