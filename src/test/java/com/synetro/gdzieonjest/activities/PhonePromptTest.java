/*
 * Tests PhonePrompt, which asks for READ_PHONE_STATE, under the Polish locale qualifier. Reached
 * through the map's ad-removal offer, the prompt shows tvPrompt2, and a grant closes it and sets
 * AdsRemovedByPhoneAccess. Opened directly, it hides tvPrompt2 and enables No only after a delay.
 * A denial keeps it open with a dialog, and a grant closes it without setting the flag. A new
 * prompt finds the permission already held and finishes at once.
 */
package com.synetro.gdzieonjest.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pl")
public class PhonePromptTest {

    /**
     * Clicks Yes and reads the permission request Robolectric recorded. On a grant it marks the
     * permission as granted on the application, so later code sees it held. It then delivers the
     * result with the same request code and permissions and returns those permissions.
     */
    private static String[] answerYes(PhonePrompt prompt, int result) {
        prompt.findViewById(R.id.btnYes).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        return asked.requestedPermissions;
    }

    @Test
    public void grantFromTheAdRemovalOfferRemovesAds() {
        ActivityMap map = AppRun.openMap("Gdansk");
        // A null view is passed to the click handler, and the offer screen it starts is followed
        // next.
        map.adRemoveClicked(null);
        Activity offer = AppRun.follow();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.phoneAccessAdRemove).getVisibility());
        offer.findViewById(R.id.phoneAccessAdRemove).performClick();
        // The offer screen must close as it hands over to the prompt.
        assertTrue(offer.isFinishing());
        PhonePrompt prompt = (PhonePrompt) AppRun.follow();
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.tvPrompt2).getVisibility());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, answerYes(prompt, PackageManager.PERMISSION_GRANTED));
        assertTrue(prompt.isFinishing());
        assertTrue(SettingsManager.getInstance().getBool("AdsRemovedByPhoneAccess"));
    }

    @Test
    public void aDenialKeepsThePromptAndOffersSettingsAndElsewhereAGrantOnlyCloses() {
        AppRun.openMap("Gdansk");
        PhonePrompt prompt = Robolectric.buildActivity(PhonePrompt.class).setup().get();
        assertEquals(View.GONE, prompt.findViewById(R.id.tvPrompt2).getVisibility());
        Button no = prompt.findViewById(R.id.btnNo);
        assertFalse(no.isEnabled());
        // No starts disabled; the test allows up to five seconds for it to become enabled.
        AppRun.runUntil(5000, no::isEnabled);
        assertTrue(no.isEnabled());
        answerYes(prompt, PackageManager.PERMISSION_DENIED);
        assertFalse(prompt.isFinishing());
        // After a denial the prompt stays open and a dialog must be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerYes(prompt, PackageManager.PERMISSION_GRANTED);
        assertTrue(prompt.isFinishing());
        // Opened directly rather than from the ad offer, a grant closes the prompt but leaves the
        // ad flag false.
        assertFalse(SettingsManager.getInstance().getBool("AdsRemovedByPhoneAccess"));

        PhonePrompt again = Robolectric.buildActivity(PhonePrompt.class).setup().get();
        // answerYes granted the permission at application level, so a fresh prompt sees it already
        // held.
        assertTrue("a permission already held closes the prompt on resume", again.isFinishing());
    }
}
