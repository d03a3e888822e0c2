/*
 * Offers ad-removal purchases plus an alternative through phone-state access, logging an analytics
 * event for each decision. On create, the phone-access text is hidden when READ_PHONE_STATE is
 * already granted or the remote flag phoneAccessAdRemove is false; each branch logs its own event,
 * and DecisionOpen is logged in every case. Each pay method logs its choice and passes a product
 * id to the shared billing object on ActivityMap, while openPhonePrompt opens PhonePrompt marked
 * as coming from here and closes this screen.
 */
package com.synetro.gdzieonjest.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;

public class AdRemoveActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_remove);

        EdgeToEdge.setupWindowInsets(this, R.id.ad_remove_root_layout);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        TextView phoneAdRemoveText = findViewById(R.id.phoneAccessAdRemove);
        final boolean phonePerm =  ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        final boolean remoteConfig = Firebase.getConfigBool("phoneAccessAdRemove");
        // The permission check comes first: once it is granted, the text is hidden whatever the
        // remote flag says.
        if(phonePerm)
        {
            Firebase.event("AdsForPhoneHidePermission");
            phoneAdRemoveText.setVisibility(View.GONE);
        } else if(!remoteConfig) {
            Firebase.event("AdsForPhoneHideRemoteConfig");
            phoneAdRemoveText.setVisibility(View.GONE);
        }
                else
            {
                Firebase.event("AdsForPhoneShown");
            }

        Firebase.event("DecisionOpen");
    }

    public void payMonth(View view)
    {
        Firebase.event("DecisionPayMonthly");
        // ActivityMap.billing is a static field read directly, so it has to be set before any pay
        // button is used.
        ActivityMap.billing.buy(this, "sub_month_2025");
    }

    public void payHalfYear(View view)
    {
        Firebase.event("DecisionPayHalfYear");
        ActivityMap.billing.buy(this, "sub_halfyear_2025");
    }

    public void payYear(View view)
    {
        Firebase.event("DecisionPayYear");
        ActivityMap.billing.buy(this, "sub_year_2025");
    }

    public void payLifetime(View view)
    {
        Firebase.event("DecisionPayLifetime");
        ActivityMap.billing.buy(this, "adblock_2025");
    }

    public void openPhonePrompt(View view)
    {
        Firebase.event("AdsForPhoneClicked");
        Intent intent = new Intent(this, PhonePrompt.class);
        // The extra marks this screen as the origin, and finish removes it from the back stack.
        intent.putExtra("fromAdRemove", true);
        startActivity(intent);
        finish(); // close this activity
    }
}
