/*
 * Runs a full-screen prompt that asks for the READ_PHONE_STATE permission and cannot be left with
 * the back button. Yes starts the system request, and No, which is enabled only after four
 * seconds, closes the prompt. A grant is handled in three places: the launcher callback,
 * requestPermission when the permission is already held, and onResume. Each logs an event and
 * finishes, and when the intent carried fromAdRemove it also sets AdsRemovedByPhoneAccess. A
 * denial that Android will no longer ask about leads to a dialog that opens this app's system
 * settings, and onResume picks up a grant made there.
 */
package com.synetro.gdzieonjest.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.settings.SettingsManager;

public class PhonePrompt extends AppCompatActivity {
    private Button btnYes;
    private Button btnNo;
    private boolean fromAdRemove = false;

    /**
     * Registered as a field so the launcher exists before the activity starts, as
     * registerForActivityResult requires. The callback reads fromAdRemove when the result arrives,
     * by which time onCreate has set it.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Firebase.event("phonePrompt_granted");
                    if (fromAdRemove) {
                        Firebase.event("AdsForPhoneGranted");
                        SettingsManager.getInstance().setBool("AdsRemovedByPhoneAccess", true);
                    }
                    finish();
                } else {
                    Firebase.event("phonePrompt_denied");
                    // After a denial, a false rationale flag means the system will not show its
                    // dialog again, so the user is sent to settings; when it is true nothing
                    // happens and the user can press Yes again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        showSettingsDialog();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An enabled callback that does nothing swallows every back press, so the prompt can only
        // be left through Yes, No or a grant.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Intentionally empty to disable back navigation.
            }
        });

        setContentView(R.layout.activity_phone_prompt);

        EdgeToEdge.setupWindowInsets(this, R.id.phonePromptRoot);

        // Ukryj ActionBar jeśli istnieje
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Odczytaj parametr z Intent
        fromAdRemove = getIntent().getBooleanExtra("fromAdRemove", false);

        Firebase.event("phonePrompt_shown");

        TextView tvHeadline = findViewById(R.id.tvPromptHeadline);
        tvHeadline.setText(R.string.phonePromptHeadline);

        TextView tvPrompt = findViewById(R.id.tvPrompt);
        tvPrompt.setText(Html.fromHtml(getString(R.string.phonePrompt), Html.FROM_HTML_MODE_LEGACY));

        TextView tvPrompt2 = findViewById(R.id.tvPrompt2);
        // The extra text appears only when the prompt came from ad removal; otherwise it keeps the
        // visibility the layout gives it.
        if (fromAdRemove) {
            tvPrompt2.setVisibility(View.VISIBLE);
        }

        btnYes = findViewById(R.id.btnYes);
        btnNo = findViewById(R.id.btnNo);

        // Wyłącz przycisk "Nie" na 4 sekundy
        btnNo.setEnabled(false);
        // Runs 4000 ms later on the looper of the thread calling onCreate, the main thread, so the
        // user must wait before declining.
        new Handler().postDelayed(() -> btnNo.setEnabled(true), 4000);

        btnYes.setOnClickListener(v -> requestPermission());
        btnNo.setOnClickListener(v -> {
            Firebase.event("phonePrompt_canceled");
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Automatyczne zamknięcie jeśli uprawnienie zostało nadane
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (fromAdRemove) {
                Firebase.event("AdsForPhoneGranted");
                SettingsManager.getInstance().setBool("AdsRemovedByPhoneAccess", true);
            }
            Firebase.event("phonePrompt_granted");
            finish();
        }
    }

    private void requestPermission() {
        // Checking first avoids launching the system dialog when the permission is already
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Uprawnienie zostało już nadane
            if (fromAdRemove) {
                Firebase.event("AdsForPhoneGranted");
                SettingsManager.getInstance().setBool("AdsRemovedByPhoneAccess", true);
            }
            Firebase.event("phonePrompt_granted");
            finish();
        } else {
            // Żądaj uprawnienia
            requestPermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void showSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_denied_title)
                .setMessage(R.string.permission_denied_message)
                .setPositiveButton(R.string.open_settings, (dialog, which) -> {
                    // Opens this app's details page in system settings, addressed by a "package:"
                    // URI built from its own package name; any grant made there is noticed in
                    // onResume.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Cancelling only logs the event; the prompt stays open with back disabled, so
                    // the user still has to press Yes or No.
                    Firebase.event("phonePrompt_settings_canceled");
                    // Nie wychodzimy z aktywności, tylko pozostajemy na PhonePrompt
                })
                .show();
    }
}
