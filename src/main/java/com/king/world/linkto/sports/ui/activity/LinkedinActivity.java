/*
 * Runs LinkedIn's OAuth 2.0 code flow in a web view inside a dialog. showLinkedin opens the
 * authorization page with a random state; the web view client catches the redirect, checks code
 * and state, and either hands the code to a background token exchange or ends. end reports at most
 * one result to LinkedinData, and mDone and mExchanging keep the dismiss listener, the redirect
 * and the exchange from reporting twice.
 */
package com.king.world.linkto.sports.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * LinkedIn sign-in helper of the international login screen: LinkedIn's OAuth 2.0 page in a web
 * view dialog; the code it redirects with is exchanged for an access token, which goes to
 * LinkedinSuccess. A closed dialog, a refusal or a failed exchange ends in linkedCancel.
 */
public class LinkedinActivity {
    private static final String CLIENT_ID = "YOUR_LINKEDIN_CLIENT_ID", CLIENT_SECRET = "YOUR_LINKEDIN_CLIENT_SECRET";
    private static final String REDIRECT_URI = "https://www.linkedin.com/oauth/v2/redirect";

    /** Result of the LinkedIn sign-in. */
    public interface LinkedinData {
        void LinkedinSuccess(String token);

        void linkedCancel();
    }

    private final Activity mActivity;
    private final LinkedinData mLinkedinData;
    /**
     * Random per instance and sent with the request; a redirect whose state differs counts as a
     * refusal, which ties the answer to this sign-in.
     */
    private final String mState = UUID.randomUUID().toString();
    private Dialog mDialog;
    /**
     * mDone is set by the first end call; mExchanging tells the dismiss listener that a token
     * request is under way, so it must not report a cancel.
     */
    private boolean mDone, mExchanging;

    public LinkedinActivity(Activity activity, LinkedinData linkedinData) {
        mActivity = activity;
        mLinkedinData = linkedinData;
    }

    public void showLinkedin() {
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(REDIRECT_URI)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                // Set before dismiss, because dismissing fires the dismiss listener, which reads
                // this flag to decide whether to cancel.
                mExchanging = code != null && mState.equals(uri.getQueryParameter("state"));
                mDialog.dismiss();
                if (mExchanging) {
                    exchange(code);
                } else {
                    // Missing code or wrong state; the dismiss listener may also call end(null),
                    // but mDone makes that second call return early.
                    end(null);
                }
                return true;
            }
        });
        mDialog = new Dialog(mActivity);
        mDialog.setContentView(webView);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // closed without an answer
                if (!mDone && !mExchanging) end(null);
            }
        });
        mDialog.show();
        // Requests only the r_liteprofile scope; the state is a UUID string, which needs no URL
        // encoding.
        webView.loadUrl("https://www.linkedin.com/oauth/v2/authorization?response_type=code&client_id=" + CLIENT_ID
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&state=" + mState + "&scope=r_liteprofile");
    }

    private void exchange(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                try {
                    // Runs on its own thread because this is blocking network I/O, which Android
                    // refuses on the main thread.
                    HttpURLConnection c = (HttpURLConnection) new URL("https://www.linkedin.com/oauth/v2/accessToken").openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String body = "grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8") + "&redirect_uri="
                            + URLEncoder.encode(REDIRECT_URI, "UTF-8") + "&client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET;
                    OutputStream out = c.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // Non-200 answers are read from the error stream too; JSON without
                    // access_token makes optString give null, and so a cancel.
                    InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
                    in.close();
                    // A parse failure or any I/O error lands in the catch below and leaves token
                    // null.
                    token = new JSONObject(b.toString("UTF-8")).optString("access_token", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String accessToken = token;
                // Reported on the UI thread, where end and its mDone check run in every other
                // case.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        end(accessToken);
                    }
                });
            }
        }).start();
    }

    private void end(String token) {
        // The first call wins; later calls, such as a dismiss after the redirect was handled, are
        // ignored.
        if (mDone) return;
        mDone = true;
        if (token == null) mLinkedinData.linkedCancel();
        else mLinkedinData.LinkedinSuccess(token);
    }
}
