/*
 * Ties a measurement SDK's service to the host Activity lifecycle. Static flags record whether the
 * service is started, bound, and whether the local broadcast receivers are registered, and each
 * lifecycle callback checks them to decide what to set up or tear down. isActive gates starting on
 * a privacy setting, two runtime permissions, a remote-config flag and a GMS check. SDK test
 * broadcasts toggle testInProgress; in aggressive mode pause and stop skip teardown while a test
 * runs, and the DONE handler does it afterwards. Binding needs serviceStarted, so onCreate or
 * onResume must start the service before onStart can bind, and every flag change is mirrored to a
 * crash-report custom key.
 */
package com.synetro.gdzieonjest.integrations;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Crashlitics;
import com.synetro.gdzieonjest.Debug;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.PrivacyPolicy;
import com.synetro.gdzieonjest.Time;

import pl.rendator.sdk.SdkFactory;

public class RFB {
    /**
     * Name of the latest lifecycle callback, one of create, start, resume, pause, stop or destroy;
     * the test DONE handler reads it to decide whether to tear down.
     */
    private static String lastCycleEvent = "";
    private static boolean testInProgress = false;
    private static boolean listenerRegistered = false;
    private static boolean serviceStarted = false;
    private static boolean binded = false;

    /**
     * Assigned only in startService from SdkFactory.getInstance(); stopService, bind and unbind
     * check it for null before calling into it.
     */
    private static SdkFactory mSdkFactory;
    /**
     * Activity from the last bind, kept so the DONE handler, which only receives a Context, can
     * unbind with the same Activity.
     */
    private static Activity bindedA;

    /**
     * Registered for the SDK init, GSM and scheduler actions; it only logs the latest measurement.
     */
    private static BroadcastReceiver mMeasurementMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("RFB", mSdkFactory.getMeasurementManagerV1().getLastMeasurement().toString());
        }
    };

    /**
     * Acts only on composite speed tests: START sets testInProgress, DONE clears it and may finish
     * a teardown that pause or stop postponed.
     */
    private static BroadcastReceiver testEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Both prefixes are stripped because start and done actions use different namespaces,
            // so "pl.rendator.sdk.tests.DONE" becomes "DONE"; an action with neither prefix stays
            // whole and matches no branch.
            action = action.replace("pl.rendator.sdk.test.", "");

            action = action.replace("pl.rendator.sdk.tests.", "");


            // The SDK derives the test type from this intent; its string form is compared with
            // "COMPOSITE" below.
            String testType = mSdkFactory.getSpeedtestManagerV1().getTestType(intent).toString();

            Debug.log("rfb: action:" + action + " testType: " + testType);

            // Setting the flag here is what lets aggressive mode keep receivers and binding alive
            // through pause and stop.
            if (action.equals("START") && testType.equals("COMPOSITE")) {
                Crashlitics.crashlitics("RFB - composite test started");
                Firebase.event("RFBTestStart");
                Time.NOW();
                setTestInProgress(true);
            }

            if (action.equals("DONE") && testType.equals("COMPOSITE")) {
                Crashlitics.crashlitics("RFB - composite test done");
                Bundle bundle = new Bundle();
                // Fixed value and currency attached to the completion analytics event.
                bundle.putDouble("value", 0.1);
                bundle.putString("currency", "PLN");
                Firebase.event("RFBTestComplete", bundle);
                Time.NOW();
                setTestInProgress(false);

                // the app went to background while the test was running
                if(lastCycleEvent.equals("stop") || lastCycleEvent.equals("pause")){
                    // Flags are checked again because onPause may already have unregistered, and
                    // calling unregister twice would log and report a second time.
                    Crashlitics.crashlitics("RFB - test done, app not active - unregister and unbind");

                    if(listenerRegistered)
                        unregister(context);

                    if(binded)
                        RFB.unbind(bindedA);
                }
            }
        }
    };

    /**
     * Each setter writes its static field and copies the value to a crash-report key, so crash
     * logs show the state at the time of failure.
     */
    private static void setLastCycleEvent(String e){
        lastCycleEvent = e;
        Crashlitics.setCustomKey("lastCycleEvent", e);
    }


    private static void setTestInProgress(boolean testInProgress) {
        RFB.testInProgress = testInProgress;
        Crashlitics.setCustomKey("testInProgress", testInProgress);
    }

    private static void setServiceStarted(boolean serviceStarted) {
        RFB.serviceStarted = serviceStarted;
        Crashlitics.setCustomKey("serviceStarted", serviceStarted);
    }

    private static void setBinded(boolean binded) {
        RFB.binded = binded;
        Crashlitics.setCustomKey("binded", binded);
    }

    private static void setListenerRegistered(boolean listenerRegistered) {
        RFB.listenerRegistered = listenerRegistered;
        Crashlitics.setCustomKey("listeerRegistered", listenerRegistered);
    }

    /**
     * Uses the verbose check so every activation condition is reported; only starts the service,
     * leaving binding to onStart and receivers to onResume.
     */
    public static void onCreate(Activity a) {
        Firebase.event("DHRFBCreate");
        setLastCycleEvent("create");

        if(isActive(a, true)) {
            Firebase.event("RfBActive");
            Crashlitics.crashlitics("RFB onCreate - starting service");
            startService(a);
        }else{
            Crashlitics.crashlitics("RFB onCreate - inactive, not starting service");
            Firebase.event("RfBInactive");
        }
    }

    public static void onStart(Activity a) {
        setLastCycleEvent("start");

        Firebase.event("DHRFBStart");

        // Binds only when the service is running and not yet bound; receivers are never registered
        // here, only in onResume.
        if(!serviceStarted || binded) {
            Firebase.event("DRFBStartNotBinding");
            Crashlitics.crashlitics("RFB onStart - not binding");
            return;
        }

        Crashlitics.crashlitics("RFB onStart - binding");
        Firebase.event("DHRFBStartBinding");

        bind(a);
    }
    public static void onResume(Activity a) {
        setLastCycleEvent("resume");
        Crashlitics.crashlitics("RFB resume");
        Firebase.event("DHRFBResume");

        // Activation is re-checked on every resume; if any condition fails, only the service is
        // stopped and binding and registering are skipped.
        if(!isActive(a)) {
            if(serviceStarted)
                stopService();
            return;
        }

        Firebase.event("DHRFBResumeA");

        // Each step below is guarded by its own flag, so repeated resumes never start, bind or
        // register twice.
        if(!serviceStarted){
            Firebase.event("DRFBResumeB1");
            Crashlitics.crashlitics("RFB resume - starting service");
            startService(a);
        }else{
            Firebase.event("DHRFBResumeB2");
        }

        if(!binded) {
            Firebase.event("DRFBResumeC1");
            Crashlitics.crashlitics("RFB resume - binding");
            bind(a);
        }else{
            Firebase.event("DHRFBResumeC2");
        }

        if(!listenerRegistered) {
            Firebase.event("DHRFBResumeD1");
            Crashlitics.crashlitics("RFB resume - registering");
            register(a);
        }else{
            Firebase.event("DRFBResumeD2");
        }
    }

    /**
     * Remote-config switch read through the Firebase wrapper; true makes onPause and onStop return
     * early while a composite test runs.
     */
    private static boolean aggresiveMode(){
        return Firebase.getConfigBool("aggresiveRFB");
    }

    /**
     * Pause only drops the receivers; binding and service stay up until stop or destroy.
     */
    public static void onPause(Context c) {
        setLastCycleEvent("pause");
        Crashlitics.crashlitics("RFB pause");

        if(testInProgress && aggresiveMode()){
            Crashlitics.crashlitics("RFB aggressive - test in progress! Do nothing");
            return;
        }

        if(listenerRegistered) {
            Crashlitics.crashlitics("RFB pause - unregister");
            unregister(c);
        }

    }

    /**
     * Same test-in-progress guard as onPause, but stop also unbinds, leaving the service started
     * for a later onStart or onResume.
     */
    public static void onStop(Activity a) {
        setLastCycleEvent("stop");

        Crashlitics.crashlitics("RFB stop");

        if(testInProgress && aggresiveMode()){
            Crashlitics.crashlitics("RFB aggressive - test in progress - do nothing");
            return;
        }

        if (listenerRegistered) {
            Crashlitics.crashlitics("RFB stop - unregister");
            unregister(a);
        }

        if(binded) {
            Crashlitics.crashlitics("RFB stop - unbind");
            unbind(a);
        }
    }

    /**
     * Teardown ignores testInProgress and runs in order receivers, binding, service; unbinding
     * first means unbind still sees serviceStarted true and calls the SDK.
     */
    public static void onDestroy(Activity a) {
        setLastCycleEvent("destroy");
        Crashlitics.crashlitics("RFB onDestroy");

        if(listenerRegistered) {
            Crashlitics.crashlitics("RFB onDestroy - unregister");
            unregister(a);
        }

        if(binded) {
            Crashlitics.crashlitics("RFB onDestroy - unbind");
            unbind(a);
        }

        if(serviceStarted) {
            Crashlitics.crashlitics("RFB onDestroy - stop service");
            stopService();
        }
    }

    private static void startService(Activity a) {
        Firebase.event("RFBStartService");

        Crashlitics.crashlitics("RFB startService method");

        Crashlitics.crashlitics("SdkFactory.init(a.getApplicationContext());");


        Firebase.event("DRFBStartService2");
        // If getInstance returns null, serviceStarted stays false, so later bind calls return
        // early and onResume retries the start.
        mSdkFactory = SdkFactory.getInstance();

        if(mSdkFactory != null) {
            Firebase.event("DRFBFactoryInstanceOk");
            Crashlitics.crashlitics("mSdkFactory.getMeasurementManager().start();");
            mSdkFactory.getMeasurementManagerV1().start();
            Firebase.event("DRFBFactoryInstanceOk2");
            setServiceStarted(true);
        }else{
            Firebase.event("DRFBFactoryInstanceNull");
        }
    }

    /**
     * Clears serviceStarted even when mSdkFactory is null, so the next onResume starts again.
     */
    public static void stopService() {
        Crashlitics.crashlitics("RFB stopService");

        Firebase.event("DRFStopService");

        if(mSdkFactory != null) {
            Crashlitics.crashlitics("mSdkFactory.getMeasurementManager().stop();");
            mSdkFactory.getMeasurementManagerV1().stop();
        }
        setServiceStarted( false);
    }

    private static void bind(Activity a) {
        Crashlitics.crashlitics("RFB bind method");

        Firebase.event("DHRFBBinding");

        // A no-op unless the service started; binded then stays false and onResume tries again.
        if(!serviceStarted || mSdkFactory == null)
            return;

        Firebase.event("DHRFBBinding2");

        Crashlitics.crashlitics("mSdkFactory.getMeasurementManager().bindService();");

        mSdkFactory.getMeasurementManagerV1().bindService(a);

        Firebase.event("DHRFBBinding3");

        setBinded(true);
        // Stored after binding so the DONE handler unbinds the same Activity.
        bindedA = a;
    }

    private static void unbind(Activity a){
        Crashlitics.crashlitics("RFB unbind method");

        // The SDK unbind is called only while the service is marked started; the flag is cleared
        // either way.
        if(serviceStarted && mSdkFactory != null) {
            Crashlitics.crashlitics("mSdkFactory.getMeasurementManager().unbindService();");
            mSdkFactory.getMeasurementManagerV1().unbindService(a);
        }
        setBinded(false);
    }

    private static void register(Activity a) {
        Firebase.event("DRFBRegister");
        Crashlitics.crashlitics("RFB registering broadcast receiver method");

        // Test actions go to testEventReceiver; listenerRegistered covers this and the second
        // registration below together.
        IntentFilter f = new IntentFilter();
        f.addAction("pl.rendator.sdk.test.START");
        f.addAction("pl.rendator.sdk.test.END");
        f.addAction("pl.rendator.sdk.tests.DONE");
        Crashlitics.crashlitics("LocalBroadcastManager.getInstance(a).registerReceiver(testEventReceiver, f);");
        LocalBroadcastManager.getInstance(a).registerReceiver(testEventReceiver, f);
        setListenerRegistered(true);



        // The measurement receiver is registered alongside; unregister removes both receivers
        // under the same flag.
        IntentFilter ff = new IntentFilter();
        ff.addAction("pl.rendator.sdk.INITIALIZED");
        ff.addAction("newGsmData");
        ff.addAction("newGsmSignal");
        ff.addAction("pl.rendator.sdk.scheduler.START");
        ff.addAction("pl.rendator.sdk.scheduler.STOP");
        ff.addAction("pl.rendator.sdk.scheduler.UPDATED");




        LocalBroadcastManager.getInstance(a).registerReceiver(mMeasurementMessageReceiver, ff);


    }

    private static void unregister(Context context) {
        Firebase.event("DRFUnregister");
        Crashlitics.crashlitics("RFB unregister listener method");

        Crashlitics.crashlitics("LocalBroadcastManager.getInstance(context).unregisterReceiver(testEventReceiver);");
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
        lm.unregisterReceiver(testEventReceiver);
        lm.unregisterReceiver(mMeasurementMessageReceiver);


        setListenerRegistered(false);
    }

    /**
     * Quiet variant used on every resume, so the per-condition reports come only from onCreate.
     */
    public static boolean isActive(Context context){
        return isActive(context, false);
    }

    /**
     * Reports each condition and the running AND of them, so analytics show where the chain first
     * fails; e.g. policy and phone true but location false gives RFBCheck2 true and RFBCheck3 to
     * RFBCheck5 false.
     */
    public static boolean isActive(Context context, boolean verbose) {
        boolean rfb = PrivacyPolicy.getRFB(context);
        boolean phonePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean locationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean remoteConfigEnabled = FirebaseRemoteConfig.getInstance().getBoolean("RFB");
        boolean gmsAvailable = AppVersionInfo.checkGMS(context);

        if(verbose) {
            Firebase.report("RFBCheckPolicy", rfb);
            Firebase.report("RFBCheckPhonePerm", phonePermission);
            Firebase.report("RFBCheckLocationPerm", locationPermission);
            Firebase.report("RFBCheckRemoteConfig", remoteConfigEnabled);
            Firebase.report("RFBCheckGMS", gmsAvailable);

            Firebase.report("RFBCheck2", (rfb && phonePermission));
            Firebase.report("RFBCheck3", (rfb && phonePermission && locationPermission));
            Firebase.report("RFBCheck4", (rfb && phonePermission && locationPermission && remoteConfigEnabled));
            Firebase.report("RFBCheck5", (rfb && phonePermission && locationPermission && remoteConfigEnabled && gmsAvailable));
        }
        // active only when all conditions are met
        boolean ret = !rfb || !phonePermission || !locationPermission || !remoteConfigEnabled || !gmsAvailable;
        // ret is true if any condition is false, so negating it gives true only when all five
        // hold.
        return !ret;
    }


}
