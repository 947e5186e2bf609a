/*
 * Signs a student in against a remote service and then opens MasterMainActivity. onCreate reloads
 * credentials kept in shared preferences into static session fields, which Logout also reads and
 * clears, and runs ServerCheckTask at once if all three are present. Otherwise the login button
 * stores new credentials and runs LoginRequestTask, whose reply either opens PrivatKeyActivity,
 * shows an error, or passes on to ServerCheckTask. ServerCheckTask probes the data endpoint, posts
 * the credentials and falls back to a cached data file; its onPostExecute either opens
 * MasterMainActivity with the incoming id_offer extra or wipes the stored credentials and shows a
 * dialog.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoginActivity  extends AppCompatActivity {
    EditText usernameField;
    EditText passwordField;
    Button loginButton;
    SharedPreferences preferences;

    /**
     * Endpoints used by the tasks below; pushNotificationUrl is also read by Logout for its logout
     * request.
     */
    public static String mobStuDataUrl="https://mobile.example/servlet/MobStuData";
    public static String pushNotificationUrl="https://app.example/zajelAndroidApp/pushNotific";
    public static String confirmCodeUrl="https://app.example/zajelAndroidApp/ConfimCode";



    /**
     * Written by both tasks on their background threads; holds the last reply returned by
     * postJson.
     */
    String  serverResponse = null;

    /**
     * Static so other activities such as Logout can read and clear the active credentials; set
     * from preferences in onCreate, from the form on login and from ServerCheckTask's parameters,
     * and nulled whenever a check fails.
     */
    public static String sessionName;
    public static String sessionPassword;
    public static String sessionDeviceNo ;

    /**
     * Read from the "ZajMobNNUShPr01" preferences in onCreate; each stays null when nothing was
     * saved under its key.
     */
    String savedName=null;
    String savedPassword=null;
    String savedDeviceNo=null;
    /**
     * Set to true only by the login button just before it calls continueLogin, so that call sends
     * the typed credentials instead of skipping ahead.
     */
    boolean loginPending=false;

    /**
     * With a login pending, sends the static session values through LoginRequestTask; otherwise
     * opens MasterMainActivity directly, forwarding the id_offer extra this activity was started
     * with, or null if it had none.
     */
    public void continueLogin() {
        if(loginPending){
            new LoginActivity.LoginRequestTask().execute(sessionName, sessionDeviceNo, sessionPassword );
        }
        else {
            Intent intent = new Intent(LoginActivity.this, MasterMainActivity.class);
            intent.putExtra("id_offer", getIntent().getStringExtra("id_offer"));
            startActivity(intent);
        }
    }

    /**
     * Returns false when there is no active network, and true while one is connected or still
     * connecting, so a network that is still connecting counts as online.
     */
    public Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    @Override
    public void onBackPressed()
    {
        // Sends the user to the home screen instead of back into earlier screens, then lets the
        // default handling finish this activity.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The same file and keys (name00, pass00, devNo00) are used by the login button, both
        // tasks and Logout; they must stay in step.
        preferences = this.getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE);
        savedName=preferences.getString("name00",null);
        savedPassword=preferences.getString("pass00",null);
        savedDeviceNo=preferences.getString("devNo00",null);
        Log.e("",String.valueOf(savedName));

        // Copied before the check starts because ServerCheckTask's cache fallback tests these
        // static fields, not its own parameters.
        sessionName = savedName;
        sessionPassword = savedPassword;
        sessionDeviceNo = savedDeviceNo;
        // The form is set up in any case, so the user can log in again when the saved login fails its check.
        if (savedName!=null && savedPassword!=null && savedDeviceNo!=null ) {
            ServerCheckTask serverCheckTask = new ServerCheckTask();
            serverCheckTask.execute(savedName,savedPassword,savedDeviceNo);
        }
        setContentView(R.layout.activity_login);
        usernameField=(EditText) findViewById(R.id.username);
        passwordField=(EditText) findViewById(R.id.password);

        loginButton=(Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network test runs on each tap; an offline tap only shows a dialog and starts
                // no request.
                Boolean isOnline =
                        isNetworkAvailable();
                if ( isOnline) {

                    String name = usernameField.getText().toString();
                    String password = passwordField.getText().toString();

                    // The password is checked only once a name is present, so at most one field
                    // shows an error per tap.
                    if (name.isEmpty()) {
                        usernameField.setError("ادخل رقم المستخدم");

                    } else if (password.isEmpty()) {
                        passwordField.setError("ادخل رقم المرور");
                    } else {

                        String devicNo = FirebaseInstanceId.getInstance().getToken();
                   /* ================ insert session name,password and deviceNo===========*/

                        loginPending = true;
                        // Credentials are stored before the request is sent; every failing branch
                        // of the tasks removes them again.
                        SharedPreferences.Editor shnd = getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE).edit();
                        shnd.putString("name00", name);
                        shnd.putString("pass00", password);
                        shnd.putString("devNo00", devicNo);
                        sessionName = name;
                        sessionPassword = password;
                        sessionDeviceNo = devicNo;
                        shnd.commit();
                        // Runs LoginRequestTask, because loginPending was set to true just above.
                        continueLogin();
                    }
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle("Zajel NNU");
                    alertDialog.setMessage("الرجاء الاتصال بالشبكة ");
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                }
            }
        });
    }

    /**
     * Validates credentials given in the order name, password, device token. It returns the server
     * reply, the cached data file's contents, or "999" when neither is available, and
     * onPostExecute decides from that string where the user goes.
     */
    private class ServerCheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            boolean serverIsOn=false;
            // "999" marks the lack of a usable reply; it stays unless postJson returns non-null,
            // since a null reply throws in toString and is caught below.
            String resp= "999";
            try {
                // The HEAD request only reads the status code; any status other than 200, or any
                // exception, counts as the server being down.
                URL Url = new URL(mobStuDataUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) Url.openConnection();
                urlConnection.setRequestMethod("HEAD");
                // only check if request code is ok don't getInpuStream
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    serverIsOn = true;
                } else {
                    serverIsOn = false;
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                System.out.println("maya exception: "+e) ;
                serverIsOn =false;
            }

            if(serverIsOn) {
                // The static session fields are replaced by the parameters only when the server
                // answered, so they match what is posted.
                sessionName=params[0];
                sessionPassword=params[1];
                sessionDeviceNo=params[2];
                try {

                    // Keys ero, ola and ivo carry name, password and device token;
                    // LoginRequestTask and Logout post the same keys.
                    JSONObject postParam = new JSONObject();
                    postParam.put("ero", params[0]);
                    postParam.put("ola", params[1]);
                    postParam.put("ave", "YOUR_API_KEY");
                    postParam.put("ivo", params[2]);


                    ApiClient api= new ApiClient();
                    serverResponse = api.postJson(mobStuDataUrl,postParam);

                    resp=serverResponse.toString();
                    Log.e("with  spaces",resp);

                } catch (Exception e) {
                    System.out.println("validate user " + e);
                }
            }
            // server unreachable or no reply: fall back to the locally cached data file
            if(!serverIsOn || resp.equals("999")) {
                // When the server is down, the fields checked here hold whatever onCreate or the
                // login button last stored, not this task's parameters.
                if ( resp != null && resp.equals("999") && sessionName != null & sessionPassword != null & sessionDeviceNo != null) {

                    try {
                        FileInputStream fIn = openFileInput("zjlnnudata99.txt");
                        InputStreamReader isr = new InputStreamReader(fIn);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        // The buffer starts with a space, so the returned text has one leading
                        // space before the file's first line and a line separator after each line.
                        StringBuffer stringBuffer = new StringBuffer(" ");
                        String lineSeparator = System.getProperty("line.separator");
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuffer.append(line + lineSeparator);
                        }
                        bufferedReader.close();
                        isr.close();
                        fIn.close();
                        // Returning here replaces the "999" result, so a readable cache file lets
                        // onPostExecute treat its contents as if they came from the server.
                        return stringBuffer.toString();
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            }

            // Reached with the server reply, or with "999" when both the request and the cache
            // read failed.
            return resp;
        }
        @Override
        protected void onPostExecute(String result) {
            AlertDialog alertDialog=null;
            // "999" means neither the server nor the cache gave data, so the stored and static
            // credentials are wiped and a connection error is shown.
            if(result.equals("999")){
                // -------------------------delete sessionName and sessionPassword if they are there-------
                SharedPreferences.Editor shnd = getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE).edit();
                shnd.remove("name00");
                shnd.remove("pass00");
                shnd.remove("devNo00");
                // clear() empties the whole preferences file, so any other keys kept there are
                // removed as well.
                shnd.clear();
                shnd.commit();
                sessionName = null;
                sessionPassword = null;
                sessionDeviceNo = null;
                alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setTitle("Zajel NNU");
                alertDialog.setMessage("Cannot connect to server!!");
            }
            else
            if(result.equals("1")||result.equals("2")||result.equals("3")) {
                // -------------------------delete sessionName and sessionPassword if they are there-------
                SharedPreferences.Editor shnd = getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE).edit();
                // Replies "1", "2" and "3" are treated as rejected credentials: the same wipe
                // happens and a check-your-input message is shown.
                shnd.remove("name00");
                shnd.remove("pass00");
                shnd.remove("devNo00");
                shnd.clear();
                shnd.commit();
                sessionName = null;
                sessionPassword = null;
                sessionDeviceNo = null;
                alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setTitle("Zajel NNU");
                alertDialog.setMessage("2 الرجاء التأكد من البيانات المدخلة ");
            }else if (result.length()> 14) {

                // A reply longer than 14 characters is taken as the student record; its "Name"
                // field fills MainActivity.studentName, and a parse failure leaves that field as
                // it was.
                try {
                    JSONObject json = new JSONObject(result);
                    MainActivity.studentName = json.getString("Name");
                } catch (Exception e) {
                    System.out.print("LogIn Exception **** " + e);
                }
                // A non-null name opens MasterMainActivity and returns before the dialog code;
                // otherwise the credentials are wiped as for a rejected login.
                if (MainActivity.studentName != null) {
                    Intent intent = new Intent(LoginActivity.this, MasterMainActivity.class);
                    String id_offer = getIntent().getStringExtra("id_offer");
                    System.out.println("** rana salem" + id_offer);
                    // Removed from this activity's intent so the extra is handed on only once.
                    getIntent().removeExtra("id_offer");
                    intent.putExtra("id_offer", id_offer);
                    startActivity(intent);
                    return;

                } else {
                    // -------------------------delete sessionName and sessionPassword if they are there---------
                    SharedPreferences.Editor shnd = getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE).edit();
                    shnd.remove("name00");
                    shnd.remove("pass00");
                    shnd.remove("devNo00");
                    shnd.clear();
                    shnd.commit();
                    sessionName = null;
                    sessionPassword = null;
                    sessionDeviceNo = null;
                    alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                    alertDialog.setTitle("Zajel NNU");
                    alertDialog.setMessage("2 الرجاء التأكد من البيانات المدخلة ");

                }
            }
            else {
                        // Any other short reply, for example "0" or an empty string, ends here
                        // with no dialog and no navigation.
                        return ;
            }
            // Only the branches that built a dialog reach this point, so alertDialog is never null
            // here.
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }

    /**
     * Sends the credentials to the notification endpoint, reading the static session fields and
     * ignoring its execute arguments. On any exception it returns text starting with "Exception: "
     * instead of throwing.
     */
    private class LoginRequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {

                ApiClient api= new ApiClient();
                JSONObject postParam = new JSONObject();
                postParam.put("ero", sessionName);
                postParam.put("ivo", sessionDeviceNo);
                postParam.put("ola", sessionPassword);
                serverResponse = api.postJson(pushNotificationUrl,postParam);
            } catch (Exception e) {
                return "Exception: " + e.getMessage();
            }
            return serverResponse;
        }

        @Override
        protected void onPostExecute(String results) {

            // The reply text selects the branch; a confirmation-code request clears the stored
            // preferences but keeps the static session fields set, then opens PrivatKeyActivity.
            if (results != null && results.equals("Need to Enter the Confirmation Code")) {
                // -------------------------delete sessionName and sessionPassword if they are there-------
                SharedPreferences.Editor shnd = getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE).edit();
                shnd.remove("name00");
                shnd.remove("pass00");
                shnd.remove("devNo00");
                shnd.clear();
                shnd.commit();
                Intent PrivateIntent = new Intent(LoginActivity.this, PrivatKeyActivity.class);
                startActivity(PrivateIntent);
            }else if (results != null && results.equals("the user is not exists")) {
                // -------------------------delete sessionName and sessionPassword if they are there-------
                SharedPreferences.Editor shnd = getSharedPreferences("ZajMobNNUShPr01", Context.MODE_PRIVATE).edit();
                // For an unknown user the stored and static credentials are wiped and an error
                // dialog is shown.
                shnd.remove("name00");
                shnd.remove("pass00");
                shnd.remove("devNo00");
                shnd.clear();
                shnd.commit();
                sessionName = null;
                sessionPassword = null;
                sessionDeviceNo = null;
                AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setTitle("Zajel NNU");
                alertDialog.setMessage("2 الرجاء التأكد من البيانات المدخلة ");
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
            else {

                // Any other reply, including an exception message or null, goes on to
                // ServerCheckTask with the static fields in name, password, device order.
                ServerCheckTask serverCheckTask = new ServerCheckTask();
                serverCheckTask.execute(sessionName, sessionPassword, sessionDeviceNo);
            }
        }
    }
}
