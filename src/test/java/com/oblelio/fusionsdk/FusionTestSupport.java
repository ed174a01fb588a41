package com.oblelio.fusionsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.listener.FsListener;

import java.lang.reflect.Field;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the tests share: a host activity that starts the SDK as a host app does, a listener that
 * records what it hears, a fresh settings singleton for each test, waits on the main looper for
 * the background downloads, and System.exit turned into an exception.
 */
public final class FusionTestSupport {
    public static final class ExitCalled extends SecurityException {
    }

    public static final class RecordingListener implements FsListener {
        public final List<String> calls = new ArrayList<String>();

        @Override
        public void onCallFunctionResult(String functionName, HashMap<String, Object> result) {
            calls.add(functionName + ":" + result.get("isConfirm"));
        }
    }

    /** The consent-screen tests: the stand-in running, System.exit trapped, settings fresh. */
    @RunWith(RobolectricTestRunner.class)
    public abstract static class ScreenTest {
        protected final RecordingListener listener = new RecordingListener();

        @BeforeClass
        public static void setUpClass() throws Exception {
            awaitTermsSite();
            trapExit();
        }

        @AfterClass
        public static void tearDownClass() {
            releaseExit();
        }

        @Before
        public void setUp() throws Exception {
            resetConfig();
        }
    }

    private FusionTestSupport() {
    }

    /** Drops the loaded settings, so the next start reads the host's assets again. */
    public static void resetConfig() throws Exception {
        Field instance = FusionConfigHelper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the SDK from a new host activity with the given project's fs_app_name. */
    public static Activity startHost(String appName, FsListener listener) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FusionConfigHelper.getInstance().setSdkConfig(host);
        FusionConfigHelper.getInstance().setSdkParam("fs_app_name", appName);
        FusionSDK.getInstance().init(host, new HashMap<String, Object>(), listener);
        return host;
    }

    /** Runs the main looper until the condition holds, failing after the given time. */
    public static void await(long millis, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within " + millis + " ms");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the terms site's stand-in, started by the build, takes connections. */
    public static void awaitTermsSite() throws Exception {
        for (int i = 0; i < 300; i++) {
            try {
                new Socket("127.0.0.1", 443).close();
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        fail("the terms site stand-in is not running on port 443");
    }

    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
    }

    public static void releaseExit() {
        System.setSecurityManager(null);
    }
}
