/*
 * Lets the user set two privacy choices, each through a yes/no pair of radio buttons pre-filled
 * from stored PrivacyPolicy values, then either accept both at once or save the checked pair.
 * onCreate records whether the last stored decision was 1, and both click handlers use that to
 * send Firebase analytics only in that case. Each handler records a decision, stores both flags
 * and closes the screen.
 */
package com.synetro.gdzieonjest.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.PrivacyPolicy;
import com.synetro.gdzieonjest.R;

public class PrivacyPolicyAdvanced extends AppCompatActivity {
    RadioButton rb1,rb2;
    RadioButton rb10,rb11;
    private boolean prevVersionAccepted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_advanced);
        EdgeToEdge.setupWindowInsets(this, R.id.pp_adv_root);

        // Read here, before any click handler calls decide, so it reflects the state on entry to
        // the screen.
        prevVersionAccepted =(PrivacyPolicy.getLastDecision(this) == 1);

        rb1 = findViewById(R.id.radio1);
        rb2 = findViewById(R.id.radio2);
        rb10 = findViewById(R.id.radio10);
        rb11 = findViewById(R.id.radio11);

        // A stored yes checks the yes button, but no is shown as checked only once a decision of 2
        // or more exists; otherwise the pair stays empty and saveClicked refuses to save until the
        // user picks.
        if(PrivacyPolicy.getJustTag(this))
            rb10.setChecked(true);
        else if( PrivacyPolicy.getLastDecision(this)>=2)
            rb11.setChecked(true);

        if(PrivacyPolicy.getRFB(this))
            rb1.setChecked(true);
        else if( PrivacyPolicy.getLastDecision(this)>=2)
            rb2.setChecked(true);
    }

    public void allClicked(View v){
        if(prevVersionAccepted)
            Firebase.event("PPUpdateAdvAll");

        PrivacyPolicy.decide(this);
        PrivacyPolicy.setRFB(this,true);
        PrivacyPolicy.setJustTag(this,true);

        finish();
    }

    public void saveClicked(View v){
        boolean rfbYes =rb1.isChecked();
        boolean rfbNo =rb2.isChecked();
        boolean justTagYes =rb10.isChecked();
        boolean justTagNo =rb11.isChecked();
        boolean problem=false;
        // A pair with neither button checked turns both labels opaque red and blocks saving, while
        // a valid pair is reset to black so an earlier warning clears.
        if(rfbYes==false && rfbNo==false) {
            problem=true;
            rb1.setTextColor(0xffff0000);
            rb2.setTextColor(0xffff0000);
        }
        else{
            rb1.setTextColor(0xff000000);
            rb2.setTextColor(0xff000000);
        }

        if(justTagYes==false && justTagNo==false) {
            problem=true;
            rb10.setTextColor(0xffff0000);
            rb11.setTextColor(0xffff0000);
        }
        else{
            rb10.setTextColor(0xff000000);
            rb11.setTextColor(0xff000000);
        }
        // Both pairs are checked before returning, so both get highlighted in a single tap.
        if(problem)
            return;

        // Only rfbYes and justTagYes are stored; rfbNo and justTagNo only prove that a choice was
        // made.
        PrivacyPolicy.decide(this);
        PrivacyPolicy.setJustTag(this,justTagYes);
        PrivacyPolicy.setRFB(this,rfbYes);

        if(prevVersionAccepted) {
            Firebase.report("PPUpdateAdvJustTag", justTagYes);
            Firebase.report("PPUpdateAdvRFB", rfbYes);
        }

        finish();
    }

}
