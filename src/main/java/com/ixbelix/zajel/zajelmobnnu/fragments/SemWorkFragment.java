/*
 * Lists the student's semester-work tasks from a JSON reply of the student-data service.
 * onCreateView checks the static session in LoginActivity and either starts SemWorkTask or clears
 * preferences and the session and opens login. The task shows a progress dialog, probes the
 * service with HEAD, posts the credentials, caches a long enough reply in a private file and falls
 * back to that file when no record came. onPostExecute turns the SemWork array into rows for a
 * SimpleAdapter, adds a placeholder row when there are none, and sends the user to login when no
 * record is available.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SemWorkFragment extends Fragment {

    // Log tag
    private String tag = MainActivity.class.getSimpleName();

    /**
     * Created by the task before its background work and dismissed once the result arrives.
     */
    private ProgressDialog progressDialog;
    private ListView listView;
    /**
     * Rows for the adapter, filled on the UI thread in onPostExecute.
     */
    ArrayList<HashMap<String, String>>  items;
    /**
     * Set once the task takes the cached-file path.
     */
    boolean offline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_sems_work, container, false);

        // A new list per view, so rows from an earlier view are not shown again.
        items = new ArrayList<HashMap<String, String>>();
        // Find listview
        listView = (ListView) root.findViewById(R.id.semWorkList);

        // The task is started only when all three session fields are set; any null one takes the
        // logout path below.
        if (LoginActivity.sessionName!=null && LoginActivity.sessionPassword!=null && LoginActivity.sessionDeviceNo!=null ) {
            // Call async task to get json
            new SemWorkTask().execute();

        }
        else {

            //Clear AppPreferences
            SharedPreferences pref = getActivity().getSharedPreferences("ZajMobNNUShPr01", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("name00");
            editor.remove("pass00");
            editor.remove("devNo00");
            editor.clear();
            editor.commit();

            //user is not logged in, reset session and return to login
            LoginActivity.sessionName = null;
            LoginActivity.sessionPassword = null;
            LoginActivity.sessionDeviceNo = null;
            MainActivity.studentName = null;

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);

        }

        return root;

    }


    /**
     * Async task class to load the semester work, falling back to the cached copy when offline
     * */

    private class SemWorkTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {

            // ok becomes 1 only when the HEAD probe answers HTTP 200; any other status or an
            // exception leaves it 0, and the post is skipped.
            int ok=0;
            // "999" stands for "no reply obtained"; the cache fallback below checks for it.
            String chkLiveservice="999";
            JSONObject dataJSON = null;

            try {
                URL url = new URL(LoginActivity.mobStuDataUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // HEAD asks for the status line and headers only, so reachability is tested
                // without downloading a body.
                connection.setRequestMethod("HEAD");

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ok = 1;

                } else {
                    ok = 0;
                }
                connection.disconnect();
            } catch (Exception e) {
                System.out.println("FIANAL MARK exception: " + e);
            }

            if (ok != 0) {
                try {

                    // The request carries the session name, password, a fixed value and the device
                    // number under these keys.
                    JSONObject jrequest = new JSONObject();
                    jrequest.put("ero", LoginActivity.sessionName);
                    jrequest.put("ola", LoginActivity.sessionPassword);
                    jrequest.put("ave", "API_SECRET_PLACEHOLDER");
                    jrequest.put("ivo", LoginActivity.sessionDeviceNo);

                    ApiClient client = new ApiClient();
                    // A null reply fails both checks below and the cache condition too, so the
                    // task returns null and onPostExecute sends the user to login.
                    chkLiveservice = client.postJson(LoginActivity.mobStuDataUrl,jrequest);

                    // The reply is parsed before it is cached. A non-JSON reply of 10 or more
                    // characters throws here and leaves the last good cache.
                    if (chkLiveservice != null && chkLiveservice.length()>=10) {
                        // the record from the json string
                        dataJSON =new JSONObject(chkLiveservice);
                    }

                    // cache the response for offline use
                    if(chkLiveservice != null && chkLiveservice.length()>=10) {
                        // openFileOutput with MODE_PRIVATE replaces the file's contents, so the
                        // cache always holds the most recent long reply only.
                        FileOutputStream fOut = getActivity().openFileOutput("zjlnnudata99.txt", getActivity().MODE_PRIVATE);
                        OutputStreamWriter osw = new OutputStreamWriter(fOut);
                        osw.write(chkLiveservice);
                        osw.flush();
                        osw.close();
                    }

                } catch (Exception e) {

                    // A failure in the post, the parse or the file write is only printed; dataJSON
                    // and chkLiveservice keep the values they had reached, and these decide the
                    // fallback below.
                    System.out.println(" ABSENCE validate user " + e);
                }


            } else {
                // Sets "999" again when the probe failed, so that the fallback below reads the
                // cache.
                chkLiveservice = "999";
            }

            // The cache is used when no record came: the probe or the post failed ("999" is
            // unchanged), or a reply of 10 or more characters was no JSON. A short reply is the
            // server's refusal; null is then returned and onPostExecute sends the user to login.
            if (dataJSON == null && chkLiveservice!=null && (chkLiveservice.equals("999") || chkLiveservice.length()>=10) && LoginActivity.sessionName != null && LoginActivity.sessionPassword != null && LoginActivity.sessionDeviceNo != null)
            {
                //when no network, load from file

                //do offline scenario
                try {

                    offline = true;

                    FileInputStream fin = getActivity().openFileInput("zjlnnudata99.txt");
                    InputStreamReader isr = new InputStreamReader(fin);
                    BufferedReader bf = new BufferedReader(isr);
                    // The buffer starts with a space and gets a line separator after each line;
                    // JSON parsing skips this whitespace, so the text parses like the saved reply.
                    StringBuffer buffer = new StringBuffer(" ");
                    String l = System.getProperty("line.separator");
                    String line;
                    while ((line = bf.readLine()) != null)
                        buffer.append(line + l);
                    bf.close();
                    isr.close();
                    fin.close();
                    String output = buffer.toString();

                    // If the file is missing or does not parse, the exception is printed and null
                    // is returned, which onPostExecute treats as logged out.
                    dataJSON =new JSONObject(output);
                }
                catch(Exception ex)
                {
                    System.out.println(ex);
                }
            }

            return dataJSON;


        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Parsing and the adapter work run here on the UI thread, after doInBackground has
            // returned.
            super.onPostExecute(result);

            // Dismiss the progress dialog
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The screen was left while it loaded: there is no host to fill or to leave.
            if (getActivity() == null)
                return;

            // The static session is checked again here, as the fields can change between the start
            // of the task and its result.
            if(result!=null && LoginActivity.sessionName != null && LoginActivity.sessionPassword != null && LoginActivity.sessionDeviceNo != null ) {
                try {
                    // A missing SemWork array or a missing field in any task ends parsing at that
                    // point; rows added before it stay and are shown.
                    JSONArray feedArray = result.getJSONArray("SemWork");

                    for(int i = 0; i < feedArray.length(); i++) {

                        JSONObject task = feedArray.getJSONObject(i);

                        // Section and course code are joined with a slash: section "2" and code
                        // "CS101" give "2/CS101".
                        String couNum = task.getString("secNum") + "/" + task.getString("couCod");

                        String couNam = task.getString("couNam");
                        String taskType = task.getString("tskDes");
                        String taskstitle = task.getString("tskTit");
                        String tasksTxt = task.getString("tskTxt");
                        String taskDatm = task.getString("tskDat");

                        HashMap<String, String> data = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        data.put("cou_num", couNum);
                        data.put("cou_nam", couNam);
                        data.put("task_type", taskType);
                        data.put("task_title", taskstitle);
                        data.put("task_text", tasksTxt);
                        data.put("task_date", taskDatm);

                        // adding task to list
                        items.add(data);

                    }
                } catch (JSONException e) {
                    Log.e(tag, "Json parsing error: " + e.getMessage());
                }




                SimpleAdapter adapter = null;
                // The placeholder goes into the same list, so the adapter shows one row with the
                // message bound to MarkYear in the year-cell layout.
                if (items.size() == 0) {//no semester work, show a placeholder message

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("EmptySemWork", "لا يوجد أعمال فصلية");
                    items.add(data);

                    // Keys used in Hashmap
                    String[] from = {"EmptySemWork"};

                    // Ids of views in listview_layout
                    int[] to = {R.id.MarkYear};

                    adapter = new SimpleAdapter(getActivity(), items, R.layout.stu_year_cell, from, to);
                } else {


                    // Keys used in Hashmap
                    String[] from = {"cou_num", "cou_nam", "task_type", "task_title", "task_text", "task_date"};

                    // Ids of views in listview_layout
                    int[] to = {R.id.cou_num_val, R.id.cou_nam_val, R.id.task_type_val, R.id.task_title_val, R.id.task_text_val, R.id.task_dat_val};

                    // from and to are matched by position, so each key's value lands in the view
                    // at the same index.
                    adapter = new SimpleAdapter(getActivity(), items, R.layout.sems_work_item, from, to);
                }
                // Setting the adapter to the listView
                listView.setAdapter(adapter);



            }
            else{
                //go to login

                //Clear AppPreferences
                SharedPreferences pref = getActivity().getSharedPreferences("ZajMobNNUShPr01", 0);
                // Reached when no record was obtained or the session was cleared meanwhile; this
                // runs the same clearing and login steps as onCreateView.
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("name00");
                editor.remove("pass00");
                editor.remove("devNo00");
                editor.clear();
                editor.commit();

                //reset session and return to login
                LoginActivity.sessionName = null;
                LoginActivity.sessionPassword = null;
                LoginActivity.sessionDeviceNo = null;
                MainActivity.studentName =null;

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            // The dialog can't be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

}
