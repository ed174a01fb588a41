/*
 * Checks how FusionSDK.init routes. With no saved consent it starts one of two consent screens,
 * chosen by the project named in fs_app_name, and leaves the listener silent. With saved consent
 * it starts nothing and reports check_privacy true at once. Each test begins with the settings
 * singleton dropped, so startHost reloads the host's assets.
 */
package com.oblelio.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.oblelio.fusionsdk.FusionTestSupport.RecordingListener;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.util.privacy.FusionPrivacyActivity;
import com.oblelio.fusionsdk.util.privacy.FusionPrivacyActivitySingle;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FusionSDKTest {
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        FusionTestSupport.resetConfig();
    }

    /**
     * Pops the next intent the host started, so each call sees a fresh start; null means init
     * opened no screen.
     */
    private static String startedScreen(Activity host) {
        Intent started = shadowOf(host).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void initWithoutSavedConsentOpensTheScreenForTheProject() {
        Activity host = FusionTestSupport.startHost("demo-android", listener);
        assertEquals(FusionPrivacyActivity.class.getName(), startedScreen(host));
        assertTrue(host == FusionSDK.getInstance().getAppActivity());
        assertTrue(listener == FsLocalSaveHelper.getInstance().getFsListener());

        // As these cases show, the project part wtest and its upper-case M variant both get the
        // two-step screen, while demo gets the single screen.
        assertEquals(FusionPrivacyActivitySingle.class.getName(),
                startedScreen(FusionTestSupport.startHost("wtest-android", listener)));
        assertEquals(FusionPrivacyActivitySingle.class.getName(),
                startedScreen(FusionTestSupport.startHost("Mtest-ios", listener)));
        // fs_app_name starting with '-' gives an empty project name.
        assertEquals(FusionPrivacyActivity.class.getName(),
                startedScreen(FusionTestSupport.startHost("-android", listener)));
        // No screen was answered, so init alone must not have called the listener.
        assertTrue(listener.calls.isEmpty());
    }

    @Test
    public void savedConsentSkipsTheScreenAndSavedRefusalAsksAgain() {
        FsLocalSaveHelper.getInstance().setIsPrivacyConfirm(RuntimeEnvironment.getApplication(), true);
        Activity host = FusionTestSupport.startHost("demo-android", listener);
        assertNull(startedScreen(host));
        assertEquals(Arrays.asList("check_privacy:true"), listener.calls);

        // A saved false counts the same as no saved answer: the screen opens again and the
        // listener count stays at one.
        FsLocalSaveHelper.getInstance().setIsPrivacyConfirm(RuntimeEnvironment.getApplication(), false);
        host = FusionTestSupport.startHost("demo-android", listener);
        assertEquals(FusionPrivacyActivity.class.getName(), startedScreen(host));
        assertEquals(1, listener.calls.size());
    }
}
