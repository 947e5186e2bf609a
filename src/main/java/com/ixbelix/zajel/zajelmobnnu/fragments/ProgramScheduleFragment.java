/*
 * Loads the student's class schedule for the current and previous semester and shows it as two
 * expandable groups. onCreateView checks the three static session values in LoginActivity and
 * either returns the user to login or starts ProgramLoadTask. The task probes the data URL with
 * HEAD, then posts the credentials as JSON. It caches any reply of 10 or more characters that
 * parses as JSON in a private file, and falls back to that file when no reply came. onPostExecute
 * turns the JSON into group titles and comma-joined course rows for ProgramAdapter, or clears the
 * stored login when nothing parsed.
 */
package com.ixbelix.zajel.zajelmobnnu.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.ixbelix.zajel.zajelmobnnu.ApiClient;
import com.ixbelix.zajel.zajelmobnnu.LoginActivity;
import com.ixbelix.zajel.zajelmobnnu.MainActivity;
import com.ixbelix.zajel.zajelmobnnu.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramScheduleFragment extends Fragment {

    /**
     * Each successful load adds one row holding the attended-semester title under "AttndSem". A
     * fresh list is made for each new view.
     */
    ArrayList<HashMap<String, String>> summaryList;
    ExpandableListView expandableList;
    List<String> groupTitles;
    /**
     * Keyed by group title text, so each title in groupTitles must match its key here exactly for
     * the adapter to find its rows.
     */
    HashMap<String, List<String>> childItems;
    ProgramAdapter programAdapter;
    private String tag = MainActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Set to true just before the cache is read, so it is true even when that read then fails.
     */
    boolean offline= false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view for this fragment

        View v = inflater.inflate(R.layout.fragment_progtab, container, false);
        summaryList = new ArrayList<>();

        expandableList = (ExpandableListView) v.findViewById(R.id.ProgStudy);

        // Any missing session value counts as logged out, and the stored login is wiped before the
        // user is sent back.
        if ((LoginActivity.sessionName == null) || (LoginActivity.sessionPassword == null) || (LoginActivity.sessionDeviceNo == null)){
            SharedPreferences sharedPref = getActivity().getSharedPreferences("ZajMobNNUShPr01", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("name00");
            editor.remove("pass00");
            editor.remove("devNo00");
            // clear() drops every key in this preferences file, not only the three removed above,
            // and commit() writes the change before returning.
            editor.clear();
            editor.commit();

            LoginActivity.sessionName = null;
            LoginActivity.sessionPassword = null;
            LoginActivity.sessionDeviceNo = null;
            MainActivity.studentName = null;

            Intent acctActivity = new Intent(this.getActivity(), LoginActivity.class);
            // The host activity is not finished here, so the empty view returned below stays
            // behind LoginActivity.
            startActivity(acctActivity);

        }
        else  {
            // onPreExecute runs on the UI thread and shows the progress dialog before
            // doInBackground starts.
            new ProgramLoadTask().execute();
        }

        return v;
    }

    private class ProgramLoadTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            HttpURLConnection urlConn;
            int responseCode = 0;
            try {
                URL url = new URL(LoginActivity.mobStuDataUrl);
                urlConn = (HttpURLConnection) url.openConnection();
                // HEAD fetches only the status. A 200 becomes 1; any other code, or an exception
                // that leaves the initial 0, skips the POST and keeps resp at "999".
                urlConn.setRequestMethod("HEAD");
                responseCode = urlConn.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK){
                    responseCode = 1;
                } else {
                    responseCode = 0;
                }
                urlConn.disconnect();
            } catch (Exception e) {
                System.out.println("SCHEDUAL exception: "+e);
            }
            JSONObject jso = null;
            // "999" marks that no reply came; the offline branch below checks for it.
            String resp = "999";
            if (responseCode != 0) {

                try {
                    // The request body carries the session name, password and device number from
                    // LoginActivity's static fields.
                    JSONObject postParam = new JSONObject();
                    postParam.put("ero", LoginActivity.sessionName);
                    postParam.put("ola", LoginActivity.sessionPassword);
                    postParam.put("ave", "YOUR_API_KEY");
                    postParam.put("ivo", LoginActivity.sessionDeviceNo);

                    ApiClient apiClient = new ApiClient();
                    // The return value replaces "999". After this line, only a null reply or one
                    // of at least 10 characters can still reach the cache fallback; if postJson
                    // throws, resp keeps "999".
                    resp = apiClient.postJson(LoginActivity.mobStuDataUrl, postParam);
                    // Responses shorter than 10 characters are neither cached nor parsed, so a
                    // short error reply keeps the last good cache. A longer one is parsed
                    // first, so a reply that is no JSON throws before it replaces the cache.
                    if (resp != null && resp.length() >= 10) {
                        jso = new JSONObject(resp);
                    }
                    if (resp != null && resp.length() >= 10) {
                        // Mode 0 is MODE_PRIVATE, which overwrites the file. getActivity() is null
                        // once the fragment is detached, and the resulting exception lands in the
                        // catch below, so nothing is cached.
                        FileOutputStream out = getActivity().openFileOutput("zjlnnudata99.txt", 0);
                        OutputStreamWriter outWriter = new OutputStreamWriter(out);
                        outWriter.write(resp);
                        outWriter.flush();
                        outWriter.close();
                    }
                } catch (Exception e) {
                    System.out.println(" SCHEDUAL validate user " + e);
                }
            }

            // Server unreachable, or no readable reply: fall back to the cached response
            if ((jso == null) && (resp != null) && (resp.equals("999") || resp.length() >= 10) && (LoginActivity.sessionName != null) && (LoginActivity.sessionPassword != null) && (LoginActivity.sessionDeviceNo != null)) {
                try {
                    offline = true;
                    // Traced cases: a failed HEAD leaves "999" and the cache is read. A
                    // 5-character reply fails the length test, so jso stays null and onPostExecute
                    // logs the user out. With no cache file, openFileInput throws, the catch
                    // swallows it, and jso stays null.
                    FileInputStream in1 = getActivity().openFileInput("zjlnnudata99.txt");
                    InputStreamReader inReader = new InputStreamReader(in1);
                    BufferedReader in2 = new BufferedReader(inReader);
                    // The leading space and the added line separators are whitespace that
                    // JSONObject skips, so the rebuilt text parses like the reply that was cached.
                    StringBuffer buffer = new StringBuffer(" ");
                    String newLine = System.getProperty("line.separator");
                    String str;
                    while ((str = in2.readLine()) != null) {
                        buffer.append(str + newLine);
                    }
                    in2.close();
                    inReader.close();
                    in1.close();

                    resp = buffer.toString();
                    jso = new JSONObject(resp);

                } catch (Exception e) {
                    System.out.println(e);
                }
            }
            // A null result sends onPostExecute to the logout branch.
            return jso;

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The dialog is dismissed before the detach check because it was shown against the
            // activity in onPreExecute and would otherwise stay up.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The screen was left while it loaded: there is no host to fill or to leave.
            if (getActivity() == null)
                return;

            // The session values are checked again because they are static and may have been
            // cleared while the task ran.
            if ((jsonObject != null) && (LoginActivity.sessionName != null) && (LoginActivity.sessionPassword != null) && (LoginActivity.sessionDeviceNo != null)) {
                try {
                    childItems = new HashMap<String, List<String>>();
                    if (offline){
                        // This notice is built only when the data came from the cache file.
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("Student Portal");
                        alertDialog.setMessage("تصفح غير متصل بالشبكة");
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                    }
                    HashMap<String, String> summary = new HashMap<>();
                    // Each semester label is the fixed Arabic prefix followed by the server's
                    // text.
                    summary.put("AttndSem", "الفصل ال"+jsonObject.getString("AttndSem"));
                    summaryList.add(summary);
                    String oldSemesterTitle = "الفصل ال"+jsonObject.getString("SchOldUser");
                    String newSemesterTitle = "الفصل ال"+jsonObject.getString("SchNewUser");
                    groupTitles = new ArrayList<String>();
                    // The current semester is group 0 and the previous one is group 1, and the
                    // loops below fill them in that order.
                    groupTitles.add(newSemesterTitle);
                    groupTitles.add(oldSemesterTitle);
                    JSONArray stuProgNew = jsonObject.getJSONArray("stuProgNew");
                    List<String> newSchedule = new ArrayList<String>();
                    // Each course becomes a single string of eight fields joined by commas in this
                    // order: code, name, day, time, room, instructor, absence count, absence
                    // status.
                    for (int ij=0; ij<stuProgNew.length() ;ij++) {
                        JSONObject psn = stuProgNew.getJSONObject(ij);
                        String course_no = psn.getString("couCod");
                        String course_name = psn.getString("couName");
                        String day = psn.getString("couDay");
                        // The time field carries its Arabic label and two leading spaces inside
                        // the joined string.
                        String timefrom = "  الوقت : "+psn.getString("froTo");
                        String room = psn.getString("claRom");
                        String instr = psn.getString("instr");
                        String abs = psn.getString("absCnt");
                        String warnstate = psn.getString("absStatus");


                        newSchedule.add(
                                course_no
                                        + "," + course_name
                                        + "," + day
                                        + "," + timefrom
                                        + "," + room
                                        + "," + instr
                                        + "," + abs
                                        + "," + warnstate
                        );

                    }
                    // If the two semester titles are equal, the second put below replaces this
                    // list, and both groups then show the previous semester's courses.
                    childItems.put(groupTitles.get(0), newSchedule);
                    JSONArray stuProgOld = jsonObject.getJSONArray("stuProgOld");
                    List<String> oldSchedule = new ArrayList<String>();
                    for (int ij=0; ij<stuProgOld.length() ;ij++) {
                        JSONObject pso = stuProgOld.getJSONObject(ij);
                        String course_no = pso.getString("couCod");
                        String course_name = pso.getString("couName");
                        String day = pso.getString("couDay");
                        String timefrom = "  الوقت : "+pso.getString("froTo");
                        String room = pso.getString("claRom");
                        String instr = pso.getString("instr");
                        String abs = pso.getString("absCnt");
                        String warnstate = pso.getString("absStatus");

                        oldSchedule.add(
                                course_no
                                        + "," + course_name
                                        + "," + day
                                        + "," + timefrom
                                        + "," + room
                                        + "," + instr
                                        + "," + abs
                                        + "," + warnstate
                        );

                    }

                    childItems.put(groupTitles.get(1), oldSchedule);

                } catch (JSONException e) {
                    Log.e(tag, "Json parsing error: " + e.getMessage());
                }

                programAdapter = new ProgramAdapter(getActivity(), groupTitles, childItems);
                expandableList.setAdapter(programAdapter);
            }
            else {
                // Reached when neither the server nor the cache gave parseable JSON, or when the
                // session vanished. Both cases are handled like a lost login.
                SharedPreferences sharedPref = getActivity().getSharedPreferences("ZajMobNNUShPr01", 0);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove("name00");
                editor.remove("pass00");
                editor.remove("devNo00");
                editor.clear();
                editor.commit();

                LoginActivity.sessionName = null;
                LoginActivity.sessionPassword = null;
                LoginActivity.sessionDeviceNo = null;
                MainActivity.studentName = null;

                Intent acctActivity = new Intent(getActivity(), LoginActivity.class);
                startActivity(acctActivity);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Setting the dialog as non-cancelable blocks the screen until onPostExecute dismisses
            // it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }


    }
}
