/*
 * Loads the student's study plan and shows a one-row summary header above an expandable list of
 * curriculum groups and their courses. onCreateView sends the user to LoginActivity when a session
 * value is missing; otherwise it starts StudyPlanLoadTask. The task probes the data URL with HEAD,
 * posts the credentials, and caches a reply that parses as JSON. The cache file has the same name
 * and URL that the schedule screen uses, so whichever screen loaded last owns the cached reply.
 * onPostExecute files detail rows under their curriculum heading by matching hdCod, or clears the
 * stored login when nothing parsed.
 */
package com.ixbelix.zajel.zajelmobnnu.fragments;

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
import android.widget.ListView;
import android.widget.SimpleAdapter;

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

public class StudyPlanFragment extends Fragment {
    /**
     * Holds a single header row whose five keys are bound to views by the SimpleAdapter in
     * onPostExecute.
     */
    ArrayList<HashMap<String, String>> summaryList;
    ExpandableListView expandableList;
    List<String> groupTitles;
    HashMap<String, List<String>> childItems;
    com.ixbelix.zajel.zajelmobnnu.fragments.StudyPlanAdapter studyAdapter;
    private String tag = MainActivity.class.getSimpleName();
    private ListView listView;
    boolean offline = false;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_planstudy,container, false);

        expandableList = (ExpandableListView) v.findViewById(R.id.PlanStudy);
        summaryList = new ArrayList<>();
        listView = (ListView) v.findViewById(R.id.iconlist);

        // Any missing session value counts as logged out, and the stored login is wiped before the
        // user is sent back.
        if (LoginActivity.sessionName == null || LoginActivity.sessionPassword == null || LoginActivity.sessionDeviceNo == null ){
            SharedPreferences sharedPref = getActivity().getSharedPreferences("ZajMobNNUShPr01", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("name00");
            editor.remove("pass00");
            editor.remove("devNo00");
            // clear() drops every key in this preferences file, so the three removals above are
            // covered by it as well.
            editor.clear();
            editor.commit();

            LoginActivity.sessionName = null;
            LoginActivity.sessionPassword = null;
            LoginActivity.sessionDeviceNo = null;
            MainActivity.studentName = null;

            Intent acctActivity = new Intent(this.getActivity(), LoginActivity.class);
            startActivity(acctActivity);

        }
        else  {
            // onPreExecute shows the blocking progress dialog on the UI thread before the
            // background request starts.
            new StudyPlanLoadTask().execute();
        }

        return v;
    }

    private class StudyPlanLoadTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            HttpURLConnection urlConn;
            int responseCode = 0;
            try {
                URL url = new URL(LoginActivity.mobStuDataUrl);
                urlConn = (HttpURLConnection) url.openConnection();
                // A 200 becomes 1. Any other status, or an exception that leaves 0, skips the POST
                // and keeps resp at "999" so the cache is used.
                urlConn.setRequestMethod("HEAD");
                responseCode = urlConn.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK){
                    responseCode = 1;
                } else {
                    responseCode = 0;
                }
                urlConn.disconnect();
            } catch (Exception e) {
                System.out.println("FIANAL MARK exception: "+e);
            }
            JSONObject jso = null;
            // "999" marks that no reply came; the offline branch below checks for it.
            String resp = "999";
            if (responseCode != 0) {

                try {
                    // The body is the same as the schedule screen's request, with the session
                    // name, password and device number from LoginActivity.
                    JSONObject postParam = new JSONObject();
                    postParam.put("ero", LoginActivity.sessionName);
                    postParam.put("ola", LoginActivity.sessionPassword);
                    postParam.put("ave", "YOUR_API_KEY");
                    postParam.put("ivo", LoginActivity.sessionDeviceNo);

                    ApiClient apiClient = new ApiClient();
                    resp = apiClient.postJson(LoginActivity.mobStuDataUrl, postParam);
                    // Responses shorter than 10 characters are neither cached nor parsed, so a
                    // short error reply never overwrites the last good cache. A longer one is parsed
                    // first, so a reply that is no JSON throws before it replaces the cache.
                    if (resp != null && resp.length() >= 10) {
                        jso = new JSONObject(resp);
                    }
                    if (resp != null && resp.length() >= 10) {
                        // Mode 0 is MODE_PRIVATE and overwrites the file. A detached fragment
                        // returns null from getActivity(), and the resulting exception is caught
                        // below, so nothing is written.
                        FileOutputStream out = getActivity().openFileOutput("zjlnnudata99.txt", 0);
                        OutputStreamWriter outWriter = new OutputStreamWriter(out);
                        outWriter.write(resp);
                        outWriter.flush();
                        outWriter.close();
                    }
                } catch (Exception e) {
                    System.out.println(" ABSENCE validate user " + e);
                }
            }
            // Server unreachable, or no readable reply: fall back to the cached response
            if ((jso == null) && (resp != null) && (resp.equals("999") || resp.length() >= 10) && (LoginActivity.sessionName != null) && (LoginActivity.sessionPassword != null) && (LoginActivity.sessionDeviceNo != null)) {
                try {
                    offline = true;
                    // With no cache file, openFileInput throws and jso stays null, which leads
                    // onPostExecute to log the user out. A short non-"999" reply never reaches
                    // this branch.
                    FileInputStream in1 = getActivity().openFileInput("zjlnnudata99.txt");
                    InputStreamReader inReader = new InputStreamReader(in1);
                    BufferedReader in2 = new BufferedReader(inReader);
                    // The leading space and line separators are whitespace that JSONObject skips
                    // when it parses.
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
            return jso;

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // The dialog is dismissed before the detach check so it never outlives the load.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The screen was left while it loaded: there is no host to fill or to leave.
            if (getActivity() == null)
                return;

            // The session is checked again because the static values may have been cleared while
            // the task ran.
            if ((jsonObject != null) && (LoginActivity.sessionName != null) && (LoginActivity.sessionPassword != null) && (LoginActivity.sessionDeviceNo != null)) {
                try {
                    childItems = new HashMap<String, List<String>>();
                    HashMap<String, String> summary = new HashMap<>();
                    // The summary row holds the header fields under the response's own keys.
                    for (String key : new String[]{"Avrg", "StudFaculty", "studMajor", "StudiedHou", "SuccHou"})
                        summary.put(key, jsonObject.getString(key));
                    // Summary values are read with getString, which also accepts numbers and
                    // returns their text form.
                    summaryList.add(summary);
                    JSONArray stuCurriculum = jsonObject.getJSONArray("stuCurricula");
                    List<String> headCodes = new ArrayList<String>();
                    groupTitles = new ArrayList<String>();
                    // headCodes and groupTitles are filled in step, so index i in both refers to
                    // the same curriculum heading.
                    for (int ij=0; ij<stuCurriculum.length() ;ij++)
                    {
                        JSONObject schd = stuCurriculum.getJSONObject(ij);
                        headCodes.add(schd.getString("hdCod"));
                        groupTitles.add(schd.getString("hdDes"));
                    }
                    System.out.println(groupTitles);
                    System.out.println(headCodes);
                    JSONArray stuCurriculumDet = jsonObject.getJSONArray("stuCurriculaDet");
                    // An empty stuCurricula array makes this getString(0) throw. The catch then
                    // skips the detail loop, leaving groupTitles empty.
                    String firstGroup = stuCurriculum.getString(0);
                    // Each group scans every detail row and keeps those whose hdCod equals its
                    // own. For example, a heading with code A at index 0 collects every A row.
                    // Rows with a code that matches no heading appear in no group, and a heading
                    // with no rows gets an empty list.
                    for (int ij=0; ij<stuCurriculum.length() ;ij++)
                    {
                        List<String> groupCourses = new ArrayList<String>();
                        for (int j=0; j<stuCurriculumDet.length() ;j++) {
                            JSONObject schd2 = stuCurriculumDet.getJSONObject(j);
                            if (schd2.getString("hdCod").equals(headCodes.get(ij))) {
                                String course_name = schd2.getString("couNam");
                                String course_no = schd2.getString("couCod");
                                String final_mark = schd2.getString("couScore");
                                String courseState = schd2.getString("couSta");

                                // The joined row order is state, code, name, mark, and
                                // StudyPlanAdapter receives the rows in this form.
                                groupCourses.add(
                                      courseState
                                              + "," + course_no
                                              + "," + course_name
                                             + "," + final_mark
                                );
                            }
                        }
                        // Two headings with the same description share one key, so the later
                        // heading's courses replace the earlier ones.
                        childItems.put(groupTitles.get(ij), groupCourses);

                    }

                } catch (JSONException e) {
                    // Parsing stops at the first missing key, but the adapters below are still
                    // built from whatever was filled before the error.
                    Log.e(tag, "Json parsing error: " + e.getMessage());
                }

                // The keys map by position onto the header views: Avrg to Avg, StudFaculty to col,
                // studMajor to dep, StudiedHou to creidtHR_value and SuccHou to succHR_value.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), summaryList,
                        R.layout.plan_header, new String[]{"Avrg", "StudFaculty", "studMajor","StudiedHou","SuccHou"},
                        new int[]{R.id.Avg, R.id.col, R.id.dep,R.id.creidtHR_value,R.id.succHR_value});
                listView.setAdapter(adapter);
                studyAdapter = new com.ixbelix.zajel.zajelmobnnu.fragments.StudyPlanAdapter(getActivity(), groupTitles, childItems);
                expandableList.setAdapter(studyAdapter);
            }
            else {
                // Reached when neither the server nor the cache gave parseable JSON, or when the
                // session vanished. Both cases are treated as a lost login.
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
            // This dialog is shown on the UI thread and cannot be cancelled, so input is blocked
            // until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }


    }
}
