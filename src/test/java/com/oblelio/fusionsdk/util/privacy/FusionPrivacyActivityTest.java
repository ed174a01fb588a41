/*
 * Drives the single-step consent screen, and the document screen it opens, against terms pages
 * served over HTTPS on this machine. Each test starts the SDK through startHost, takes the intent
 * it launched and builds that screen. It then waits on the main looper for the page to reach the
 * WebView. Covered are confirm, refuse, projects whose pages lead to consent without asking, and a
 * tapped link opening FusionPrivacyActivity2.
 */
package com.oblelio.fusionsdk.util.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oblelio.fusionsdk.FusionTestSupport;
import com.oblelio.fusionsdk.FusionTestSupport.ExitCalled;
import com.oblelio.fusionsdk.FusionTestSupport.ScreenTest;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FusionPrivacyActivityTest extends ScreenTest {
    /** Starts the SDK for the project and opens the consent screen that it asks for. */
    private <T extends Activity> T openScreen(String appName, Class<T> screen) {
        Activity host = FusionTestSupport.startHost(appName, listener);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Polls the shadow's last loadDataWithBaseURL call, so it passes once the screen hands the
     * WebView a page containing the text, and fails after four seconds. Returns the whole page for
     * further checks.
     */
    static String awaitPage(final FusionPrivacyWebView webView, final String text) throws Exception {
        FusionTestSupport.await(4000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(webView).getLastLoadDataWithBaseURL() != null
                        && shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(text);
            }
        });
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private FusionPrivacyActivity openDemoTerms() throws Exception {
        FusionPrivacyActivity screen = openScreen("demo-android", FusionPrivacyActivity.class);
        String page = awaitPage(screen.wvContent, "欢迎使用本游戏");
        // The page must be wrapped in these leading tags and have its line breaks removed.
        assertTrue(page.startsWith("<body><br><p>"));
        assertFalse(page.contains("\n"));
        // Once the page is shown, the content layout is visible and the first loading button is
        // gone.
        assertEquals(View.VISIBLE, screen.layout.getVisibility());
        assertEquals(View.GONE, screen.btnFirstLoading.getVisibility());
        return screen;
    }

    @Test
    public void confirmSavesConsentAndTellsTheListener() throws Exception {
        FusionPrivacyActivity screen = openDemoTerms();
        screen.btnConfirm.performClick();
        // Confirm must finish the screen, save consent and report true exactly once.
        assertTrue(screen.isFinishing());
        assertTrue(FsLocalSaveHelper.getInstance().getIsPrivacyConfirm(screen));
        assertEquals(Arrays.asList("check_privacy:true"), listener.calls);
    }

    @Test
    public void refuseSavesRefusalTellsTheListenerAndExits() throws Exception {
        FusionPrivacyActivity screen = openDemoTerms();
        // The click surfaces as ExitCalled, and the finish and saved refusal checked below must
        // already have happened before exit was reached.
        try {
            screen.btnRefuse.performClick();
            fail("System.exit was not called");
        } catch (ExitCalled expected) {
        }
        assertTrue(screen.isFinishing());
        assertFalse(FsLocalSaveHelper.getInstance().getIsPrivacyConfirm(screen));
        assertEquals(Arrays.asList("check_privacy:false"), listener.calls);
    }

    @Test
    public void pagesWithoutTermsAndMissingPagesGiveConsentWithoutAsking() throws Exception {
        // Each of these projects must end with the screen closing by itself, its layout hidden and
        // consent saved, without any click.
        for (String appName : Arrays.asList("english-android", "gone-android", "empty-android")) {
            final FusionPrivacyActivity screen = openScreen(appName, FusionPrivacyActivity.class);
            FusionTestSupport.await(3000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return screen.isFinishing();
                }
            });
            assertEquals(View.GONE, screen.layout.getVisibility());
            assertTrue(FsLocalSaveHelper.getInstance().getIsPrivacyConfirm(screen));
            // The WebView then reports the page it rendered, which must not give consent again.
            ((FusionPrivacyActivity.InJavaScriptLocalObj) shadowOf(screen.wvContent)
                    .getJavascriptInterface("local_obj"))
                    .showSource(shadowOf(screen.wvContent).getLastLoadDataWithBaseURL().data);
            // Consent is reset so that the next project's init routes to the screen again; with it
            // still saved, openScreen would get no intent.
            FsLocalSaveHelper.getInstance().setIsPrivacyConfirm(screen, false);
        }
        // For none-android the screen must take at least five seconds before it closes and saves
        // consent, so the wait allows eight.
        long noneOpened = System.currentTimeMillis();
        final FusionPrivacyActivity none = openScreen("none-android", FusionPrivacyActivity.class);
        FusionTestSupport.await(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return none.isFinishing();
            }
        });
        assertTrue(System.currentTimeMillis() - noneOpened >= 5000);
        assertTrue(FsLocalSaveHelper.getInstance().getIsPrivacyConfirm(none));
        // The earlier screens' timeouts, run by now, add no answers of their own.
        assertEquals(Collections.nCopies(4, "check_privacy:true"), listener.calls);
    }

    @Test
    public void tappedLinkOpensTheDocumentScreenWhichClosesOnItsButton() throws Exception {
        FusionPrivacyActivity screen = openDemoTerms();
        String contract = "https://demo.sdkhost.example/contract/";
        // Returning true means the screen handled the link itself instead of letting the WebView
        // navigate.
        assertTrue(shadowOf(screen.wvContent).getWebViewClient()
                .shouldOverrideUrlLoading(screen.wvContent, contract));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(FusionPrivacyActivity2.class.getName(), started.getComponent().getClassName());
        // The tapped URL is passed on under the url extra.
        assertEquals(contract, started.getStringExtra("url"));

        FusionPrivacyActivity2 document = Robolectric.buildActivity(FusionPrivacyActivity2.class, started)
                .setup().get();
        // The document screen's views are looked up by tag under the content root.
        View root = document.findViewById(android.R.id.content);
        assertEquals("用户协议", ((TextView) root.findViewWithTag("privacy_title")).getText().toString());
        awaitPage(root.findViewWithTag("privacy_webview"), "使用本游戏即表示同意");
        root.findViewWithTag("privacy_confirm_btn").performClick();
        assertTrue(document.isFinishing());

        // A privacy URL for the same project yields a different title, so the title follows the
        // url extra.
        Intent privacy = new Intent(screen, FusionPrivacyActivity2.class)
                .putExtra("url", "https://demo.sdkhost.example/privacy/");
        root = Robolectric.buildActivity(FusionPrivacyActivity2.class, privacy).setup().get()
                .findViewById(android.R.id.content);
        assertEquals("隐私保护政策", ((TextView) root.findViewWithTag("privacy_title")).getText().toString());
    }
}
