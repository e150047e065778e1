/*
 * Sets up the two servers for each test class and stops them after it. Its helpers let a test wait
 * for background network replies and check which screen an activity started.
 */
package com.game.esports.WarAdda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.ZapUpiServer;

/** Starts the stand-in servers on free ports and points the app's settings at them. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    /**
     * These fields are static, so one pair of servers, with their wallets, push tokens and orders,
     * serves every test of the class.
     */
    static BackendServer backend;
    static ZapUpiServer gateway;

    @BeforeClass
    public static void startStandIns() throws IOException {
        backend = new BackendServer(Paths.get("stubs/server/users.csv"));
        // Port 0 lets start pick a free port and return it. The seed path is resolved against the
        // working directory.
        System.setProperty("api.base.url", "http://127.0.0.1:" + backend.start(0) + "/");
        gateway = new ZapUpiServer("demo-token-key", "demo-secret-key");
        System.setProperty("zapupi.base.url", "http://127.0.0.1:" + gateway.start(0) + "/");
    }

    @AfterClass
    public static void stopStandIns() {
        backend.stop();
        gateway.stop();
    }

    /** Runs the main looper, its clock moving, until the background calls bring the condition about. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 250 rounds. Each round advances the main looper's clock by 50 ms, which
        // runs posted callbacks, then sleeps 20 ms so network threads can progress, for about 5 s
        // of real waiting in all.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is matched, so a toast already showing the same text passes at
        // once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity's next started screen, which must be the expected one. */
    static Intent next(Activity activity, Class<?> expected) {
        // Takes the intent off Robolectric's record. If no screen was started, the intent is null
        // and the next line throws NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
