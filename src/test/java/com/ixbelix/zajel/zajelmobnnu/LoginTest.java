/*
 * Drives the login screens through Robolectric against the test server that PortalTestCase starts.
 * The tests cover empty fields, new-device confirmation, wrong code or password, no network, reuse
 * of a saved login, the cached record fallback, and logout with and without a network. loginWith
 * and confirmWith fill the fields and click, and follow then builds the activity the app started,
 * so each test walks the user's path screen by screen.
 */
package com.ixbelix.zajel.zajelmobnnu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PortalTestCase {

    /**
     * setup runs the activity through resume before the fields are filled, so any saved login has
     * already been acted on.
     */
    LoginActivity loginWith(String number, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(number);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * Takes the activity that follow built, so the intent that started it is already in place.
     */
    PrivatKeyActivity confirmWith(PrivatKeyActivity confirm, String code) {
        ((EditText) confirm.findViewById(R.id.conf_txt)).setText(code);
        confirm.findViewById(R.id.Confirm).performClick();
        return confirm;
    }

    @Test
    public void emptyNumberOrPasswordMarksItsField() {
        LoginActivity login = loginWith("", "secret");
        assertEquals("ادخل رقم المستخدم", ((EditText) login.findViewById(R.id.username)).getError().toString());

        login = loginWith(AHMAD, "");
        assertEquals("ادخل رقم المرور", ((EditText) login.findViewById(R.id.password)).getError().toString());
        // Neither failed click started any activity.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void newDeviceLogsInWithTheConfirmationCode() {
        loginWith(MONA, MONA_PASSWORD);
        // The device sent is the Firebase token, as the isLoggedIn check below shows, so login
        // asks for the confirmation code.
        confirmWith(follow(PrivatKeyActivity.class), MONA_CODE);
        follow(MasterMainActivity.class);

        assertEquals("منى خليل", MainActivity.studentName);
        assertTrue(server.isLoggedIn(MONA, FirebaseInstanceId.getInstance().getToken()));
        assertEquals(MONA, savedName());
    }

    @Test
    public void wrongConfirmationCodeAsksAgain() {
        loginWith(MONA, MONA_PASSWORD);
        // A wrong code finishes the screen and starts a fresh confirmation screen.
        PrivatKeyActivity first = confirmWith(follow(PrivatKeyActivity.class), "0000");
        PrivatKeyActivity again = follow(PrivatKeyActivity.class);
        assertTrue(first.isFinishing());
        assertEquals("2 الرجاء التأكد من البيانات المدخلة ", ShadowToast.getTextOfLatestToast());
        assertFalse(server.isLoggedIn(MONA, FirebaseInstanceId.getInstance().getToken()));

        // Without a network the same screen stays and says so.
        goOffline();
        // The paused executor holds the task's background work until runAll. The looper idle then
        // delivers its result, so the dialog exists before it is read.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        confirmWith(again, MONA_CODE);
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("لا يوجد اتصال بالشبكة", latestDialogMessage());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheDialogAndForgetsTheLogin() {
        // A wrong password leaves both the static session and the saved login empty.
        loginWith(AHMAD, "nope");
        assertEquals("2 الرجاء التأكد من البيانات المدخلة ", latestDialogMessage());
        assertNull(LoginActivity.sessionName);
        assertNull(savedName());
    }

    @Test
    public void noNetworkShowsTheDialog() {
        // With no active network the dialog appears and nothing is saved.
        goOffline();
        loginWith(AHMAD, AHMAD_PASSWORD);
        assertEquals("الرجاء الاتصال بالشبكة ", latestDialogMessage());
        assertNull(savedName());
    }

    @Test
    public void savedLoginReachesTheDashboard() {
        // A saved login with the fixture's confirmed device reaches the dashboard from setup
        // alone, with no click.
        saveLogin(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE);
        Robolectric.buildActivity(LoginActivity.class).setup();
        follow(MasterMainActivity.class);
        assertEquals("أحمد صالح", MainActivity.studentName);
    }

    @Test
    public void savedLoginOfAnUnconfirmedDeviceIsForgotten() {
        // A saved device the server does not accept brings the dialog, keeps the login screen, and
        // clears both the saved login and the session.
        saveLogin(AHMAD, AHMAD_PASSWORD, "another-phone");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("2 الرجاء التأكد من البيانات المدخلة ", latestDialogMessage());
        assertNotNull(login.findViewById(R.id.login_button));
        assertNull(savedName());
        assertNull(LoginActivity.sessionName);
    }

    /**
     * Writes a record holding only Name into the same cache file that the list screens write; mode
     * 0 is MODE_PRIVATE.
     */
    void cacheName(String name) throws Exception {
        FileOutputStream cache = app.openFileOutput("zjlnnudata99.txt", 0);
        cache.write(("{\"Name\":\"" + name + "\"}").getBytes("UTF-8"));
        cache.close();
    }

    @Test
    public void confirmedDeviceUsesTheCacheWhenStudentDataIsUnreachable() throws Exception {
        // The student data service is down, then it answers the probe but fails the request.
        String[][] cases = {{MONA, MONA_PASSWORD, MONA_CODE, "http://127.0.0.1:1/servlet/MobStuData"},
                {AHMAD, AHMAD_PASSWORD, AHMAD_CODE, server.url("/servlet/Missing")}};
        for (String[] c : cases) {
            // Clears the preferences so that the second case does not start from the first case's
            // saved login.
            app.getSharedPreferences("ZajMobNNUShPr01", 0).edit().clear().commit();
            cacheName("cached " + c[0]);
            // Only the student data URL changes, so the login and confirmation requests still
            // reach the running server.
            LoginActivity.mobStuDataUrl = c[3];
            loginWith(c[0], c[1]);
            confirmWith(follow(PrivatKeyActivity.class), c[2]);
            follow(MasterMainActivity.class);
            // The name can only carry the "cached " prefix if it was read from the cache file.
            assertEquals("cached " + c[0], MainActivity.studentName);
        }
    }

    @Test
    public void savedLoginUsesTheCacheWhenTheServerIsDown() throws Exception {
        saveLogin(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE);
        cacheName("cached name");
        // The server answers the probe but fails the request, then it is down.
        LoginActivity.mobStuDataUrl = server.url("/servlet/Missing");
        Robolectric.buildActivity(LoginActivity.class).setup();
        follow(MasterMainActivity.class);
        assertEquals("cached name", MainActivity.studentName);

        // With the server stopped the probe itself fails. The name is reset first, so the
        // assertion cannot pass on the earlier value.
        server.stop();
        MainActivity.studentName = null;
        Robolectric.buildActivity(LoginActivity.class).setup();
        follow(MasterMainActivity.class);
        assertEquals("cached name", MainActivity.studentName);
    }

    @Test
    public void savedLoginWithNothingCachedCannotConnect() {
        // Stopped before anything is cached, so no fallback is possible and the saved login is
        // dropped.
        server.stop();
        saveLogin(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("Cannot connect to server!!", latestDialogMessage());
        assertNull(savedName());
    }

    @Test
    public void logoutTellsTheServerAndForgetsTheLogin() {
        loginWith(MONA, MONA_PASSWORD);
        confirmWith(follow(PrivatKeyActivity.class), MONA_CODE);
        MasterMainActivity dashboard = follow(MasterMainActivity.class);
        // The token is read before logout so that the same device can be checked afterwards.
        String device = FirebaseInstanceId.getInstance().getToken();
        assertTrue(server.isLoggedIn(MONA, device));

        dashboard.findViewById(R.id.logOut_lay).performClick();
        follow(Logout.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The server-side logout completes off the main thread, so the test polls for it.
        waitFor(() -> !server.isLoggedIn(MONA, device));
        assertNull(savedName());
        assertNull(LoginActivity.sessionName);
    }

    @Test
    public void logoutWithoutNetworkStaysLoggedIn() {
        saveLogin(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE);
        Robolectric.buildActivity(LoginActivity.class).setup();
        MasterMainActivity dashboard = follow(MasterMainActivity.class);
        // The network goes away only after the dashboard is shown, so logout alone meets the
        // missing connection and sends the user back to the dashboard.
        goOffline();

        dashboard.findViewById(R.id.logOut_lay).performClick();
        follow(Logout.class);
        assertEquals("الرجاء الاتصال بالشبكة لتسجيل خروج", ShadowToast.getTextOfLatestToast());
        assertEquals(MasterMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(AHMAD, savedName());
        assertEquals(AHMAD, LoginActivity.sessionName);
    }
}
