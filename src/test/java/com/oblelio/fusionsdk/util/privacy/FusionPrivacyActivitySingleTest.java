/*
 * Drives the two-step consent screen for w and m projects. The agreement page loads first. One
 * confirm switches to the privacy page in place, with the title bar and button recoloured, and a
 * second confirm saves consent, reports check_privacy true and finishes. Refusing at the first
 * step must save nothing, report false and call System.exit, which ScreenTest turns into
 * ExitCalled.
 */
package com.oblelio.fusionsdk.util.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.oblelio.fusionsdk.FusionTestSupport;
import com.oblelio.fusionsdk.FusionTestSupport.ExitCalled;
import com.oblelio.fusionsdk.FusionTestSupport.ScreenTest;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FusionPrivacyActivitySingleTest extends ScreenTest {
    /** Starts the SDK for a w or m project and opens the two-step screen on its agreement. */
    private FusionPrivacyActivitySingle openAgreement(String appName, String agreement) throws Exception {
        Activity host = FusionTestSupport.startHost(appName, listener);
        // Reuses the intent init launched, so the screen is built exactly as a real start would
        // build it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FusionPrivacyActivitySingle.class.getName(), started.getComponent().getClassName());
        FusionPrivacyActivitySingle screen =
                Robolectric.buildActivity(FusionPrivacyActivitySingle.class, started).setup().get();
        assertEquals("用户协议", screen.tvTitle.getText().toString());
        // Pages arrive in the background, so this polls the main looper until the WebView has been
        // handed the expected text.
        FusionPrivacyActivityTest.awaitPage(screen.wvContent, agreement);
        return screen;
    }

    private void confirmBothSteps(FusionPrivacyActivitySingle screen, String privacy) throws Exception {
        screen.btnConfirm.performClick();
        // The first confirm must not close the screen, only move it to the second step.
        assertFalse(screen.isFinishing());
        assertEquals("隐私条款", screen.tvTitle.getText().toString());
        assertEquals(Color.parseColor("#ffcc66"), ((ColorDrawable) screen.layoutTitle.getBackground()).getColor());
        assertEquals(Color.parseColor("#ffcc66"), ((ColorDrawable) screen.btnConfirm.getBackground()).getColor());
        FusionPrivacyActivityTest.awaitPage(screen.wvContent, privacy);
        // The listener hears nothing until the second step is confirmed.
        assertTrue(listener.calls.isEmpty());

        screen.btnConfirm.performClick();
        assertTrue(screen.isFinishing());
        assertTrue(FsLocalSaveHelper.getInstance().getIsPrivacyConfirm(screen));
        assertEquals(Arrays.asList("check_privacy:true"), listener.calls);
    }

    @Test
    public void wProjectShowsContractThenPrivacyAndSavesConsent() throws Exception {
        confirmBothSteps(openAgreement("wtest-android", "用户协议：使用"), "隐私条款：我们");
    }

    @Test
    public void mProjectUsesThePhpPages() throws Exception {
        confirmBothSteps(openAgreement("mtest-android", "用户协议（M）"), "隐私条款（M）");
    }

    @Test
    public void refuseAtTheFirstStepReportsRefusalAndExits() throws Exception {
        FusionPrivacyActivitySingle screen = openAgreement("wtest-android", "用户协议：使用");
        // The refuse click ends in System.exit, which the trapped security manager turns into
        // ExitCalled; without the trap the JVM running the tests would stop.
        try {
            screen.btnRefuse.performClick();
            fail("System.exit was not called");
        } catch (ExitCalled expected) {
        }
        assertFalse(FsLocalSaveHelper.getInstance().getIsPrivacyConfirm(screen));
        assertEquals(Arrays.asList("check_privacy:false"), listener.calls);
    }
}
