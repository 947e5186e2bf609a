package com.ixbelix.zajel.zajelmobnnu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PortalTestCase {

    LoginActivity loginWith(String number, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(number);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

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
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void newDeviceLogsInWithTheConfirmationCode() {
        loginWith(MONA, MONA_PASSWORD);
        confirmWith(follow(PrivatKeyActivity.class), MONA_CODE);
        follow(MasterMainActivity.class);

        assertEquals("منى خليل", MainActivity.studentName);
        assertTrue(server.isLoggedIn(MONA, FirebaseInstanceId.getInstance().getToken()));
        assertEquals(MONA, savedName());
    }

    @Test
    public void wrongConfirmationCodeAsksAgain() {
        loginWith(MONA, MONA_PASSWORD);
        confirmWith(follow(PrivatKeyActivity.class), "0000");
        follow(PrivatKeyActivity.class);
        assertFalse(server.isLoggedIn(MONA, FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void wrongPasswordShowsTheDialogAndForgetsTheLogin() {
        loginWith(AHMAD, "nope");
        assertEquals("2 الرجاء التأكد من البيانات المدخلة ", latestDialogMessage());
        assertNull(LoginActivity.sessionName);
        assertNull(savedName());
    }

    @Test
    public void noNetworkShowsTheDialog() {
        goOffline();
        loginWith(AHMAD, AHMAD_PASSWORD);
        assertEquals("الرجاء الاتصال بالشبكة ", latestDialogMessage());
        assertNull(savedName());
    }

    @Test
    public void savedLoginReachesTheDashboard() {
        saveLogin(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE);
        Robolectric.buildActivity(LoginActivity.class).setup();
        follow(MasterMainActivity.class);
        assertEquals("أحمد صالح", MainActivity.studentName);
    }

    @Test
    public void savedLoginOfAnUnconfirmedDeviceIsForgotten() {
        saveLogin(AHMAD, AHMAD_PASSWORD, "another-phone");
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("2 الرجاء التأكد من البيانات المدخلة ", latestDialogMessage());
        assertNull(savedName());
        assertNull(LoginActivity.sessionName);
    }

    void cacheName(String name) throws Exception {
        FileOutputStream cache = app.openFileOutput("zjlnnudata99.txt", 0);
        cache.write(("{\"Name\":\"" + name + "\"}").getBytes("UTF-8"));
        cache.close();
    }

    @Test
    public void confirmedDeviceUsesTheCacheWhenStudentDataIsUnreachable() throws Exception {
        cacheName("cached name");
        LoginActivity.mobStuDataUrl = "http://127.0.0.1:1/servlet/MobStuData";
        loginWith(MONA, MONA_PASSWORD);
        confirmWith(follow(PrivatKeyActivity.class), MONA_CODE);
        follow(MasterMainActivity.class);
        assertEquals("cached name", MainActivity.studentName);
    }

    @Test
    public void savedLoginUsesTheCacheWhenTheServerIsDown() throws Exception {
        server.stop();
        saveLogin(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE);
        cacheName("cached name");

        Robolectric.buildActivity(LoginActivity.class).setup();
        follow(MasterMainActivity.class);
        assertEquals("cached name", MainActivity.studentName);
    }

    @Test
    public void savedLoginWithNothingCachedCannotConnect() {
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
        String device = FirebaseInstanceId.getInstance().getToken();
        assertTrue(server.isLoggedIn(MONA, device));

        dashboard.findViewById(R.id.logOut_lay).performClick();
        follow(Logout.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> !server.isLoggedIn(MONA, device));
        assertNull(savedName());
        assertNull(LoginActivity.sessionName);
    }

    @Test
    public void logoutWithoutNetworkStaysLoggedIn() {
        saveLogin(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE);
        Robolectric.buildActivity(LoginActivity.class).setup();
        MasterMainActivity dashboard = follow(MasterMainActivity.class);
        goOffline();

        dashboard.findViewById(R.id.logOut_lay).performClick();
        follow(Logout.class);
        assertEquals("الرجاء الاتصال بالشبكة لتسجيل خروج", ShadowToast.getTextOfLatestToast());
        assertEquals(MasterMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(AHMAD, savedName());
        assertEquals(AHMAD, LoginActivity.sessionName);
    }
}
