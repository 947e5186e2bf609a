/*
 * Hosts the student's service screens in one shared frame under a navigation drawer. onCreate
 * first checks that the login session held in LoginActivity's static fields is complete. If any
 * part is missing, it wipes the saved credentials and sends the user to LoginActivity. Otherwise
 * it reads the integer "position" extra sent by MasterMainActivity to pick the first fragment,
 * fills the drawer header from the session, and wires the drawer menu so each item swaps the
 * fragment in R.id.frame and sets the title. The item listener reads the drawerLayout field, which
 * onCreate assigns further down, before any tap can arrive.
 */
package com.ixbelix.zajel.zajelmobnnu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.ixbelix.zajel.zajelmobnnu.fragments.BorrowedBooksFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.CalendarFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.MarksFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.MessagesFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.NewsFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.ProgramScheduleFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.SemWorkFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.StudyPlanFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate and read by the drawer item listener to close the drawer;
     * it stays null when the session check redirects to login.
     */
    private DrawerLayout drawerLayout;
    private TextView nameText;
    private TextView idText;
    /**
     * Display name shared across activities. PrivatKeyActivity fills it from the "Name" field of
     * the student-data reply, and every sign-out branch in this file and in MasterMainActivity
     * resets it to null. It is concatenated into the header label as is, so a null shows there as
     * the text null.
     */
    public static String studentName;

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is already closed does it fall
        // through to the default handling, which finishes this activity and returns to whatever
        // started it.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before the session check, so both branches run with it set; the
        // redirect branch finishes the activity over it.
        setContentView(R.layout.activity_main);

        // A session counts as valid only when name, password and device number are all non-null;
        // any single null triggers a full sign-out.
        if (LoginActivity.sessionName==null||LoginActivity.sessionPassword==null||LoginActivity.sessionDeviceNo==null) {
            // Empties the credential store that PrivatKeyActivity fills after a confirmed code.
            // clear() drops every key in this preferences file, including the three removed by
            // name, and commit() writes synchronously, so the wipe is on disk before LoginActivity
            // starts.
            SharedPreferences preferences = getSharedPreferences("ZajMobNNUShPr01", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("name00");
            editor.remove("pass00");
            editor.remove("devNo00");
            editor.clear();
            editor.commit();

            // The static session fields are nulled as well, because every screen here decides
            // whether the user is signed in from these fields alone.
            LoginActivity.sessionName = null;
            LoginActivity.sessionPassword = null;
            LoginActivity.sessionDeviceNo = null;

            MainActivity.studentName = null;

            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            // finish removes this screen so that Back from the login screen cannot return to it.
            finish();
        } else {
            // pos stays 0 when the activity starts with no extras, and then no branch below
            // matches, so the frame keeps whatever the layout holds. When extras exist, a
            // "position" value is expected, since it is unboxed straight into an int.
            Bundle bundle = getIntent().getExtras();
            int pos=0;
            if (bundle != null) {
                pos = (Integer) bundle.get("position");
            }
            // Positions as MasterMainActivity sends them: 1 NewsFragment, 2
            // ProgramScheduleFragment, 3 MarksFragment, 4 MessagesFragment, 5 CalendarFragment, 6
            // StudyPlanFragment, 7 BorrowedBooksFragment, 8 SemWorkFragment. For example, an
            // id_offer of 4 on the home screen becomes position 8 and lands on SemWorkFragment.
            // Values outside 1 to 8 match no branch.
            if (pos == 1) {
                setTitle("أخبار الزاجل");
                NewsFragment fragment = new NewsFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace removes any fragment already in R.id.frame. The transaction is not added
                // to the back stack, so Back leaves the activity instead of returning to the
                // previous fragment.
                transaction.replace(R.id.frame, fragment);
                transaction.commit();
            }else

            if (pos ==2) {
                setTitle("البرنامج الدراسي");
                ProgramScheduleFragment fragment = new ProgramScheduleFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.commit();
            }else
            if (pos ==3) {
                setTitle("علامات الطالب");
                MarksFragment fragment = new MarksFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.commit();
            }else
            if (pos ==4) {
                MessagesFragment fragment = new MessagesFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.commit();
                setTitle("الرسائل الهامة");
            }else
            if (pos ==5) {
                setTitle("التقويم الجامعي");
                CalendarFragment fragment = new CalendarFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.commit();
            }else
            if (pos ==6) {
                StudyPlanFragment fragment = new StudyPlanFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.commit();
                setTitle("الخطة الدراسية");
            }else
            if (pos ==7) {
                BorrowedBooksFragment fragment = new BorrowedBooksFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.commit();
                setTitle("الكتب المستعارة");
            }else
            if (pos ==8) {
                SemWorkFragment fragment = new SemWorkFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.commit();
                setTitle("الأعمال الفصلية");
            }


            // The header is child 0 of the navigation view. Its two labels are filled once here
            // and are not refreshed if the session fields change later.
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            View header = navigationView.getHeaderView(0);
            nameText = (TextView) header.findViewById(R.id.name_txt);
            // nameText receives the session name under the student-number label, and idText
            // receives studentName under the student-name label.
            nameText.setText("رقم الطالب : " + LoginActivity.sessionName);
            idText = (TextView) header.findViewById(R.id.id_txt);
            idText.setText("اسم الطالب : " + MainActivity.studentName);

            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // Toggles the checked state of the tapped item, then closes every
                            // drawer before acting on the item.
                            if (menuItem.isChecked())
                                menuItem.setChecked(false);
                            else
                                menuItem.setChecked(true);
                            //Closing drawer on item click
                            drawerLayout.closeDrawers();
                            //Check to see which item was being clicked and perform appropriate action
                            switch (menuItem.getItemId()) {
                                // Each fragment case builds a new fragment, replaces the frame
                                // content without a back stack entry, sets the title and returns
                                // true, so the tap counts as handled. The same fragment classes
                                // and titles are used as in the position branches above.
                                case R.id.book:
                                    setTitle("الكتب المستعارة");
                                    BorrowedBooksFragment borrowedBooksFragment = new BorrowedBooksFragment();
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.frame, borrowedBooksFragment);
                                    transaction.commit();
                                    return true;
                                case R.id.calender:
                                    setTitle("التقويم الجامعي");
                                    CalendarFragment calendar = new CalendarFragment();
                                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                                    transaction2.replace(R.id.frame, calendar);
                                    transaction2.commit();
                                    return true;
                                case R.id.courses:
                                    setTitle("البرنامج الدراسي");
                                    ProgramScheduleFragment programScheduleFragment = new ProgramScheduleFragment();
                                    FragmentTransaction transaction3 = getSupportFragmentManager().beginTransaction();
                                    transaction3.replace(R.id.frame, programScheduleFragment);
                                    transaction3.commit();
                                    return true;
                                // Sign-out is delegated to the Logout activity. This screen is not
                                // finished here and stays in the task beneath it.
                                case R.id.logut:
                                    Intent intent = new Intent(getApplicationContext(), Logout.class);
                                    startActivity(intent);
                                    return true;
                                case R.id.marks:
                                    setTitle("علامات الطالب");
                                    MarksFragment marks = new MarksFragment();
                                    FragmentTransaction transaction4 = getSupportFragmentManager().beginTransaction();
                                    transaction4.replace(R.id.frame, marks);
                                    transaction4.commit();
                                    return true;
                                case R.id.news:
                                    setTitle("أخبار الزاجل");
                                    NewsFragment news = new NewsFragment();
                                    FragmentTransaction transaction5 = getSupportFragmentManager().beginTransaction();
                                    transaction5.replace(R.id.frame, news);
                                    transaction5.commit();
                                    return true;
                                case R.id.planSty:
                                    setTitle("الخطة الدراسية");
                                    StudyPlanFragment studyPlanFragment = new StudyPlanFragment();
                                    FragmentTransaction transaction7 = getSupportFragmentManager().beginTransaction();
                                    transaction7.replace(R.id.frame, studyPlanFragment);
                                    transaction7.commit();
                                    return true;
                                case R.id.semWork:
                                    setTitle("الأعمال الفصلية");
                                    SemWorkFragment semWorkFragment = new SemWorkFragment();
                                    FragmentTransaction transaction8 = getSupportFragmentManager().beginTransaction();
                                    transaction8.replace(R.id.frame, semWorkFragment);
                                    transaction8.commit();
                                    return true;
                                case R.id.message:
                                    MessagesFragment messages = new MessagesFragment();
                                    FragmentTransaction transaction6 = getSupportFragmentManager().beginTransaction();
                                    transaction6.replace(R.id.frame, messages);
                                    transaction6.commit();
                                    setTitle("الرسائل الهامة");
                                    return true;
                                // Opens the tile screen again by starting MasterMainActivity from
                                // the application context.
                                case R.id.mainscreen:
                                    Intent intent2 = new Intent(getApplicationContext(), MasterMainActivity.class);
                                    startActivity(intent2);
                                    return true;
                                // An item id with no case still returns true after a short toast,
                                // so the tap is consumed either way.
                                default:
                                    Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                                    return true;
                            }
                        }


                    });


            // The toolbar becomes the action bar before the toggle is built, because the toggle is
            // bound to this toolbar to draw its drawer icon.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            // Both overrides only call through to the parent; the toggle itself keeps the toolbar
            // icon in step with the drawer's open state.
            androidx.appcompat.app.ActionBarDrawerToggle actionBarDrawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                }
            };
            // setDrawerListener registers the toggle as the drawer's listener, so the icon follows
            // the drawer as it slides.
            drawerLayout.setDrawerListener(actionBarDrawerToggle);

            // syncState aligns the icon with the drawer's current state once the toggle is
            // registered.
            actionBarDrawerToggle.syncState();

        }
    }

        /**
         * Inflates R.menu.main into the action bar; returning true lets the menu be shown.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
            return true;
        }

        /**
         * No item is handled here, so every selection goes to the default handling.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle action bar item clicks here.

            return super.onOptionsItemSelected(item);
        }

}
