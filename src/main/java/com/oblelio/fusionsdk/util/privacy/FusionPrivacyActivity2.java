/*
 * Shows one linked document, opened from a link on the consent screen, and lets the user close it.
 * onCreate inflates the layout by name, finds views by tag and calls initWebView, which titles the
 * page from its URL and downloads the page on a background thread. loadHtmlContent then strips the
 * head and loads the text into the WebView on the UI thread.
 */
package com.oblelio.fusionsdk.util.privacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.oblelio.fusionsdk.FusionSDK;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class FusionPrivacyActivity2 extends Activity implements View.OnClickListener {
    protected Activity _appActivity;
    private TextView tvTitle;
    private Button btnConfirm;
    private FusionPrivacyWebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _appActivity = FusionSDK.getInstance().getAppActivity();

        View contentRootView =
                CustomResourceMgmt.getInstance(this).getLayout("jy_privacy_confirm_webview_layout2");
        setContentView(contentRootView);

        tvTitle = contentRootView.findViewWithTag("privacy_title");
        btnConfirm = contentRootView.findViewWithTag("privacy_confirm_btn");
        btnConfirm.setOnClickListener(this);

        wvContent = contentRootView.findViewWithTag("privacy_webview");
        initWebView();

    }

    private void initWebView() {
        wvContent.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links inside this page load in the same WebView instead of opening another
                // screen.
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;// true表示此事件在此处被处理
            }
        });
        // The "url" extra is set by FusionPrivacyActivity when a link is tapped. A URL containing
        // "contract" gets the title 用户协议, one containing "privacy" gets 隐私保护政策, and any other URL
        // keeps the layout's own title.
        String url = getIntent().getStringExtra("url");
        if (url.contains("contract")) {
            tvTitle.setText("用户协议");
        } else if (url.contains("privacy")) {
            tvTitle.setText("隐私保护政策");
        }
        getHttpsContent(url);
    }

    @Override
    public void onClick(View view) {
        if (view == btnConfirm) {
            // Confirming only closes this screen and records nothing.
            finish();

        }
    }
    @SuppressLint("NewApi")
    protected String getHttpsContent(final String url) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String httpsContent = null;
                try {
                    Scanner scanner = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8.toString());
                    scanner.useDelimiter("\\A");
                    if (scanner.hasNext()) {
                        httpsContent = scanner.next();
                    }
                    scanner.close();
                    loadHtmlContent(httpsContent);
                } catch (Exception exception) {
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
        // Keeps the text from the first <body> tag onward and turns newlines into <br>. The result
        // is posted through the SDK's app activity because the download runs off the UI thread.
        if (indexBody >= 0) {
            formatContent = htmlContent.substring(indexBody);
        }
        final String content = formatContent.replaceAll("\n", "<br>");
        _appActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                wvContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }

        });

    }
}
