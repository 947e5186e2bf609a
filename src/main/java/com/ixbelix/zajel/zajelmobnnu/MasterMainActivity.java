/*
 * Home screen of tiles, each of which opens MainActivity with a "position" extra, plus one tile
 * for signing out. Like MainActivity, it first requires all three static session fields in
 * LoginActivity; if one is null, it wipes the stored credentials and starts LoginActivity. When an
 * "id_offer" string extra is present, it is turned into a position and MainActivity is started at
 * once, before this screen's layout is built. The tile screen then sits underneath MainActivity in
 * the task.
 */
package com.ixbelix.zajel.zajelmobnnu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class MasterMainActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen stays
        // alive and the activities beneath it in the task are left as they are.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same completeness check as in MainActivity: a single null among name, password and
        // device number counts as signed out.
        if (LoginActivity.sessionName == null || LoginActivity.sessionPassword == null || LoginActivity.sessionDeviceNo == null) {

            // commit() writes the wipe synchronously, and then every session field and the student
            // name are nulled before the login screen starts.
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

            startActivity(new Intent(MasterMainActivity.this, LoginActivity.class));
        } else {
            // The extra is removed from the intent once it is read, so later reads of getIntent()
            // on this instance see no id_offer.
            String id_offer = getIntent().getStringExtra("id_offer");
            getIntent().removeExtra("id_offer");
            // idOffer stays -1 when the extra is absent. A present value must be a decimal integer
            // string, since parseInt throws on anything else.
            int idOffer = -1;
            if (id_offer != null)
                idOffer = Integer.parseInt(id_offer);
            // Mapping from id_offer to MainActivity extras: 0 gives position 2, 1 gives position 3
            // with tab 0, 2 gives position 3 with tab 1, 3 gives position 4, and 4 gives position
            // 8. For example, "2" parses to 2 and opens MarksFragment with tab 1 in the extras.
            // Values above 4 start nothing.
            if (idOffer > -1) {
                Intent intent;
                if (idOffer == 1) {
                    intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 3);
                    intent.putExtra("tab", 0);
                    startActivity(intent);
                }else if (idOffer == 0) {
                    intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 2);
                    startActivity(intent);
                }else if (idOffer == 2) {
                    intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 3);
                    intent.putExtra("tab", 1);
                    startActivity(intent);
                }else if (idOffer == 3) {
                    intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 4);
                    startActivity(intent);
                }else if (idOffer == 4) {
                    intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 8);
                    startActivity(intent);
                }
            }

            // The layout is set only after the possible jump to MainActivity, so the tiles are in
            // place when the user comes back to this screen.
            setContentView(R.layout.activity_master_main);

            // Each tile starts a new MainActivity whose position picks the fragment; the numbers
            // must match the position branches in MainActivity.onCreate.
            LinearLayout newsButton = (LinearLayout) findViewById(R.id.news_lay);
            newsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 1);
                    startActivity(intent);
                }
            });

            LinearLayout progButton = (LinearLayout) findViewById(R.id.prog_lay);
            progButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 2);
                    intent.putExtra("tab", 0);
                    startActivity(intent);
                }
            });

            // The two tiles at position 3 open the same screen and differ only in their tab extra,
            // 0 here and 1 on the next tile.
            LinearLayout dailyMarksButton = (LinearLayout) findViewById(R.id.daily_lay);
            dailyMarksButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 3);
                    intent.putExtra("tab", 0);
                    startActivity(intent);
                }
            });

            LinearLayout finalMarksButton = (LinearLayout) findViewById(R.id.fnl_lay);
            finalMarksButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 3);
                    intent.putExtra("tab", 1);
                    startActivity(intent);
                }
            });

            LinearLayout msgButton = (LinearLayout) findViewById(R.id.msg_lay);
            msgButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 4);
                    startActivity(intent);
                }
            });

            LinearLayout calenderButton = (LinearLayout) findViewById(R.id.calender_lay);
            calenderButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 5);
                    startActivity(intent);
                }
            });

            LinearLayout planStudyButton = (LinearLayout) findViewById(R.id.planStudy_lay);
            planStudyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 6);
                    startActivity(intent);
                }
            });

            LinearLayout bookButton = (LinearLayout) findViewById(R.id.book_lay);
            bookButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 7);
                    startActivity(intent);
                }
            });

            LinearLayout semWorkButton = (LinearLayout) findViewById(R.id.SemWork_lay);
            semWorkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MasterMainActivity.this, MainActivity.class);
                    intent.putExtra("position", 8);
                    startActivity(intent);
                }
            });

            // Sign-out is delegated to the Logout activity, and this screen stays in place beneath
            // it.
            LinearLayout logOutButton = (LinearLayout) findViewById(R.id.logOut_lay);
            logOutButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MasterMainActivity.this, Logout.class);
                    startActivity(intent);
                }
            });
        }
    }

}
