/*
 * Fills a ListView from one array of the signed-in student's record, loaded by ListLoadTask off
 * the main thread. onCreateView checks the three static session fields on LoginActivity and either
 * starts the task or clears everything and opens the login screen. In the background the task
 * probes the data URL with HEAD and posts the session only on a 200. It writes a parsed reply to a
 * private file that every list screen shares. When the server cannot be used it reads that file
 * instead and sets offline. onPostExecute turns each entry into a map over the subclass's keys and
 * hands the rows to a SimpleAdapter.
 */
package com.ixbelix.zajel.zajelmobnnu.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * A list screen filled from one array of the student's record, as SemWorkFragment fills its own:
 * the session guard, the HEAD probe, the post, the cached response when the server is
 * unreachable, and one placeholder row when the array is empty.
 */
public abstract class StudentListFragment extends Fragment {

    /**
     * Used only as the log tag for JSON parse errors, so these messages appear under
     * MainActivity's simple name.
     */
    private String tag = MainActivity.class.getSimpleName();

    // The record's array, the keys of its entries, the row layout with a view for each key, and
    // the placeholder text for an empty array.
    private final String arrayName;
    /**
     * Each key is read as a field of every entry and then used as a SimpleAdapter "from" name, so
     * itemViews must give the target view for each key at the same index.
     */
    private final String[] keys;
    private final int itemLayout;
    private final int[] itemViews;
    private final String emptyText;

    private ProgressDialog progressDialog;
    private ListView listView;
    /**
     * Recreated in every onCreateView, and filled only by onPostExecute.
     */
    ArrayList<HashMap<String, String>> items;
    /**
     * Set on the background thread just before the cache is read, and checked in onPostExecute to
     * show the offline notice; nothing here sets it back to false.
     */
    boolean offline;

    StudentListFragment(String arrayName, String[] keys, int itemLayout, int[] itemViews, String emptyText) {
        this.arrayName = arrayName;
        this.keys = keys;
        this.itemLayout = itemLayout;
        this.itemViews = itemViews;
        this.emptyText = emptyText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        items = new ArrayList<HashMap<String, String>>();
        listView = root.findViewById(R.id.dataList);

        // The password or device number missing on its own also counts as no session.
        if (LoginActivity.sessionName != null && LoginActivity.sessionPassword != null && LoginActivity.sessionDeviceNo != null) {
            new ListLoadTask().execute();
        } else {
            // The inflated root is still returned, so the fragment gets a view even while the
            // login screen starts.
            backToLogin();
        }
        return root;
    }

    // Clears the saved login and the session, then opens the login screen.
    private void backToLogin() {
        // clear removes every key in this preference file. commit writes before returning, so the
        // emptied file is stored before the login screen is started.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        // These are static, so after this every later list screen also fails its session check in
        // onCreateView.
        LoginActivity.sessionName = null;
        LoginActivity.sessionPassword = null;
        LoginActivity.sessionDeviceNo = null;
        MainActivity.studentName = null;

        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * The parameter and progress types go unused. A null result means neither a live reply nor a
     * readable cache was available.
     */
    private class ListLoadTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it while loading. Only onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Only an exact 200 counts as reachable. Any other status, or an exception from a
            // missing network or a refused connection, goes straight to the cache.
            boolean reachable = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(LoginActivity.mobStuDataUrl).openConnection();
                connection.setRequestMethod("HEAD");
                reachable = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                connection.disconnect();
            } catch (Exception e) {
                System.out.println(arrayName + " exception: " + e);
            }

            if (reachable) {
                try {
                    JSONObject request = new JSONObject();
                    // The request sends the three session fields and a fixed value under the keys
                    // ero, ola, ivo and ave.
                    request.put("ero", LoginActivity.sessionName);
                    request.put("ola", LoginActivity.sessionPassword);
                    request.put("ave", "YOUR_API_KEY");
                    request.put("ivo", LoginActivity.sessionDeviceNo);
                    // postJson throws for a status of 400 or more, and the catch below then falls
                    // through to the cache. A reply under ten characters, such as "2" (length 1),
                    // returns null without reading the cache, and onPostExecute then sends the
                    // user to login.
                    String response = new ApiClient().postJson(LoginActivity.mobStuDataUrl, request);
                    // A short reply is the server's refusal. A longer one replaces the cache only
                    // once it has been read as a record.
                    if (response == null || response.length() < 10)
                        return null;
                    // If the reply is not a JSON object this throws before the file is opened, so
                    // an unreadable reply leaves the earlier cache in place and the cache fallback
                    // below is used.
                    JSONObject record = new JSONObject(response);
                    // MODE_PRIVATE replaces the whole file, so the cache always holds the last
                    // reply that parsed, whichever list screen fetched it.
                    FileOutputStream out = getActivity().openFileOutput("zjlnnudata99.txt", Context.MODE_PRIVATE);
                    OutputStreamWriter writer = new OutputStreamWriter(out);
                    writer.write(response);
                    writer.close();
                    return record;
                } catch (Exception e) {
                    System.out.println(arrayName + " validate user " + e);
                }
            }
            try {
                // Server unreachable, or no readable reply: fall back to the cached response.
                offline = true;
                // A file that was never written throws here, and the task returns null. Lines are
                // joined with '\n', which the JSON parser reads as whitespace.
                BufferedReader reader = new BufferedReader(new InputStreamReader(getActivity().openFileInput("zjlnnudata99.txt")));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    buffer.append(line).append('\n');
                reader.close();
                return new JSONObject(buffer.toString());
            } catch (Exception e) {
                System.out.println(arrayName + " cache " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Dismissed before the activity check, because the dialog belongs to the activity that
            // showed it in onPreExecute.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The screen was left while it loaded: there is no host to fill or to leave.
            if (getActivity() == null)
                return;

            // No live data and no cache to parse counts as a lost session.
            if (result == null || LoginActivity.sessionName == null || LoginActivity.sessionPassword == null || LoginActivity.sessionDeviceNo == null) {
                // This also catches a session that another screen cleared while this one was
                // loading.
                backToLogin();
                return;
            }
            // The notice is only shown. The cached record is still listed below.
            if (offline) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Student Portal");
                alertDialog.setMessage("تصفح غير متصل بالشبكة");
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
            try {
                // A missing array, or a missing key in any entry, throws here. Rows added before
                // the failure stay, so if the third entry lacks a key the list shows two rows.
                JSONArray entries = result.getJSONArray(arrayName);
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    HashMap<String, String> data = new HashMap<String, String>();
                    for (String key : keys)
                        data.put(key, entry.getString(key));
                    items.add(data);
                }
            } catch (JSONException e) {
                Log.e(tag, "Json parsing error: " + e.getMessage());
            }

            SimpleAdapter adapter;
            // An empty array, a missing array and a failure on the first entry all reach this
            // branch.
            if (items.size() == 0) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("Empty", emptyText);
                items.add(data);
                // The placeholder uses its own layout and the single key "Empty", not the
                // subclass's layout and keys.
                adapter = new SimpleAdapter(getActivity(), items, R.layout.stu_year_cell, new String[]{"Empty"}, new int[]{R.id.MarkYear});
            } else {
                adapter = new SimpleAdapter(getActivity(), items, itemLayout, keys, itemViews);
            }
            // Tests wait for this adapter to be set to know that the load has finished.
            listView.setAdapter(adapter);
        }
    }
}
