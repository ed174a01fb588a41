/*
 * Shows the consent screen for the SDK's privacy terms and records the user's choice. onCreate
 * inflates the layout by name, looks up its views by tag, keeps the terms panel hidden, wires the
 * WebView and starts two background threads. One thread downloads the page from getUrl; the other
 * records consent after five seconds if no page was accepted by then. Both the downloaded text
 * and, once rendered, the WebView's own HTML pass through refreshHtmlContent, which either reveals
 * the panel or records consent and closes. Confirming or refusing goes through
 * setIsPrivacyConfirm, which saves the choice and notifies the SDK or its listener.
 */
package com.oblelio.fusionsdk.util.privacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.FusionSDK;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.util.JyLog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint( "DefaultLocale" )
public class FusionPrivacyActivity extends Activity implements View.OnClickListener {
    protected Activity _appActivity;
    protected RelativeLayout layout;
    protected Button btnConfirm;
    protected Button btnRefuse;
    protected Button btnFirstLoading;
    protected RelativeLayout layoutTitle;
    protected TextView tvTitle;
    protected FusionPrivacyWebView wvContent;
    protected TextView tvContent;
    protected boolean _isPageLoaded = false;

    //单独隐私协议
    public static boolean checkIsPrivacySingle(Activity activity) {
        // 确保配置已加载
        FusionConfigHelper.getInstance().getPlatformTag(activity);
        // Returns true when the project name taken from fs_app_name starts with w or m in either
        // case, so "Mxx-cn" gives "m", and false for an empty name. The getPlatformTag call above
        // loads the configuration first so that the name is available.
        String projectName = FusionConfigHelper.getInstance().getProjectName();
        String startChar = projectName.isEmpty() ? "" : projectName.substring(0, 1).toLowerCase();
        if (startChar.startsWith("w") || startChar.startsWith("m")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The choice is saved locally first. True hands the saved init params and listener to
     * FusionSDK.onPrivacyConfirm; false reports isConfirm "false" to the saved listener under the
     * function name "check_privacy".
     */
    protected void setIsPrivacyConfirm(boolean is) {
        FsLocalSaveHelper.getInstance().setIsPrivacyConfirm(_appActivity, is); // 保存在本地
        if (is) {
            FusionSDK.getInstance().onPrivacyConfirm(_appActivity, FsLocalSaveHelper.getInstance().getFsInitParams(),
                    FsLocalSaveHelper.getInstance().getFsListener());
        } else {
            FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
            HashMap<String, Object> privacyResult = new HashMap<String, Object>();
            privacyResult.put("isConfirm", "false");
            fsListener.onCallFunctionResult("check_privacy", privacyResult);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host app's activity is used for the saved consent and for posting downloaded HTML to
        // the UI thread.
        _appActivity = FusionSDK.getInstance().getAppActivity();

        _isPageLoaded = false;
        try {
            View contentRootView =
                    CustomResourceMgmt.getInstance(this).getLayout("jy_privacy_confirm_webview_layout");
            setContentView(contentRootView);

            // Views are found by tag, not id, so the layout resource must carry these exact tags.
            // A missing button or panel tag yields null, which fails at its first use below and
            // lands in the catch.
            layout = contentRootView.findViewWithTag("privacy_content");
            btnConfirm = contentRootView.findViewWithTag("privacy_confirm_btn");
            btnRefuse = contentRootView.findViewWithTag("privacy_refuse_btn");
            btnFirstLoading = contentRootView.findViewWithTag("privacy_first_loading_btn");
            layoutTitle = contentRootView.findViewWithTag("privacy_title_layout");
            tvTitle = contentRootView.findViewWithTag("privacy_title_tv");
            btnConfirm.setOnClickListener(this);
            btnRefuse.setOnClickListener(this);
            layout.setVisibility(View.GONE);

            wvContent = contentRootView.findViewWithTag("privacy_webview");
            initWebView();

            setTimeOut();

        } catch (Exception e) {
            // Any setup failure records consent and closes the screen instead of leaving it
            // without content.
            e.printStackTrace();
            setIsPrivacyConfirm(true);
            finish();
        }
    }

    @SuppressLint( "NewApi" )
    @Override
    public void onClick(View view) {
        if (view == btnConfirm) {
            finish();
            setIsPrivacyConfirm(true);

        } else if (btnRefuse == view) {
            // Refusal reports false and then ends the whole process with System.exit(0).
            setIsPrivacyConfirm(false);
            finish();
            System.exit(0);
        }
    }

    @SuppressLint( "NewApi" )
    protected String getHttpsContent(final String url) {
        // The download runs off the UI thread. The method returns "" immediately, and the page
        // arrives later through loadHtmlContent.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String httpsContent = null;
                try {
                    Scanner scanner = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8.toString());
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // entire response body as a single token.
                    scanner.useDelimiter("\\A");
                    if (scanner.hasNext()) {
                        httpsContent = scanner.next();
                    }
                    scanner.close();
                    loadHtmlContent(httpsContent);
                } catch (Exception exception) {
                    // Any failure, including an empty body that leaves the content null, is only
                    // logged, and the timeout thread then decides.
                    exception.printStackTrace();
                }

                if (httpsContent != null) {
                    Log.i(getClass().toString() + "//getHttpsContent()", httpsContent);
                }
            }

        }).start();
        return "";
    }

    protected void loadHtmlContent(final String htmlContent) {
        String formatContent = htmlContent;
        // 去除头部
        int indexBody = htmlContent.indexOf("<body>");
        // Drops everything before the first <body> tag, so "<html><head>..</head><body>x" becomes
        // "<body>x". Text without the tag is kept whole.
        if (indexBody >= 0) {
            formatContent = htmlContent.substring(indexBody);
        }
        // Each newline becomes <br> so that plain-text line breaks survive HTML rendering.
        final String content = formatContent.replaceAll("\n", "<br>");
        _appActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                wvContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                // The same text is checked right away, before the WebView later reports its
                // rendered HTML through local_obj.
                refreshHtmlContent(content);
            }

        });

    }

    protected void initWebView() {
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tap on a link opens FusionPrivacyActivity2 with the link in the "url" extra.
                // Returning true keeps this WebView on the terms.
                Intent intent = new Intent(FusionPrivacyActivity.this, FusionPrivacyActivity2.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The injected script passes the html element's inner markup, wrapped in head
                // tags, to showSource, so refreshHtmlContent runs a second time.
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

            }
        });
        getHttpsContent(getUrl());
    }

    protected void refreshHtmlContent(final String html) {
        Log.i("网页内容", html);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isConfirm = false;
                // A page counts as real terms only if it holds at least one Chinese character and
                // contains neither "403 " nor "404 ". A page that fails this test, or one that
                // contains 无内容, records consent and closes, once only; setting _isPageLoaded
                // stops the timeout from doing so.
                if (isContainChinese(html) && !html.contains("403 ") && !html.contains("404 ")) {
                    _isPageLoaded = true;
                    if (html.contains("无内容")) {
                        isConfirm = true;
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        btnFirstLoading.setVisibility(View.GONE);
                    }
                } else {
                    isConfirm = true;
                }
                if (isConfirm && !isFinishing()) {
                    _isPageLoaded = true;
                    setIsPrivacyConfirm(isConfirm);//没有配置隐私协议
                    finish();
                }

            }
        });
    }


    /**
     * WebView calls showSource on its own background thread, which is why refreshHtmlContent posts
     * its work to the UI thread.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(final String html) {
            refreshHtmlContent(html);
        }

    }

    public boolean isContainChinese(String str) {
        // Matches any single character in the CJK range U+4E00 to U+9FA5.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }


    @SuppressLint( "DefaultLocale" )
    protected String getUrl() {
        String platformName = FusionConfigHelper.getInstance().getPlatformTag(_appActivity);
        String projectName = FusionConfigHelper.getInstance().getProjectName();

        String url;
        String ext = ".sdkhost.example/gather/?platform=";
        // The lowercased project name becomes the subdomain, and the platform tag goes in the
        // platform query parameter, followed by type=android.
        String startChar = projectName.substring(0, 1).toLowerCase();
        if (startChar.startsWith("b") || startChar.startsWith("z")) {
            ext = ".sdkhost.example/gather/?platform=";
        }
        url = "https://" + projectName.toLowerCase() + ext + platformName + "&type=android";

        JyLog.i("------------------------------FusionPrivacyActivity url = " + url);
        return url;
    }

    /**
     * Waits 5000 ms on a plain thread. If no page was accepted by then, it records consent and
     * closes the screen on the UI thread.
     */
    protected void setTimeOut(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000L);
                    if (!_isPageLoaded) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setIsPrivacyConfirm(true);
                                finish();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
