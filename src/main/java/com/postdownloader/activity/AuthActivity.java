/*
 * Runs one check after each finished page. checkLogin reads the cookie store for the API base, and
 * only when a session cookie is present does it save the whole cookie string in the app
 * preferences. SearchActivity later sends that string as its Cookie header.
 */
package com.postdownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.postdownloader.utility.ApiClient;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity.MainApplication;

/**
 * Instagram's login page in a WebView. Once a page has set a session cookie, the cookie is kept and
 * the screen answers RESULT_OK; opened plainly, it then goes on to SearchActivity.
 */
public class AuthActivity extends AppCompatActivity {

    static final String LOGIN_URL = ApiClient.BASE_URL + "accounts/login/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, redirects included, so login is detected on
                // whichever page first carries the session cookie.
                checkLogin();
            }
        });
        webView.loadUrl(LOGIN_URL);
    }

    private void checkLogin() {
        // All cookies for the base URL come back as one string of name=value pairs separated by
        // semicolons, and the whole string is kept.
        String cookie = CookieManager.getInstance().getCookie(ApiClient.BASE_URL);
        if (cookie == null || !cookie.contains("sessionid=")) {
            return;
        }
        MainApplication.getInstance().getPreferenceManager().setCookie(cookie);
        setResult(RESULT_OK);
        // Callers that start this screen for a result set isDownloadPrivateData, so it just closes
        // instead of opening search.
        if (!getIntent().getBooleanExtra("isDownloadPrivateData", false)) {
            startActivity(new Intent(this, SearchActivity.class));
        }
        finish();
    }
}
