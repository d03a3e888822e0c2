/*
 * Tests the consent screens. ActivityPrivacyPolicyGeneral is built with a fromSplash extra.
 * Accepting all stores decision 2 with both RFB and JustTag set. From the splash it requests
 * READ_PHONE_STATE with code 2 when the permission is not held, and moves on to the map whatever
 * the answer; from settings it only finishes. PrivacyPolicyAdvanced saves nothing until both radio
 * groups are answered, marks the unanswered groups, and pre-selects stored answers. A stored ver1
 * acceptance reads as decision 1 with RFB on.
 */
package com.synetro.gdzieonjest.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RadioButton;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.PrivacyPolicy;
import com.synetro.gdzieonjest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    private ActivityPrivacyPolicyGeneral general(boolean fromSplash) {
        Intent i = new Intent(AppRun.app(), ActivityPrivacyPolicyGeneral.class).putExtra("fromSplash", fromSplash);
        return Robolectric.buildActivity(ActivityPrivacyPolicyGeneral.class, i).setup().get();
    }

    /**
     * Returns the class name of the next started activity, or null when none was started or the
     * intent has no component.
     */
    private static String next(ActivityPrivacyPolicyGeneral a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void acceptAllFromSplashStoresBothConsentsAndOpensTheMap() {
        // The permission is granted first so AllClicked goes straight on to the map without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityPrivacyPolicyGeneral pp = general(true);
        // Opening the link pops its ACTION_VIEW intent off the queue, so next(pp) later sees the
        // map launch.
        pp.PolicyLinkClicked(null);
        Intent link = shadowOf(pp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(pp.getString(R.string.privacyPolicyAdaptedForFirebaseLink), link.getDataString());
        pp.AllClicked(null);
        assertEquals(2, PrivacyPolicy.getLastDecision(pp));
        assertTrue(PrivacyPolicy.getRFB(pp));
        assertTrue(PrivacyPolicy.getJustTag(pp));
        assertEquals(ActivityMap.class.getName(), next(pp));
        assertTrue(pp.isFinishing());
    }

    @Test
    public void acceptAllAsksForPhoneStateFromSplashOnlyAndOpensTheMapEitherWay() {
        ActivityPrivacyPolicyGeneral pp = general(true);
        pp.AllClicked(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(pp).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        assertFalse(pp.isFinishing());
        // Even a denial finishes the screen, so the map opens either way.
        pp.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(pp.isFinishing());

        ActivityPrivacyPolicyGeneral fromSettings = general(false);
        fromSettings.AllClicked(null);
        // Opened from settings, accepting all requests nothing and only finishes, still storing
        // decision 2.
        assertNull(shadowOf(fromSettings).getLastRequestedPermission());
        assertTrue(fromSettings.isFinishing());
        assertEquals(2, PrivacyPolicy.getLastDecision(fromSettings));
    }

    @Test
    public void advancedSavesNothingUntilBothGroupsAreAnswered() {
        ActivityPrivacyPolicyGeneral pp = general(true);
        // Advanced closes the general screen and starts PrivacyPolicyAdvanced, which is followed
        // next.
        pp.AdvancedClicked(null);
        assertTrue(pp.isFinishing());
        PrivacyPolicyAdvanced adv = (PrivacyPolicyAdvanced) AppRun.follow();
        RadioButton rfbYes = adv.findViewById(R.id.radio1), rfbNo = adv.findViewById(R.id.radio2);
        RadioButton tagYes = adv.findViewById(R.id.radio10), tagNo = adv.findViewById(R.id.radio11);
        adv.saveClicked(null);
        // getCurrentTextColor returns ARGB, so 0xffff0000 is opaque red and 0xff000000 opaque
        // black; saving with nothing chosen marks both groups.
        assertEquals(0xffff0000, rfbYes.getCurrentTextColor());
        assertEquals(0xffff0000, tagNo.getCurrentTextColor());
        rfbYes.performClick();
        adv.saveClicked(null);
        // Answering the RFB group clears its marking on both buttons, while the tag group stays
        // marked and nothing is saved (decision 0).
        assertEquals(0xff000000, rfbNo.getCurrentTextColor());
        assertEquals(0xffff0000, tagYes.getCurrentTextColor());
        assertEquals(0, PrivacyPolicy.getLastDecision(adv));
        assertFalse(adv.isFinishing());
        tagNo.performClick();
        adv.saveClicked(null);
        assertTrue(adv.isFinishing());
        // With both groups answered the save finishes the screen and stores RFB yes and JustTag
        // no.
        assertEquals(2, PrivacyPolicy.getLastDecision(adv));
        assertTrue(PrivacyPolicy.getRFB(adv));
        assertFalse(PrivacyPolicy.getJustTag(adv));

        // A fresh screen pre-checks the answers that were just stored.
        PrivacyPolicyAdvanced again = Robolectric.buildActivity(PrivacyPolicyAdvanced.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.radio1)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radio11)).isChecked());
    }

    @Test
    public void aVersionOneDecisionCountsAsMeasurementConsentAndLeavesTheTagQuestionOpen() {
        // Only the ver1 key is stored, and it must read as decision 1 with RFB on.
        AppRun.app().getSharedPreferences("prefs", 0).edit().putBoolean("privacy_policy_accepted_ver1", true).commit();
        assertEquals(1, PrivacyPolicy.getLastDecision(AppRun.app()));
        assertTrue(PrivacyPolicy.getRFB(AppRun.app()));
        PrivacyPolicyAdvanced adv = Robolectric.buildActivity(PrivacyPolicyAdvanced.class).setup().get();
        assertTrue(((RadioButton) adv.findViewById(R.id.radio1)).isChecked());
        // Neither tag answer is checked, so the tag question starts unanswered.
        assertFalse(((RadioButton) adv.findViewById(R.id.radio10)).isChecked());
        assertFalse(((RadioButton) adv.findViewById(R.id.radio11)).isChecked());
        // allClicked upgrades the decision to 2 and turns JustTag on.
        adv.allClicked(null);
        assertEquals(2, PrivacyPolicy.getLastDecision(adv));
        assertTrue(PrivacyPolicy.getJustTag(adv));
    }
}
