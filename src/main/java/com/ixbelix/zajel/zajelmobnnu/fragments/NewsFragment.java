/*
 * Shows a news page in a WebView when the static login session in LoginActivity holds a name,
 * password and device number; otherwise it wipes the saved preferences and the session fields and
 * opens the login screen. With a network the page loads normally; without one a dialog is shown
 * and the WebView prefers its cache. A key listener lets the back key step through the page
 * history before the host handles it.
 */
package com.ixbelix.zajel.zajelmobnnu.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.ixbelix.zajel.zajelmobnnu.LoginActivity;
import com.ixbelix.zajel.zajelmobnnu.MainActivity;
import com.ixbelix.zajel.zajelmobnnu.R;

public class NewsFragment extends Fragment {

    /**
     * Only the first entry is loaded, in both network branches.
     */
    String[] urls = {"https://news.university.example/news/articles/"};

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_news, container, false);

        webView = (WebView) root.findViewById(R.id.nav_view);

        // All three session fields must be set; any one null counts as logged out.
        if (LoginActivity.sessionName!=null && LoginActivity.sessionPassword!=null && LoginActivity.sessionDeviceNo!=null ) {
            ConnectivityManager connectivityManager = (ConnectivityManager) (getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // isConnectedOrConnecting also accepts a link still coming up, so a network that is
            // connecting takes the live path.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                // we are connected to a network
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.loadUrl(urls[0]);
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing the link to another app.
                webView.setWebViewClient(new WebViewClient());

            }
            else {
                //no network: warn and load the cached page

                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                alertDialog.setTitle("Student Portal");
                alertDialog.setMessage("لا يوجد اتصال بالشبكة");
                alertDialog.setCancelable(true);
                alertDialog.show();

                webView.getSettings().setJavaScriptEnabled(true);
                // LOAD_CACHE_ELSE_NETWORK serves a cached copy even if it is stale, and tries the
                // network only when nothing is cached.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.loadUrl(urls[0]);
                webView.setWebViewClient(new WebViewClient());
            }

            webView.setOnKeyListener(new View.OnKeyListener(){
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {

                    WebView newsPage = (WebView) view;
                    // Acting only on ACTION_DOWN handles each back press once, not again on key
                    // up.
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(keyCode == KeyEvent.KEYCODE_BACK){
                            if(newsPage.canGoBack()){
                                newsPage.goBack();
                                return true;
                            }
                        }
                    }

                    // Returning false, when there is no page history or for any other key, lets
                    // the event reach the activity, so back then leaves the screen.
                    return false;
                }
            });




        }
        else {

            //Clear AppPreferences
            SharedPreferences pref = getActivity().getSharedPreferences("ZajMobNNUShPr01", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("name00");
            editor.remove("pass00");
            editor.remove("devNo00");
            // clear() drops every key in this preferences file, including the three removed above;
            // commit() writes synchronously, before the login screen starts.
            editor.clear();
            editor.commit();

            //user is not logged in, reset session and return to login
            LoginActivity.sessionName = null;
            LoginActivity.sessionPassword = null;
            LoginActivity.sessionDeviceNo = null;
            MainActivity.studentName = null;

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // The current activity is not finished here, and the inflated layout is still returned
            // to the host.
            startActivity(intent);

        }
        return root;
    }


}
