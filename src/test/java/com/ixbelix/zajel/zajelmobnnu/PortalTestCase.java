/*
 * Base for the Robolectric tests. Each test gets a fresh server and a cleared static session, and
 * the server is stopped afterwards. The helpers write or read the saved login, remove the network,
 * and run the main looper until a condition holds. Tests use them to wait on AsyncTask work and on
 * activity starts before asserting.
 */
package com.ixbelix.zajel.zajelmobnnu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import university.StudentServer;

/**
 * Starts the stand-in student server for each test and points the app's three URLs at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestCase {

    // Students of stubs/server/university/students.json; each has one device already confirmed.
    static final String AHMAD = "11923344", AHMAD_PASSWORD = "pass1234", AHMAD_CODE = "4821", AHMAD_DEVICE = "phone-11923344";
    static final String MONA = "12011877", MONA_PASSWORD = "mona2020", MONA_CODE = "7310", MONA_DEVICE = "tablet-12011877";

    StudentServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        // Built from the fixture file that defines the students, passwords, codes and confirmed
        // devices named above.
        server = new StudentServer(new File("stubs/server/university/students.json"), 0);
        server.start();
        LoginActivity.mobStuDataUrl = server.url("/servlet/MobStuData");
        LoginActivity.pushNotificationUrl = server.url("/zajelAndroidApp/pushNotific");
        LoginActivity.confirmCodeUrl = server.url("/zajelAndroidApp/ConfimCode");
        // The session lives in static fields, which outlast a test.
        LoginActivity.sessionName = LoginActivity.sessionPassword = LoginActivity.sessionDeviceNo = null;
        MainActivity.studentName = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * commit writes before returning, so an activity built right after sees the saved login.
     */
    void saveLogin(String number, String password, String device) {
        app.getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE).edit()
                .putString("name00", number).putString("pass00", password).putString("devNo00", device).commit();
    }

    /**
     * Null once the login has been forgotten, which several tests assert.
     */
    String savedName() {
        return app.getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE).getString("name00", null);
    }

    void goOffline() {
        // Setting the active network info to null makes the shadow ConnectivityManager report that
        // no network is connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // Runs the main looper, letting the AsyncTasks' real threads work, until the condition holds.
    static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds. Each round advances the main looper by 20 ms and then sleeps
        // 10 ms of real time, so background threads get to run. The condition is checked only
        // after an idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Waits for the next activity the app starts, checks its class and starts it as Android would.
    <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so its extras reach the new activity, and taken through
        // resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    Intent nextStarted() {
        // peek leaves the intent queued and get removes it, so the next call waits for a newer
        // start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    static String latestDialogMessage() {
        // Returns the latest dialog of any kind, which may come from an earlier step of the same
        // test unless it has been reset.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // The text that a list's row shows in one of its views.
    static String rowText(ListView list, int position, int viewId) {
        // Builds a fresh row from the adapter with no recycled view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }
}
