/*
 * Checks how FusionConfigHelper.setSdkConfig loads settings from the host's assets. The test app's
 * Base64 asset yields the listed project values. A context whose assets lack both files returns
 * false. A context whose only asset is an fssdk_config that AzDG.decrypt turns into no bytes also
 * returns false.
 */
package com.oblelio.fusionsdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.oblelio.fusionsdk.FusionTestSupport;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FusionConfigHelperTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The singleton may still hold an earlier test's settings, so it is dropped first.
        FusionTestSupport.resetConfig();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void setSdkConfigLoadsTheBase64AssetAndServesItsSettings() {
        FusionConfigHelper config = FusionConfigHelper.getInstance();
        assertTrue(config.setSdkConfig(context));
        assertEquals("demo", config.getProjectName());
        assertEquals("FusionDemo", config.getSdkName());
        assertEquals(1001, config.getFsAppID());
        assertEquals("demo-key-0001", config.getFsAppKey());
        assertEquals("https://pay.example/notify", config.getSdkParam("PAY_URL"));
        // An unknown key gives null rather than throwing.
        assertNull(config.getSdkParam("missing"));
    }

    @Test
    public void legacyAssetIsReportedUnreadableAndNoAssetAtAllFails() throws Exception {
        // Mocked assets let each file's open be made to throw or to return chosen bytes.
        AssetManager assets = mock(AssetManager.class);
        Resources resources = mock(Resources.class);
        Context host = mock(Context.class);
        when(host.getResources()).thenReturn(resources);
        when(resources.getAssets()).thenReturn(assets);
        // Both asset names must throw for the case with no asset at all.
        when(assets.open("fssdk_config3")).thenThrow(new FileNotFoundException("fssdk_config3"));
        when(assets.open("fssdk_config")).thenThrow(new FileNotFoundException("fssdk_config"));
        assertFalse(FusionConfigHelper.getInstance().setSdkConfig(host));

        // doReturn replaces the earlier thenThrow stub without calling open on the mock, which
        // when(...) would do and so hit the throw.
        doReturn(new ByteArrayInputStream(new byte[] {1, 2, 3})).when(assets).open("fssdk_config");
        assertFalse(FusionConfigHelper.getInstance().setSdkConfig(host));
        // After both failed loads no sdk name has been set.
        assertNull(FusionConfigHelper.getInstance().getSdkName());
    }
}
