/*
 * Opens every screen of the app against the fixture server and checks what it shows. It covers the
 * web pages and their cache mode, the schedule and study plan groups, the marks tabs, the plain
 * lists and their placeholders, and the drawer. It also checks the fallback to the cached record
 * and the return to login. session sets the static session and the saved login directly, so tests
 * begin past the login screens. openTile goes through the dashboard and openScreen starts
 * MainActivity by position. loaded waits for the background load before rows are read.
 */
package com.ixbelix.zajel.zajelmobnnu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ixbelix.zajel.zajelmobnnu.fragments.BorrowedBooksFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.CalendarFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.DailyMarksFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.MarksFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.MessagesFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.NewsFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.ProgramScheduleFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.SemWorkFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.StudyPlanFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.TranscriptFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ScreensTest extends PortalTestCase {

    /**
     * The list screens check only the static fields. backToLogin clears both those fields and the
     * preferences, so tests can assert on either.
     */
    void session(String number, String password, String device, String name) {
        LoginActivity.sessionName = number;
        LoginActivity.sessionPassword = password;
        LoginActivity.sessionDeviceNo = device;
        MainActivity.studentName = name;
        saveLogin(number, password, device);
    }

    // Presses a dashboard tile and returns the screen it opens.
    MainActivity openTile(int tile) {
        // Every call resets the session to the same fixture student, whatever session was set
        // before.
        session(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE, "أحمد صالح");
        // A fresh dashboard each time, and the tile must start MainActivity for follow to pass.
        MasterMainActivity dashboard = Robolectric.buildActivity(MasterMainActivity.class).setup().get();
        dashboard.findViewById(tile).performClick();
        return follow(MainActivity.class);
    }

    static Fragment shown(MainActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    // Waits until the screen's list view holds the loaded rows.
    static <T extends View> T loaded(View root, int listId) {
        // The caller chooses the view type. The check waits for an adapter because the screens set
        // one only when their load ends.
        T list = root.findViewById(listId);
        waitFor(() -> list instanceof ListView ? ((ListView) list).getAdapter() != null : ((ExpandableListView) list).getExpandableListAdapter() != null);
        return list;
    }

    static String childText(ExpandableListView list, int group, int child, int viewId) {
        // Passing no convertView inflates a new child row each time.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void newsAndCalendarLoadTheirPages() {
        WebView news = shown(openTile(R.id.news_lay)).getView().findViewById(R.id.nav_view);
        assertEquals("https://news.university.example/news/articles/", shadowOf(news).getLastLoadedUrl());
        // While online the WebView keeps the default cache mode.
        assertEquals(WebSettings.LOAD_DEFAULT, news.getSettings().getCacheMode());

        WebView calendar = shown(openTile(R.id.calender_lay)).getView().findViewById(R.id.nav_view);
        assertEquals("https://news.university.example/calendar/", shadowOf(calendar).getLastLoadedUrl());
    }

    @Test
    public void newsWithoutNetworkWarnsAndUsesTheCache() {
        goOffline();
        WebView news = shown(openTile(R.id.news_lay)).getView().findViewById(R.id.nav_view);
        assertEquals("لا يوجد اتصال بالشبكة", latestDialogMessage());
        // Without a network the WebView is switched to prefer its cache and the same URL is still
        // loaded.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, news.getSettings().getCacheMode());
        assertEquals("https://news.university.example/news/articles/", shadowOf(news).getLastLoadedUrl());
    }

    @Test
    public void scheduleShowsBothSemestersWithTheirCourses() {
        ProgramScheduleFragment schedule = (ProgramScheduleFragment) shown(openTile(R.id.prog_lay));
        ExpandableListView list = loaded(schedule.getView(), R.id.ProgStudy);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // Two semester groups, in the order the server sends them.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("الفصل الأول 2026/2027", adapter.getGroup(0));
        assertEquals("الفصل الثاني 2025/2026", adapter.getGroup(1));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Operating Systems", childText(list, 0, 1, R.id.couName));
        // couAbsStatus is the last of ProgramAdapter's child views, so this checks the last
        // comma-joined field of the child.
        assertEquals("Warning", childText(list, 0, 1, R.id.couAbsStatus));
        assertEquals("Programming 1", childText(list, 1, 0, R.id.couName));
    }

    // The list of one of the marks tabs, once the pager has made both and the tab has loaded.
    static ListView tab(MarksFragment marks, Class<? extends Fragment> page) {
        // The pager creates both tabs; the test waits until there are two before picking one.
        waitFor(() -> marks.getChildFragmentManager().getFragments().size() == 2);
        for (Fragment fragment : marks.getChildFragmentManager().getFragments())
            if (page.isInstance(fragment))
                return loaded(fragment.getView(), R.id.dataList);
        throw new AssertionError(page + " missing");
    }

    @Test
    public void marksOpenOnTheTabTheTileAsksFor() {
        MarksFragment marks = (MarksFragment) shown(openTile(R.id.daily_lay));
        // viewPager is static, so it reflects the screen opened last; the daily tile opens on page
        // 0 and the final-marks tile on page 1.
        assertEquals(0, MarksFragment.viewPager.getCurrentItem());
        ListView daily = tab(marks, DailyMarksFragment.class);
        assertEquals(2, daily.getAdapter().getCount());
        assertEquals("First exam", rowText(daily, 0, R.id.mark_type_val));
        assertEquals("27/30", rowText(daily, 0, R.id.mark_val));

        marks = (MarksFragment) shown(openTile(R.id.fnl_lay));
        assertEquals(1, MarksFragment.viewPager.getCurrentItem());
        ListView transcript = tab(marks, TranscriptFragment.class);
        assertEquals("Programming 1", rowText(transcript, 0, R.id.cou_nam_val));
        assertEquals("88", rowText(transcript, 0, R.id.mark_val));
    }

    @Test
    public void messagesBooksAndSemesterWorkShowTheirRows() {
        ListView messages = loaded(shown(openTile(R.id.msg_lay)).getView(), R.id.dataList);
        assertEquals("Registration", rowText(messages, 0, R.id.msg_title_val));

        ListView books = loaded(shown(openTile(R.id.book_lay)).getView(), R.id.dataList);
        assertEquals("Introduction to Algorithms", rowText(books, 0, R.id.book_title_val));
        assertEquals("2026-12-15", rowText(books, 0, R.id.ret_dat_val));

        ListView work = loaded(shown(openTile(R.id.SemWork_lay)).getView(), R.id.semWorkList);
        // The course number is compared as the text the row shows, unchanged.
        assertEquals("2/10636211", rowText(work, 0, R.id.cou_num_val));
        assertEquals("Linked lists", rowText(work, 0, R.id.task_title_val));
    }

    MainActivity openScreen(int position) {
        // The position extra picks the fragment; 8 opens semester work and 4 the messages, as the
        // list ids loaded below show.
        Intent intent = new Intent(app, MainActivity.class).putExtra("position", position);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void emptyListsShowTheirPlaceholder() {
        // This student's record has no semester work and no messages, so each list holds only its
        // placeholder.
        session(MONA, MONA_PASSWORD, MONA_DEVICE, "منى خليل");
        ListView work = loaded(shown(openScreen(8)).getView(), R.id.semWorkList);
        // One row: the placeholder text in the MarkYear view of the shared cell layout.
        assertEquals(1, work.getAdapter().getCount());
        assertEquals("لا يوجد أعمال فصلية", rowText(work, 0, R.id.MarkYear));

        ListView messages = loaded(shown(openScreen(4)).getView(), R.id.dataList);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("لا يوجد رسائل", rowText(messages, 0, R.id.MarkYear));
    }

    @Test
    public void studyPlanShowsTheHeaderAndTheCourseGroups() {
        StudyPlanFragment plan = (StudyPlanFragment) shown(openTile(R.id.planStudy_lay));
        ExpandableListView groups = loaded(plan.getView(), R.id.PlanStudy);
        ListView header = plan.getView().findViewById(R.id.iconlist);
        // The header is a ListView with a single row built from the plan's summary fields.
        assertEquals("84.5", rowText(header, 0, R.id.Avg));
        assertEquals("Engineering and IT", rowText(header, 0, R.id.col));
        assertEquals("Computer Engineering", rowText(header, 0, R.id.dep));
        assertEquals("96", rowText(header, 0, R.id.creidtHR_value));
        assertEquals("93", rowText(header, 0, R.id.succHR_value));

        assertEquals("Major requirements", groups.getExpandableListAdapter().getGroup(1));
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("Passed", childText(groups, 1, 0, R.id.couState));
        assertEquals("Registered", childText(groups, 1, 1, R.id.couState));
    }

    @Test
    public void drawerShowsTheStudentAndOpensEachScreen() {
        session(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE, "أحمد صالح");
        // Each entry pairs a drawer menu id with the fragment that should replace the frame or the
        // activity that should start.
        Object[][] items = {
                {R.id.news, NewsFragment.class}, {R.id.courses, ProgramScheduleFragment.class},
                {R.id.marks, MarksFragment.class}, {R.id.message, MessagesFragment.class},
                {R.id.calender, CalendarFragment.class}, {R.id.planSty, StudyPlanFragment.class},
                {R.id.book, BorrowedBooksFragment.class}, {R.id.semWork, SemWorkFragment.class},
                {R.id.mainscreen, MasterMainActivity.class}, {R.id.logut, Logout.class}};
        for (Object[] item : items) {
            // A fresh screen for each entry, so every menu action starts from the same state.
            MainActivity screen = openScreen(1);
            // The news page's WebView shares the id nav_view, so the drawer is found by position.
            NavigationView drawer = (NavigationView) ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).getChildAt(1);
            View header = drawer.getHeaderView(0);
            // name_txt carries the student number and id_txt the name, each after its label.
            assertEquals("رقم الطالب : " + AHMAD, ((TextView) header.findViewById(R.id.name_txt)).getText().toString());
            assertEquals("اسم الطالب : أحمد صالح", ((TextView) header.findViewById(R.id.id_txt)).getText().toString());

            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            Class<?> expected = (Class<?>) item[1];
            // Fragment entries replace the frame, and the test waits for them; the rest start an
            // activity, which is read from the started intents.
            if (Fragment.class.isAssignableFrom(expected)) {
                waitFor(() -> expected.isInstance(shown(screen)));
            } else {
                assertEquals(expected.getName(), nextStarted().getComponent().getClassName());
            }
        }
    }

    @Test
    public void unreachableServerShowsTheCachedResponseWithItsNotice() {
        // One screen caches the server's answer; with the server gone the others read it.
        loaded(shown(openTile(R.id.msg_lay)).getView(), R.id.dataList);
        // With the server stopped the probe fails, so the schedule reads the record that the
        // messages load just cached.
        server.stop();
        ExpandableListView schedule = loaded(shown(openTile(R.id.prog_lay)).getView(), R.id.ProgStudy);
        assertEquals("تصفح غير متصل بالشبكة", latestDialogMessage());
        assertEquals("Data Structures", childText(schedule, 0, 0, R.id.couName));

        // Reset so that latestDialogMessage waits for the second notice instead of returning the
        // first.
        ShadowAlertDialog.reset();
        ListView messages = loaded(shown(openTile(R.id.msg_lay)).getView(), R.id.dataList);
        assertEquals("تصفح غير متصل بالشبكة", latestDialogMessage());
        assertEquals("Registration", rowText(messages, 0, R.id.msg_title_val));
    }

    @Test
    public void failedOrUnreadableReplyShowsTheCachedResponse() {
        loaded(shown(openTile(R.id.msg_lay)).getView(), R.id.dataList);
        // The server answers the probe, then fails the request, or answers with text that is no record.
        for (String url : new String[]{server.url("/servlet/Missing"), LoginActivity.pushNotificationUrl}) {
            LoginActivity.mobStuDataUrl = url;
            ExpandableListView schedule = loaded(shown(openTile(R.id.prog_lay)).getView(), R.id.ProgStudy);
            assertEquals("Data Structures", childText(schedule, 0, 0, R.id.couName));
            ExpandableListView plan = loaded(shown(openTile(R.id.planStudy_lay)).getView(), R.id.PlanStudy);
            assertEquals("Major requirements", plan.getExpandableListAdapter().getGroup(1));
            ListView work = loaded(shown(openTile(R.id.SemWork_lay)).getView(), R.id.semWorkList);
            assertEquals("Linked lists", rowText(work, 0, R.id.task_title_val));
            ListView messages = loaded(shown(openTile(R.id.msg_lay)).getView(), R.id.dataList);
            assertEquals("Registration", rowText(messages, 0, R.id.msg_title_val));
            // Falling back to the cache is not treated as a lost session, so the login stays.
            assertEquals(AHMAD, LoginActivity.sessionName);
        }
    }

    @Test
    public void leavingAScreenWhileItLoadsKeepsTheLogin() {
        // Each AsyncTask's background work waits until runAll, so the news page replaces the list
        // screen before its load ends.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        for (int tile : new int[]{R.id.prog_lay, R.id.planStudy_lay, R.id.SemWork_lay, R.id.msg_lay}) {
            MainActivity screen = openTile(tile);
            NavigationView drawer = (NavigationView) ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).getChildAt(1);
            // The news page replaces the screen before the screen's load runs and ends.
            drawer.getMenu().performIdentifierAction(R.id.news, 0);
            // The first idle commits the replacement, runAll finishes the load, and the second
            // idle delivers its result to the detached fragment.
            shadowOf(Looper.getMainLooper()).idle();
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(screen) instanceof NewsFragment);
            // The saved login survives, so a load that ends after its screen was left does not
            // count as a lost session.
            assertEquals(AHMAD, savedName());
        }
    }

    @Test
    public void screenWithoutOrWithARejectedSessionGoesBackToLogin() {
        saveLogin(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE);
        // A saved login alone, without the static session, makes the screen finish, start login
        // and forget the saved login.
        assertTrue(openScreen(4).isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(savedName());

        // The server answers "2" to a password changed since the login.
        session(AHMAD, "changed", AHMAD_DEVICE, "أحمد صالح");
        openScreen(4);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The rejected session clears both the static session and the saved login.
        assertNull(LoginActivity.sessionName);
        assertNull(savedName());
    }
}
