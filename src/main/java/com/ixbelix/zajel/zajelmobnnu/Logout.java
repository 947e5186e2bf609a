/*
 * Logs the user out when this activity is created or resumed. With a network it sends the current
 * static session credentials to the notification endpoint with status "0", wipes them from
 * LoginActivity and from shared preferences, and opens LoginActivity. Without a network it shows a
 * message and returns to MasterMainActivity, keeping the session. Both branches finish the
 * activity.
 */
package com.ixbelix.zajel.zajelmobnnu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Logout extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isOnline;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        isOnline = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (isOnline) {


            // The credentials are passed as arguments before the static fields are nulled, so the
            // task still has them; the order name, device token, password matches the keys the
            // task posts.
            new Logout.LogoutRequestTask().execute(LoginActivity.sessionName,LoginActivity.sessionDeviceNo,
                    LoginActivity.sessionPassword);

            SharedPreferences preferences;
            preferences = this.getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE);
            // Nulling the statics keeps other screens from reusing the session after logout.
            LoginActivity.sessionName = null;
            LoginActivity.sessionPassword = null;
            LoginActivity.sessionDeviceNo = null;
            LoginActivity.sessionName=null;
            SharedPreferences.Editor shnd = preferences.edit();
            shnd.remove("name00");
            shnd.remove("pass00");
            shnd.remove("devNo00");
            // clear() empties the whole preferences file, so the removed keys and any other saved
            // keys all go.
            shnd.clear();
            shnd.commit();
            Intent nIntent = new Intent(Logout.this, LoginActivity.class);

            // CLEAR_TOP with NEW_TASK removes the activities above an existing LoginActivity in
            // the stack, so back navigation cannot return to logged-in screens.
            nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(nIntent);
            finish();

        } else {
            Toast.makeText(Logout.this, "الرجاء الاتصال بالشبكة لتسجيل خروج",
                    Toast.LENGTH_LONG).show();
            // Offline, nothing is cleared; the user returns to the main screen still logged in.
            Intent nIntent = new Intent(Logout.this, MasterMainActivity.class);
            nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(nIntent);
            finish();
        }
    }

    /**
     * Repeats the logout steps of onCreate each time the activity resumes; if the statics were
     * already nulled, the task receives null values.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean isOnline;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        isOnline = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (isOnline) {

            new Logout.LogoutRequestTask().execute(LoginActivity.sessionName,LoginActivity.sessionDeviceNo,
                    LoginActivity.sessionPassword);
            LoginActivity.sessionName = null;
            LoginActivity.sessionPassword = null;
            LoginActivity.sessionDeviceNo = null;
            LoginActivity.sessionName=null;

            SharedPreferences.Editor shnd = getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE).edit();
            shnd.remove("name00");
            shnd.remove("pass00");
            shnd.remove("devNo00");
            shnd.clear();
            shnd.commit();
            Intent nIntent = new Intent(Logout.this, LoginActivity.class);

            nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(nIntent);
            finish();

        } else {
            Toast.makeText(Logout.this, "الرجاء الاتصال بالشبكة لتسجيل خروج",
                    Toast.LENGTH_LONG).show();
            Intent nIntent = new Intent(Logout.this, MasterMainActivity.class);
            nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(nIntent);
            finish();
        }
    }
    /**
     * Probes the notification endpoint with a HEAD request and posts the credentials with status
     * "0" only when it gets status 200. It returns the reply, an "Exception: " message, or null
     * when the server was not reachable.
     */
    private class LogoutRequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            boolean IsServerOn = false;
            try {
                URL Url = new URL(LoginActivity.pushNotificationUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) Url.openConnection();
                urlConnection.setRequestMethod("HEAD");
                // only check if request code is ok don't getInpuStream
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    IsServerOn = true;
                } else {
                    IsServerOn = false;
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                System.out.println(" exception: "+e) ;
                IsServerOn =false;
            }

            if(IsServerOn) {

                try {
                   ApiClient api= new ApiClient();
                    JSONObject postParam = new JSONObject();
                    postParam.put("ero", params[0]);
                    postParam.put("ivo", params[1]);
                    postParam.put("ola", params[2]);
                    // The status key sets this request apart from LoginRequestTask's post to the
                    // same URL, which carries no status.
                    postParam.put("status","0");
                    return api.postJson(LoginActivity.pushNotificationUrl,postParam);
                } catch (Exception e) {
                    return "Exception: " + e.getMessage();
                }
            }
            else
                return null;
        }
        /**
         * The reply is not used; the logout on the device has already finished before the task
         * completes.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }
}
