package com.ixbelix.zajel.zajelmobnnu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.e;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.o;

import com.google.android.material.navigation.NavigationView;
import com.ixbelix.zajel.zajelmobnnu.fragments.BorrowedBooksFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.CalendarFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.MarksFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.MessagesFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.NewsFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.ProgramScheduleFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.SemWorkFragment;
import com.ixbelix.zajel.zajelmobnnu.fragments.StudyPlanFragment;

public class MainActivity extends e {

    private DrawerLayout drawerLayout;
    private TextView nameText;
    private TextView idText;
    public static String studentName;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.C(GravityCompat.START)) {
            drawer.d(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (LoginActivity.sessionName==null||LoginActivity.sessionPassword==null||LoginActivity.sessionDeviceNo==null) {
            SharedPreferences preferences = getSharedPreferences("ZajMobNNUShPr01", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("name00");
            editor.remove("pass00");
            editor.remove("devNo00");
            editor.clear();
            editor.commit();

            LoginActivity.sessionName = null;
            LoginActivity.sessionPassword = null;
            LoginActivity.sessionDeviceNo = null;

            MainActivity.studentName = null;

            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        } else {
            Bundle bundle = getIntent().getExtras();
            int pos=0;
            if (bundle != null) {
                pos = (Integer) bundle.get("position");
            }
            if (pos == 1) {
                setTitle("أخبار الزاجل");
                NewsFragment fragment = new NewsFragment();
                o transaction = p().a();
                transaction.m(R.id.frame, (Fragment) fragment);
                transaction.f();
            }else

            if (pos ==2) {
                setTitle("البرنامج الدراسي");
                ProgramScheduleFragment fragment = new ProgramScheduleFragment();
                o transaction = p().a();
                transaction.m(R.id.frame, (Fragment) fragment);
                transaction.f();
            }else
            if (pos ==3) {
                setTitle("علامات الطالب");
                MarksFragment fragment = new MarksFragment();
                o transaction = p().a();
                transaction.m(R.id.frame, (Fragment) fragment);
                transaction.f();
            }else
            if (pos ==4) {
                MessagesFragment fragment = new MessagesFragment();
                o transaction = p().a();
                transaction.m(R.id.frame, (Fragment) fragment);
                transaction.f();
                setTitle("الرسائل الهامة");
            }else
            if (pos ==5) {
                setTitle("التقويم الجامعي");
                CalendarFragment fragment = new CalendarFragment();
                o transaction = p().a();
                transaction.m(R.id.frame, (Fragment) fragment);
                transaction.f();
            }else
            if (pos ==6) {
                StudyPlanFragment fragment = new StudyPlanFragment();
                o transaction = p().a();
                transaction.m(R.id.frame, (Fragment) fragment);
                transaction.f();
                setTitle("الخطة الدراسية");
            }else
            if (pos ==7) {
                BorrowedBooksFragment fragment = new BorrowedBooksFragment();
                o transaction = p().a();
                transaction.m(R.id.frame, (Fragment) fragment);
                transaction.f();
                setTitle("الكتب المستعارة");
            }else
            if (pos ==8) {
                SemWorkFragment fragment = new SemWorkFragment();
                o transaction = p().a();
                transaction.m(R.id.frame, (Fragment) fragment);
                transaction.f();
                setTitle("الأعمال الفصلية");
            }


            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            View header = navigationView.c(0);
            nameText = (TextView) header.findViewById(R.id.name_txt);
            nameText.setText("رقم الطالب : " + LoginActivity.sessionName);
            idText = (TextView) header.findViewById(R.id.id_txt);
            idText.setText("اسم الطالب : " + MainActivity.studentName);

            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.b_2() {
                        @Override
                        public boolean a(MenuItem menuItem) {
                            if (menuItem.isChecked())
                                menuItem.setChecked(false);
                            else
                                menuItem.setChecked(true);
                            //Closing drawer on item click
                            drawerLayout.h();
                            //Check to see which item was being clicked and perform appropriate action
                            switch (menuItem.getItemId()) {
                                case R.id.book:
                                    setTitle("الكتب المستعارة");
                                    BorrowedBooksFragment borrowedBooksFragment = new BorrowedBooksFragment();
                                    o transaction = p().a();
                                    transaction.m(R.id.frame, (Fragment) borrowedBooksFragment);
                                    transaction.f();
                                    return true;
                                case R.id.calender:
                                    setTitle("التقويم الجامعي");
                                    CalendarFragment calendar = new CalendarFragment();
                                    o transaction2 = p().a();
                                    transaction2.m(R.id.frame, (Fragment) calendar);
                                    transaction2.f();
                                    return true;
                                case R.id.courses:
                                    setTitle("البرنامج الدراسي");
                                    ProgramScheduleFragment queue = new ProgramScheduleFragment();
                                    o transaction3= p().a();
                                    transaction3.m(R.id.frame, (Fragment) queue);
                                    transaction3.f();
                                    return true;
                                case R.id.logut:
                                    Intent intent = new Intent(getApplicationContext(), Logout.class);
                                    startActivity(intent);
                                    return true;
                                case R.id.marks:
                                    setTitle("علامات الطالب");
                                    MarksFragment marks = new MarksFragment();
                                    o transaction4 = p().a();
                                    transaction4.m(R.id.frame, (Fragment) marks);
                                    transaction4.f();
                                    return true;
                                case R.id.news:
                                    setTitle("أخبار الزاجل");
                                    NewsFragment news = new NewsFragment();
                                    o transaction5 = p().a();
                                    transaction5.m(R.id.frame, (Fragment) news);
                                    transaction5.f();
                                    return true;
                                case R.id.planSty:
                                    setTitle("الخطة الدراسية");
                                    StudyPlanFragment studyPlanFragment = new StudyPlanFragment();
                                    o transaction7 = p().a();
                                    transaction7.m(R.id.frame, (Fragment) studyPlanFragment);
                                    transaction7.f();
                                    return true;
                                case R.id.semWork:
                                    setTitle("الأعمال الفصلية");
                                    SemWorkFragment semWorkFragment = new SemWorkFragment();
                                    o transaction8 = p().a();
                                    transaction8.m(R.id.frame, (Fragment) semWorkFragment);
                                    transaction8.f();
                                    return true;
                                case R.id.message:
                                    MessagesFragment messages = new MessagesFragment();
                                    o transaction6 = p().a();
                                    transaction6.m(R.id.frame, (Fragment) messages);
                                    transaction6.f();
                                    setTitle("الرسائل الهامة");
                                    return true;
                                case R.id.mainscreen:
                                    Intent intent2 = new Intent(getApplicationContext(), MasterMainActivity.class);
                                    startActivity(intent2);
                                    return true;
                                default:
                                    Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                                    return true;
                            }
                        }


                    });


            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            F(toolbar);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            androidx.appcompat.app.b_2 actionBarDrawerToggle = new androidx.appcompat.app.b_2(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                @Override
                public void b(View drawerView) {
                    super.b(drawerView);

                }

                @Override
                public void d(View drawerView) {
                    super.d(drawerView);

                }
            };
            drawerLayout.setDrawerListener(actionBarDrawerToggle);

            actionBarDrawerToggle.i();

        }
    }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle action bar item clicks here.
            int id = item.getItemId();

            return super.onOptionsItemSelected(item);
        }

}
