/*
 * Shows the page whose URL arrives in the intent's "url" extra inside a WebView, and passes the
 * onCreate, onStart and onResume callbacks on to RFB. Each creation also passes the "WebMessage"
 * event name to Firebase.event, inheriting up navigation from ActivityHomeUp.
 */
package com.synetro.gdzieonjest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.integrations.RFB;

public class NotificationActivity extends ActivityHomeUp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        EdgeToEdge.setupWindowInsets(this, R.id.notificationRoot);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        WebView view = findViewById(R.id.webView);
        view.loadUrl(url);

        RFB.onCreate(this);

        Firebase.event("WebMessage");
    }

    @Override
    public void onStart() {
        super.onStart();
        RFB.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RFB.onResume(this);
    }
}
