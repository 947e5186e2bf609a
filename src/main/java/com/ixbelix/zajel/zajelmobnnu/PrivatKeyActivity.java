/*
 * Confirms a code typed by the user against the server and, on success, completes sign-in. The
 * confirm button starts PrivateKeyTask, which checks the network, probes the notification URL with
 * a HEAD request and posts the code together with the session fields that LoginActivity set. A
 * reply of "1" saves those credentials to shared preferences and starts UserLoginTask.
 * UserLoginTask fetches the student data, falls back to a cached file when the server yields
 * nothing, and opens MasterMainActivity. Both tasks write the shared result field from their
 * background threads.
 */
package com.ixbelix.zajel.zajelmobnnu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PrivatKeyActivity extends AppCompatActivity {

    EditText confirmText;
    /**
     * Holds the latest server reply from either task. It is written inside doInBackground and
     * returned from there.
     */
    String result=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privat_key_activity);

        Button confirmButton = (Button) findViewById(R.id.Confirm);
        confirmText = (EditText) findViewById(R.id.conf_txt);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry only sets an error on the field. Any non-empty text is sent
                // untrimmed, so stray spaces go to the server as typed.
                String confirmCode = confirmText.getText().toString();
                if(confirmCode.isEmpty()) {
                    confirmText.setError("ادخل رقم المرور");
                }else {
                    new PrivateKeyTask().execute(confirmCode);
                }
            }
        });
    }

    /**
     * Runs the code check off the main thread. doInBackground returns the raw reply, null when the
     * probe fails, or a string starting with "Exception: " when any step throws.
     */
    private class PrivateKeyTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            try {
                // Connectivity is read first, so a device with no network gets a dialog instead of
                // waiting for a connection attempt to fail.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if (isConnected) {
                    boolean isReachable;

                    // A HEAD request to the notification URL serves as a reachability probe. Only
                    // status 200 counts, and any thrown error counts as unreachable, which leaves
                    // result null.
                    try {
                        URL url = new URL(LoginActivity.pushNotificationUrl);
                        HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
                        urlConnect.setRequestMethod("HEAD");
                        int code = urlConnect.getResponseCode();
                        isReachable = (code == HttpURLConnection.HTTP_OK);
                        urlConnect.disconnect();
                    } catch (Exception ex) {
                        isReachable = false;
                        System.out.println("alex exception: " + ex);
                    }

                    if (isReachable) {
                        ApiClient api = new ApiClient();
                        // The typed code travels as "erm" beside the three session fields. result
                        // takes whatever ApiClient.postJson returns for the confirm URL.
                        JSONObject postData = new JSONObject();
                        postData.put("ero", LoginActivity.sessionName);
                        postData.put("ivo", LoginActivity.sessionDeviceNo);
                        postData.put("ola", LoginActivity.sessionPassword);
                        postData.put("erm", strings[0]);
                        result = api.postJson(LoginActivity.confirmCodeUrl, postData);
                    }else {
                        result = null;
                    }
                }else {
                    // No network: the dialog is shown on the UI thread, and the cancelled task leaves
                    // this screen as it is instead of asking again.
                    cancel(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog alertDialog = new AlertDialog.Builder(PrivatKeyActivity.this).create();
                            alertDialog.setTitle("Zajel NNU");
                            alertDialog.setMessage("لا يوجد اتصال بالشبكة");
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                        }
                    });
                }
            } catch (Exception e) {
                // Errors are returned as a marked string rather than thrown, so onPostExecute can
                // tell a failed request from a wrong code.
                return "Exception: " + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String r) {
            // Only the exact reply "1" is a success. The credentials are committed before the
            // student data is fetched, so they stay stored even if that fetch later fails.
            if (r != null && r.equals("1")) {
                SharedPreferences preferences = getSharedPreferences("ZajMobNNUShPr01", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("name00", LoginActivity.sessionName);
                editor.putString("pass00", LoginActivity.sessionPassword);
                editor.putString("devNo00", LoginActivity.sessionDeviceNo);
                editor.commit();

                new UserLoginTask().execute(LoginActivity.sessionName, LoginActivity.sessionPassword, LoginActivity.sessionDeviceNo);

            }else {
                // A reply other than "1" is a wrong code; none, or an exception, is a failed request.
                Toast.makeText(PrivatKeyActivity.this, r == null || r.startsWith("Exception: ") ? "Cannot connect to server!!" : "2 الرجاء التأكد من البيانات المدخلة ", Toast.LENGTH_LONG).show();
                // The screen restarts itself as a fresh instance, which clears the typed code;
                // this instance is finished so Back does not return to it.
                Intent intent = new Intent(PrivatKeyActivity.this, PrivatKeyActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Fetches the student record. doInBackground returns the record text, one of the short status
     * replies, or "999" when nothing usable came back.
     */
    private class UserLoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            boolean isReachable;
            String loggedIn="999";

            try {
                // The same HEAD probe as in PrivateKeyTask, here against the student-data URL
                // itself.
                URL url = new URL(LoginActivity.mobStuDataUrl);
                HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
                urlConnect.setRequestMethod("HEAD");
                int code = urlConnect.getResponseCode();
                isReachable = (code == HttpURLConnection.HTTP_OK);
                urlConnect.disconnect();
            } catch (Exception ex) {
                isReachable = false;
                System.out.println("alex exception: " + ex);
            }

            if (isReachable) {
                // The session fields are set again from the parameters before the post.
                // PrivateKeyTask passes the values it already holds.
                LoginActivity.sessionName = params[0];
                LoginActivity.sessionPassword = params[1];
                LoginActivity.sessionDeviceNo = params[2];
                try {
                    JSONObject postData = new JSONObject();
                    postData.put("ero", params[0]);
                    postData.put("ola", params[1]);
                    postData.put("ave", "YOUR_APP_SECRET");
                    postData.put("ivo", params[2]);
                    ApiClient api = new ApiClient();
                    result = api.postJson(LoginActivity.mobStuDataUrl, postData);
                    // A null reply makes toString throw, and the catch turns that into "999" as
                    // well.
                    loggedIn = result.toString();
                } catch (Exception e) {
                    loggedIn =  "999";
                    System.out.println("validate user " + e);
                }
            }else {
                loggedIn =  "999";
            }

            // Server unreachable or no reply: fall back to the locally cached student data
            if (loggedIn != null && loggedIn.equals("999") && LoginActivity.sessionName != null && LoginActivity.sessionPassword != null && LoginActivity.sessionDeviceNo != null) {
                try {
                    // The cached file is read line by line into one string. A missing or
                    // unreadable file is caught, and the task then returns "999". The buffer
                    // starts with one space, which JSONObject skips as leading whitespace when the
                    // record is parsed.
                    FileInputStream fis = openFileInput("zjlnnudata99.txt");
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    StringBuffer sb = new StringBuffer(" ");
                    String line;
                    String lineSeparator = System.getProperty("line.separator");
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line + lineSeparator);
                    }
                    bufferedReader.close();
                    isr.close();
                    fis.close();
                    return sb.toString();
                }catch (Exception e) {
                    System.out.println(e);
                }
            }
            return loggedIn;
        }


        @Override
        protected void onPostExecute(String result) {

            // "999" means neither the server nor the cache gave data. Replies "1", "2" and "3"
            // clear the session fields and show the check-your-data dialog. Anything longer than
            // 14 characters is taken as the student record. Any other short reply produces no
            // visible response.
            if (result.equals("999")) {
                AlertDialog alertDialog = new AlertDialog.Builder(PrivatKeyActivity.this).create();
                alertDialog.setTitle("Zajel NNU");
                alertDialog.setMessage("Cannot connect to server!!");
                alertDialog.setCancelable(true);
                alertDialog.show();
            }else if (result.equals("1") || result.equals("2") || result.equals("3")) {
                LoginActivity.sessionName = null;
                LoginActivity.sessionPassword = null;
                LoginActivity.sessionDeviceNo = null;
                AlertDialog alertDialog = new AlertDialog.Builder(PrivatKeyActivity.this).create();
                alertDialog.setTitle("Zajel NNU");
                alertDialog.setMessage("2" +" "+ "الرجاء التأكد من البيانات المدخلة" + " ");
                alertDialog.setCancelable(true);
                alertDialog.show();
            }else if ((result).length() > 14) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A record without a readable "Name" still opens the home screen and leaves
                    // studentName unchanged.
                    MainActivity.studentName = jsonObject.getString("Name");
                }catch (Exception e) {

                }

                Intent i = new Intent(PrivatKeyActivity.this, MasterMainActivity.class);
                // The id_offer from this screen's own intent is forwarded so MasterMainActivity
                // can jump straight to a screen. It is null when this screen was started without
                // it.
                i.putExtra("id_offer",getIntent().getStringExtra("id_offer"));
                startActivity(i);
            }
        }
    }

}
