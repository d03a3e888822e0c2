/*
 * Shows the privacy policy consent screen, which can't be left with Back. Accepting all records
 * the decision and the two consent flags. When the screen was opened from the splash flow, it then
 * asks for the phone permission if it is missing, and starts the map once the permission is
 * granted or the request is answered either way. Otherwise it just closes. The advanced option
 * opens the detailed policy screen instead. Extra "update" events are logged when a previous
 * version had been accepted.
 */
package com.synetro.gdzieonjest.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.Perms;
import com.synetro.gdzieonjest.PrivacyPolicy;
import com.synetro.gdzieonjest.R;

public class ActivityPrivacyPolicyGeneral extends AppCompatActivity {

    /**
     * True when the stored last decision equals 1. It only selects the extra update analytics
     * events.
     */
    private Boolean prevVersionAccepted;
    private Boolean fromSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The empty callback swallows Back, so the screen closes only through its buttons.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });

        setContentView(R.layout.activity_privacy_policy_general);
        EdgeToEdge.setupWindowInsets(this, R.id.privPolGeneralLayout);
        prevVersionAccepted = (PrivacyPolicy.getLastDecision(this) == 1);
        if(prevVersionAccepted) {
            Firebase.event("PPUpdate");
        }
        Firebase.event("PrivacyPolicyShow");

        Intent i = getIntent();
        if(i != null) {
            fromSplash = i.getBooleanExtra("fromSplash", false);
        }
    }

    public void AllClicked(View v) {
        PrivacyPolicy.decide(this);
        PrivacyPolicy.setJustTag(this, true);
        PrivacyPolicy.setRFB(this, true);
        if(prevVersionAccepted) {
            Firebase.event("PPUpdateAll");
        }
        if(fromSplash) {
            // When the permission is missing, the screen stays open until
            // onRequestPermissionsResult starts the map.
            if(!Perms.hasPhonePermission(this)) {
                Perms.askForPhonePermission(this);
            } else {
                startMap();
                finish();
            }
        } else {
            // Outside the splash flow, closing returns to whatever opened this screen.
            finish();
        }
    }

    private void startMap() {
        Intent i = new Intent(this, ActivityMap.class);
        startActivity(i);
    }

    public void AdvancedClicked(View v) {
        if(prevVersionAccepted) {
            Firebase.event("PPUpdateAdv");
        }
        Intent i = new Intent(this, PrivacyPolicyAdvanced.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every outcome continues to the map, and only the logged event differs. An empty
        // grantResults, as when the request is cancelled, counts as denied.
        if (requestCode == Perms.REQUEST_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Firebase.event("PhoneAcceptedPrivacy");
            } else {
                Firebase.event("PhoneDeniedPrivacy");
            }
            startMap();
            finish();
        }
    }

    public void PolicyLinkClicked(View v) {
        // The policy address comes from a string resource and opens in an external viewer.
        String url = getString(R.string.privacyPolicyAdaptedForFirebaseLink);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
