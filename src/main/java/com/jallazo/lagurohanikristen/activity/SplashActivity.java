/*
 * Splash screen that lets the user into MainActivity only after a network check, a call chain into
 * com.d.a.a_2 and a remote JSON config. With no connection it shows an offline toast and a retry
 * link after five seconds. Otherwise requestConsentUpdate starts a chain of callbacks that ends in
 * fetchRemoteConfig. That request fills the inherited static songs and remoteIds, applies them and
 * opens MainActivity, or exits the process when the config's first key is not this package name.
 */
package com.jallazo.lagurohanikristen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.d.a.c;
import com.d.a.d;
import com.d.a.g;
import com.d.a.i;
import com.jallazo.lagurohanikristen.R;
import com.jallazo.lagurohanikristen.b.Song;
import com.jallazo.lagurohanikristen.c.AdsActivity;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AdsActivity implements com.d.a.a_2.b {

    private ProgressBar progressBar;
    private TextView tryAgainView;
    /**
     * Configured by the chained a(...) calls and reused unchanged by both calls into com.d.a.a_2
     * below.
     */
    private i consentRequest = new i(d.a,
            d.p,
            d.g)
            .a(g.e)
            .a(true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        progressBar = findViewById(R.id.progressBar);
        // The offline branch touches tryAgainView only after a 5-second timer, by which point the
        // assignment a few lines below has run.
        if (isNetworkAvailable()) {
            requestConsentUpdate();
        } else {
            showOfflineMessage();
        }
        tryAgainView = findViewById(R.id.tryAgain);
        tryAgainView.setPaintFlags(tryAgainView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Relaunches this activity with its original intent, so the new instance repeats the
        // network check from the start.
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
    }

    /**
     * Called from the a(c, boolean) callback after nonPersonalAds is set, so applyRemoteConfig and
     * later ad requests see the chosen value.
     */
    public void fetchRemoteConfig() {

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Clearing the cache here and calling setShouldCache(false) below send every attempt,
        // retries included, to the network.
        requestQueue.getCache().clear();
        byte[] data = Base64.decode("aHR0cHM6Ly9wYXN0ZWJpbi5jb20vcmF3L3FVY1dTZmtM", Base64.DEFAULT);
        String url = null;
        try {
            url = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A config.url system property, when set, replaces the decoded default address.
        url = System.getProperty("config.url", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The key array needs at least six strings: index 0 must equal the
                            // package name and indexes 1 to 5 become remoteIds; a shorter array
                            // throws JSONException and takes the sync-failed path.
                            JSONArray remoteConfigArray = response.getJSONArray("key");
                            if (remoteConfigArray.getString(0).equals(getPackageName())) {
                                JSONArray jsonArray = response.getJSONArray("music");
                                // songs is static and never cleared here, so entries pile up
                                // across runs in one process, and entries added before a malformed
                                // one stay in the list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String title = object.getString("title");
                                    String url = object.getString("url");
                                    Song song = new Song(title, url);
                                    songs.add(song);
                                }
                                remoteIds = new String[]{remoteConfigArray.getString(1),
                                        remoteConfigArray.getString(2),
                                        remoteConfigArray.getString(3),
                                        remoteConfigArray.getString(4),
                                        remoteConfigArray.getString(5)};
                                // remoteIds must be set first, because applyRemoteConfig reads
                                // them to choose which IDs to replace.
                                applyRemoteConfig(remoteConfigArray.getString(0));
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // A mismatched key ends the whole process, not just this screen.
                                finish();
                                System.exit(0);
                            }
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            showSyncFailedMessage();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                        showSyncFailedMessage();
                    }
                });
        // Each attempt gets a 30-second timeout, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * No active network yields null and therefore false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void showOfflineMessage() {
        // The TimerTask runs off the UI thread, so the toast and view changes are posted back with
        // runOnUiThread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String syncFailed = getResources().getString(R.string.syncFailedInt);
                        Toast.makeText(getApplicationContext(), syncFailed, Toast.LENGTH_LONG).show();
                        tryAgainView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }, 5000);
    }

    /**
     * Same 5-second delayed flow as showOfflineMessage, with the syncFailed string, used for
     * network errors and malformed config.
     */
    public void showSyncFailedMessage() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String syncFailed = getResources().getString(R.string.syncFailed);
                        Toast.makeText(getApplicationContext(), syncFailed, Toast.LENGTH_LONG).show();
                        tryAgainView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }, 5000);
    }

    private void requestConsentUpdate() {
        com.d.a.a_2.a().a(this, consentRequest);
    }

    @Override
    public void a(com.d.a.a.a_2 consentData) {
        com.d.a.a_2.a().a(this, consentRequest, consentData.a());
    }

    @Override
    public void a(c consentStatus, boolean userPrefersAdFree) {
        if (consentStatus.a().equals(com.d.a.b.NON_PERSONAL_CONSENT_ONLY)) {
            nonPersonalAds = true;
        } else {
            nonPersonalAds = false;
        }
        fetchRemoteConfig();
    }

}
