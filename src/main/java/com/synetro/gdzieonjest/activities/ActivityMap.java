/*
 * Runs the main map screen. It builds the Google map, restores the camera, and polls the server
 * for vehicles near the camera, then redraws markers, tracks and info boxes from each reply. The
 * poll is a loop on mHandler: mUpdateTask sends a RadarRequest, ServerReponseReceived hands the
 * reply to a ResponseParser AsyncTask, and that task's onPostExecute applies it and posts the next
 * mUpdateTask. selectedKey and pinnedKey name the vehicles shown in the selected and pinned info
 * boxes, with 0 meaning none. Most show and hide helpers end in refreshMapPadding, so the map's
 * padding follows the visible panels. Radar, target, chosen lines and camera position are kept in
 * SharedPreferences and re-read on resume.
 */
package com.synetro.gdzieonjest.activities;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Crashlitics;
import com.synetro.gdzieonjest.DayZero;
import com.synetro.gdzieonjest.Debug;
import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.GeoTools;
import com.synetro.gdzieonjest.InfoBox;
import com.synetro.gdzieonjest.InfoBoxPin;
import com.synetro.gdzieonjest.LinesMetadata;
import com.synetro.gdzieonjest.MarkersManager;
import com.synetro.gdzieonjest.MyDialog;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.Perms;
import com.synetro.gdzieonjest.PlacesHistory;
import com.synetro.gdzieonjest.PrivacyPolicy;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.Time;
import com.synetro.gdzieonjest.ViewCorrector;
import com.synetro.gdzieonjest.ads.AdAlertManager;
import com.synetro.gdzieonjest.ads.Consent;
import com.synetro.gdzieonjest.ads.FullScreenAd;
import com.synetro.gdzieonjest.bikes.BikesManager;
import com.synetro.gdzieonjest.billing.billing3;
import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.cities.cityIcons;
import com.synetro.gdzieonjest.communication.CentralReports;
import com.synetro.gdzieonjest.communication.HttpRequest;
import com.synetro.gdzieonjest.communication.RadarRequest;
import com.synetro.gdzieonjest.communication.RadarResponse;
import com.synetro.gdzieonjest.communication.ReverseGeoLocation;
import com.synetro.gdzieonjest.communication.ServerEvent;
import com.synetro.gdzieonjest.communication.ServerResponseReceiver;
import com.synetro.gdzieonjest.communication.SimpleHttp;
import com.synetro.gdzieonjest.communication.VehicleInfo;
import com.synetro.gdzieonjest.fcm.FCMSubscriber;
import com.synetro.gdzieonjest.fcm.FCMToken;
import com.synetro.gdzieonjest.graphics.Dimmensions;
import com.synetro.gdzieonjest.graphics.IconFactory;
import com.synetro.gdzieonjest.integrations.RFB;
import com.synetro.gdzieonjest.integrations.SkyCash;
import com.synetro.gdzieonjest.integrations.TraficarApp;
import com.synetro.gdzieonjest.models.DataManager;
import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.models.Orphan;
import com.synetro.gdzieonjest.models.SharedCar;
import com.synetro.gdzieonjest.models.VehicleData;
import com.synetro.gdzieonjest.settings.Countdown;
import com.synetro.gdzieonjest.settings.NightMode;
import com.synetro.gdzieonjest.settings.OnceADay;
import com.synetro.gdzieonjest.settings.OnceAMonth;
import com.synetro.gdzieonjest.settings.PrefKeys;
import com.synetro.gdzieonjest.settings.SettingsManager;
import com.synetro.gdzieonjest.stops.BusStops;
import com.synetro.gdzieonjest.stops.LinesWrapper;
import com.synetro.gdzieonjest.stops.Stop;
import com.synetro.gdzieonjest.stops.StopsParser;
import com.synetro.gdzieonjest.stops.fileDownload;
import com.synetro.gdzieonjest.stops.stopBoxWrapper2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One object takes several callbacks, each registered with this: map readiness through
 * getMapAsync, preference changes in onCreate, server replies through SimpleHttp, HttpRequest and
 * RadarRequest, camera idle in onMapReady, reverse-geocoding results in showFilter, and line chip
 * clicks through the LinesWrapper listener.
 */
public class ActivityMap extends AppCompatActivity implements OnMapReadyCallback, SharedPreferences.OnSharedPreferenceChangeListener, ServerResponseReceiver, GoogleMap.OnCameraIdleListener, ReverseGeoLocation.ReverseGeoLocationInterface, LinesWrapper.lineClickListener {

    private static final String TAG = "BusLive";
    /**
     * Request index given to ReverseGeoLocation when the target has no description yet;
     * onReverseGeocoded receives it but does not check it.
     */
    private static final int GEOCODE_TARGET = 77;
    /**
     * callIndex for the getLines request sent in initCity; ServerReponseReceived stores its result
     * array under the allLines preference key.
     */
    private static final int LINES_REQUEST = 8867;
    /**
     * Below this camera zoom, vehicle markers other than the selected one are dropped in
     * doInBackground and city icons are shown. A lastZoom of 0 means no idle event yet and never
     * counts as below it.
     */
    private static final float MIN_ZOOM = 8f;
    /**
     * Static, so once the user answers No to the change-city dialog, onCameraIdle stops offering a
     * city change for the rest of the process, even in a new activity instance.
     */
    private static boolean askToMove = true;
    /**
     * Matched in onActivityResult to read the place picked in the Places autocomplete screen
     * started by AutoCompleteSessionStart.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2123;
    LinearLayout adLayout;
    /**
     * When true, taps on vehicle markers select nothing, and every applied radar reply removes all
     * drawn track polylines.
     */
    public static boolean dotsOnly = false;
    private TextView adRemoveButton;
    View filterPanel;

    /**
     * Shows and hides the city icons; ResponseParser shows them when the reply has too many
     * results or the zoom is below MIN_ZOOM, and OnMarkerClick reads a city name back from a
     * tapped icon.
     */
    private cityIcons mCityIcons;
    /**
     * callIndex for the stops_update.php check sent at the end of onCreate; the reply decides
     * whether downloadUpdate runs.
     */
    private static final int STOPS_CHECK_UPDATE_REQUEST = 9922444;
    /**
     * Created on the first stop or place marker tap and kept afterwards; refreshMapPadding reads
     * its height only while a stop or place is selected.
     */
    protected stopBoxWrapper2 stopBoxWrap = null;
    private View TVselectedLines;
    private TextView TVTarget;
    TextView tvAlert;
    /**
     * Time.NOW() of the last user action. It is set by taps, clicks, resume and camera idle, and
     * read only by showFullScreenAdIfNeeded, which requires more than 4 units of idle time before
     * a strategy 2 ad.
     */
    private long lastAction;

    /**
     * Box for the pinned vehicle. It is filled and shown only while the selected vehicle differs
     * from the pinned one.
     */
    private InfoBoxPin infoBoxPin = null;
    /**
     * Box for the selected vehicle. infoBoxUpdateTask refills it every second and each applied
     * radar reply refills it.
     */
    private InfoBox infoboxSel = null;
    private View placesHistoryBox = null;

    CardView bikes_box;


    /**
     * Null means the target marker has to be added again. RefreshTarget creates it lazily and
     * resets it to null when the target is switched off.
     */
    private Marker TargetMarker = null;
    private Circle targetCircle = null;

    /**
     * Radar marker and circle follow the same pattern: RefreshRadar creates them when a radar
     * position is saved and removes and nulls them when it is not.
     */
    private Marker RadarMarker = null;
    private Circle radarCircle = null;

    private View upperPanel = null;
    private View settingsButton = null;

    CardView traficar_box;

    /**
     * Reset to empty by turnRadar each time the radar is toggled.
     */
    public String radarDescription = "";
    /**
     * Cached label of the target. Empty means showFilter loads it from settings and, if it is
     * still empty, starts a reverse-geocoding request whose result lands here.
     */
    public String targetDescription = "";

    public SharedPreferences settings = null;
    /**
     * Key of the selected vehicle, 0 for none. Keys index data.vehicles and
     * markersManager.markers, and they are sent with each RadarRequest.
     */
    public int selectedKey = 0;
    /**
     * Key of the pinned vehicle, 0 for none. pinClick copies selectedKey here, and unPinClick
     * resets it.
     */
    public int pinnedKey = 0;
    private AdAlertManager adAlertManager = null;

    RelativeLayout mainLayout;

    private FusedLocationProviderClient fusedLocationClient;

    DataManager data = new DataManager();
    public MarkersManager markersManager;
    private BikesManager bikesManager;
    public IconFactory iconFactory=null;

    /**
     * Radii are passed to RadarRequest and multiplied by 100 for the map circles, whose radius is
     * in metres. The default 15 draws a 1500 m radar circle and the cap of 40 in readSettings
     * gives 4000 m. The fields are static, so onResume can compare old and new values.
     */
    private static int radarRadius = 15;
    private static int targetRadius = 8;

    /**
     * Tracks of the selected vehicle from the latest applied reply. The list is static, so it is
     * shared by all activity instances, and dropPolylines removes and clears it.
     */
    private static final List<Polyline> polylines = new ArrayList<>();
    /**
     * Switch lines drawn from each applied reply. dropPolylines clears them; it runs whenever the
     * reply's path vehicle is known.
     */
    private static final List<Polyline> switchPolylines = new ArrayList<>();
    private Polyline polyTripStart = null;
    private Polyline polyTripEnd = null;

    private static final List<Circle> circles = new ArrayList<>();

    /**
     * Pinned vehicle's track. ResponseParser rebuilds it on every applied reply, and
     * hideLineInfobox removes it when the pinned box closes.
     */
    private static final List<Polyline> polylinesPin = new ArrayList<>();
    public Polyline polyPredicted = null;
    public Polyline polyPredictedPin = null;

    /**
     * Handles taps on the three car card views by launching the external integration. Other ids
     * fall out of the switch with no action, and any exception is only printed.
     */
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.Traficar_info:
                case R.id.Traficar_close:
                case R.id.Traficar_but:
                    TraficarApp app = new TraficarApp();
                    app.launch(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Set to Time.NOW() on resume and to 0 on pause. ResponseParser measures time on screen from
     * it for timed events and prompts, and a value of 0 makes that time count as 0.
     */
    public static long timeResume = 0;
    /**
     * Seconds since the epoch at the last onPause. It stays 0 until the first pause, and onResume
     * uses it to decide whether a long absence resets the selection.
     */
    private long tPause;

    private ImageView fabPin;
    private View fabZoomIn;
    private View fabZoomOut;

    private View fabTicket;
    ImageView searchButton;
    private SettingsManager settingsManager = null;

    /**
     * Computed by refreshMapPadding and applied to the map again after every applied radar reply.
     */
    private int map_padding_bottom = 0;
    private int map_padding_up = 0;

    private City newCity = null;

    private LinesWrapper lw=null;

    private View linesNavBox = null;

    private View radarNavBox = null;
    private View targetNavBox = null;

    /**
     * Set once in onCreate. It skips styling in setMapStyle and drives the one-time HMS start
     * event.
     */
    private boolean HMSOnly = false;
    private boolean HMS_event_sent = false;

    /**
     * Set when the my-position button asks for location permission, so that a grant from that
     * request does not go on to ask for phone permission.
     */
    private boolean dontAskForPhone = false;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Makes the ad report and the NightMode event fire once per activity object, on the first
     * reply at least 20 time units after resume.
     */
    private boolean onceAdReport = true;

    /**
     * Limits the pay wall to one showing per activity object.
     */
    private boolean payWallshown = false;
    /**
     * Set by a short pause and resume. The next applied reply then recentres on the selected
     * vehicle if it is off screen, after which the flag is cleared.
     */
    private boolean centerToSelected = false;

    /**
     * Points to the newest activity, set on create and on resume. The rating and phone prompts,
     * and the lines reply handler, use it as their Context.
     */
    public static ActivityMap instance;

    /**
     * Static billing object, replaced on every onCreate. The pay buttons in
     * askPremiumDialogListener and adRemoveClicked call buy on it.
     */
    public static billing3 billing;




    /**
     * Setup order matters. settings and SettingsManager must exist before initCity and the
     * managers read them. dimmensions must exist before IconFactory, MarkersManager and the marker
     * sizes use it. adRemoveButton and adLayout must be found before the direct updateConfig call
     * pads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Each back press closes only the first open item in the listed order. When nothing is
        // open, the callback disables itself and dispatches again so the default back handling
        // runs; it stays disabled afterwards.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 1. Close stop box if open
                if (Buslive.busStops != null && (Buslive.busStops.selectedStop != null || Buslive.busStops.selectedPlace != null)) {
                    hideStopBox();
                    return;
                }
                // 2. Close traficar card
                if (traficar_box != null && traficar_box.getVisibility() == View.VISIBLE) {
                    hideTraficarBox();
                    return;
                }
                // 3. Close bikes card
                if (bikes_box != null && bikes_box.getVisibility() == View.VISIBLE) {
                    hideBikesBox();
                    return;
                }
                // 4. Deselect vehicle — back to default map layout
                if (selectedKey != 0) {
                    unSelectKey();
                    return;
                }
                // 5. Allow normal back (exit or back stack)
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        setContentView(R.layout.activity_map);
        EdgeToEdge.setupWindowInsets(this, R.id.main_layout);
        // Works out whether only HMS services are present; GMS and HMS availability are also
        // recorded as crash-report keys.
        HMSOnly = AppVersionInfo.HMSonly(this);
        Crashlitics.setCustomKey("GMS", AppVersionInfo.checkGMS(this));
        Crashlitics.setCustomKey("HMS", AppVersionInfo.checkHMS(this));
        // Starts the FCM token request, and AdAlertManager gets its static setup before any radar
        // reply feeds it.
        FCMToken tok = new FCMToken();
        tok.getToken();
        AdAlertManager.init(this);


        // Starts the asynchronous last-location lookup early so that myLocation may already be set
        // when alignMap and applyTarget need it. mUpdateTask refreshes it again on every poll.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        refreshCurrentLocation();
        instance = this;
        lastAction = Time.NOW();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetch the remote parameters
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                // Fetch was done
                Log.i("start", "remoteConfig fetched");
                updateConfig();
            } else {
                Log.i("start", "remoteConfig fetch failed");
            }
        });

        RFB.onCreate(this);
        // A new billing object per activity; it is stored in a static field, so code outside this
        // activity reaches the latest one.
        billing = new billing3(this);


        // Private preferences file named prefs. ServerReponseReceived opens the same file again
        // through instance when it stores the lines list.
        settings = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Unregistered in onDestroy. In between, changes to the four keys handled in
        // onSharedPreferenceChanged act at once.
        settings.registerOnSharedPreferenceChangeListener(this);
        SettingsManager.init(settings);
        settingsManager = SettingsManager.getInstance();

        Firebase.report("tripStopsEnabled", settingsManager.getBool("nearestStops"));
        // When no city was ever saved, the empty default is passed to City.factory through
        // initCity.
        String cityName = settings.getString("City", "");
        dimmensions = new Dimmensions(this);
        iconFactory = new IconFactory(this);
        initCity(cityName);


        // bikesManager gets the shared mHandler, which is already set because field initialisers
        // run before onCreate.
        bikesManager = new BikesManager(this, mHandler);
        mCityIcons = new cityIcons(this);

        markersManager = new MarkersManager(iconFactory, dimmensions);
        // The map arrives later in onMapReady. Until then MyMap.map may be null, and several
        // refresh methods return early or skip work for that reason.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        fabZoomIn = findViewById(R.id.fab_zoom_in);
        fabZoomOut = findViewById(R.id.fab_zoom_out);
        fabTicket = findViewById(R.id.fab_ticket);
        fabPin = findViewById(R.id.fab_pin);
        mainLayout = findViewById(R.id.main_layout);
        adLayout = findViewById(R.id.AdLayout);
        searchButton = findViewById(R.id.searchButton);
        filterPanel = findViewById(R.id.filter_panel);

        // Both boxes read from the same DataManager that ResponseParser fills, so they show the
        // data of the latest parsed reply.
        infoBoxPin = new InfoBoxPin(mainLayout, data);
        infoboxSel = new InfoBox(mainLayout, data);
        placesHistoryBox = findViewById(R.id.PlacesHistoryBox);

        targetNavBox = findViewById(R.id.TargetNavBox);
        radarNavBox = findViewById(R.id.RadarNavBox);
        linesNavBox = findViewById(R.id.LinesNavBox);
        upperPanel = findViewById(R.id.UpperPanel);
        settingsButton = findViewById(R.id.cogButton);


        tvAlert = findViewById(R.id.textAlert);

        TVselectedLines = findViewById(R.id.TVselectedLines);

        // Shows the chosen lines as chips; clicks on them come back through lineClick.
        lw = new LinesWrapper(TVselectedLines);
        lw.setChangeListener(this);
        TVTarget = findViewById(R.id.TVTarget);


        adRemoveButton = findViewById(R.id.AdRemoveButton);
        adAlertManager = new AdAlertManager(adLayout,tvAlert,adRemoveButton);
        // Applied only now, because updateConfig writes padding into adRemoveButton and adLayout,
        // which are found just above.
        updateConfig();
        // A pending message URL is consumed once. It is cleared before the screen opens, so a
        // later onCreate does not show it again.
        if (Buslive.MessageToShow != null) {
            String addr = Buslive.MessageToShow;
            Buslive.MessageToShow = null;
            showWebMessage(addr);
        }
        // CentralReports.send is called once on every create.
        CentralReports.send(this);
        // Builds protocol, primary domain, a colon, the API port and /api/stops_update.php from
        // the current city. The reply, carrying stops_size and stops_md5, comes back under
        // STOPS_CHECK_UPDATE_REQUEST.
        String server = Buslive.city.primaryDomainName();
        int port = Buslive.city.getApiPort();
        String url = Buslive.protocol() + server + ":" + port + "/api/stops_update.php";
        Log.d("LUPDATE", "Checking for update: " + url);
        new SimpleHttp(url, this, STOPS_CHECK_UPDATE_REQUEST).call();

        // The consent form is prepared only when remote config askForConsent is true and the app
        // is outside its free period.
        if (remoteConfig.getBoolean("askForConsent") && !AdAlertManager.inFreePeriod())
            Consent.prepareConsentForm(this);
    }


    /**
     * Tapping the lines box with a vehicle pinned selects that vehicle and centres on it. With
     * nothing pinned (0), the tap only records the action time.
     */
    public void lineBoxClick(View view) {
        lastAction = Time.NOW();
        if (pinnedKey > 0) {
            selectKey(pinnedKey);
            centerTo(pinnedKey);
        }
    }


    /**
     * Opens NotificationActivity with the given URL in the url extra.
     */
    private void showWebMessage(String addr) {
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("url", addr);
        startActivity(intent);
    }

    /**
     * All three conditions must hold: the named ticket package is installed, the city shows
     * tickets, and remote ticketsIcon equals 2. readSettings shows fabTicket only when ticketsIcon
     * equals 1, so the two ticket placements never appear together.
     */
    private boolean tickets2Visible() {
        boolean skycashInstalled = AppVersionInfo.packageExists("com.skycash.beta");
        boolean visTickets = Buslive.city.visibleTickets();
        boolean mode2 = remoteConfig.getLong("ticketsIcon") == 2;
        Debug.log("MODE2 skycash: " + skycashInstalled + " tickets: " + visTickets + " mode2 " + mode2);
        return skycashInstalled && visTickets && mode2;
    }

    /**
     * Sets Buslive.city first, because the domain, port and city code below all come from it. It
     * then starts the lines CSV download, resets lines metadata, requests the lines list,
     * subscribes to the city's FCM topic and shows the layers button only where the city allows
     * it. onCreate and selectCity both call it.
     */
    private void initCity(String cityName) {

        Firebase.event("START_" + cityName);
        Buslive.city = City.factory(cityName);
        String server = Buslive.city.primaryDomainName();
        int port = Buslive.city.getApiPort();
        String lowerCase = Buslive.city.cityCode().toLowerCase();

        // domainPath ends with a slash, so file names such as lines, stops.json and places.json
        // can be appended to it.
        String domainPath = Buslive.protocol() + server + ":" + port + "/";
        new fileDownload(domainPath + "lines", lowerCase + "_lines.csv", this).start();

        LinesMetadata.init();

        new HttpRequest("getLines", this, LINES_REQUEST).call();

        FCMSubscriber.subscribe(Buslive.city.getName());

        findViewById(R.id.fab_layers).setVisibility(Buslive.city.visibleLayers() ? View.VISIBLE : View.GONE);

    }


    /**
     * Null checks are needed in these hide helpers: the history box may be absent from the layout,
     * and the two cards exist only after their ViewStub has been inflated.
     */
    void hidePlacesBox() {
        if (placesHistoryBox != null) placesHistoryBox.setVisibility(View.GONE);

    }

    void hideTraficarBox() {
        if (traficar_box != null) traficar_box.setVisibility(View.INVISIBLE);
    }

    void hideBikesBox() {
        if (bikes_box != null) bikes_box.setVisibility(View.INVISIBLE);
    }

    /**
     * A ViewStub can be inflated only once and leaves the hierarchy afterwards. The null check
     * keeps a second call from looking the stub up again and inflating it twice.
     */
    void inflateTraficarBox() {
        if (traficar_box == null)
            traficar_box = (CardView) ((ViewStub) findViewById(R.id.traficar_stub)).inflate();
    }

    void inflateBikesBox() {
        if (bikes_box == null) {
            bikes_box = (CardView) ((ViewStub) findViewById(R.id.bikes_stub)).inflate();
        }

    }


    /**
     * Clears everything tied to the old city before switching: it saves the camera, removes stops,
     * vehicle data, markers and cached icons, and hides bikes. It then builds the new city, parses
     * its stops, moves the camera and redraws target, radar and stops, followed by a poll.
     */
    public void selectCity(String cityName) {
        Log.i("Buslive", "switch to city " + cityName);
        saveSettings();
        // Stays true until onResume. Later saveSettings calls in between skip writing the camera
        // while it moves to the new city.
        switchingCity = true;

        Buslive.busStops.removeAll();
        data.vehicles.clear();
        removeAllMarkers();
        iconFactory.clearCache();

        // Bikes of the old city are hidden here. readSettings further down shows them again if the
        // new city and the bikesOn setting allow it.
        bikesManager.RefreshBikes(false);
        Buslive.city = City.factory(cityName);
        // commit writes synchronously, so the new city name is stored before initCity and the rest
        // of the switch run.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("City", cityName);
        editor.commit();
        initCity(cityName);
        // Buslive.busStops is replaced before parsing starts, so other code sees the new, still
        // empty set instead of the old city's stops.
        Buslive.busStops = new BusStops(this);
        StopsParser stopsParser = new StopsParser(this);
        stopsParser.execute(Buslive.busStops);

        Log.d("SETPOS", "alignMap from selectCity");
        alignMap();
        RefreshTarget();
        RefreshRadar();
        RefreshBusStops();

        unSelectKey();
        hideStopBox();
        hideAllBoxes();
        readSettings();
        showFilter(true);
        // Restarts the once-a-second info box refresh. Repeated posts do not pile up, because the
        // task removes its own pending posts before posting again.
        mHandler.postDelayed(infoBoxUpdateTask, 1000);
        // The upper panel shows only when the city supports a target and neither a selected nor a
        // pinned vehicle is shown. hideLineInfobox and onResume apply the same rule.
        findViewById(R.id.UpperPanel).setVisibility(((Buslive.city.visibleTarget()&&selectedKey==0)&&(pinnedKey==0))?View.VISIBLE:View.GONE);
        targetNavBox.setVisibility(Buslive.city.visibleTarget()?View.VISIBLE:View.GONE);
        makeRequestNow();


    }

    /**
     * Lifecycle calls are forwarded to RFB here and in onDestroy, onResume, onStop and onPause.
     */
    public void onStart() {
        super.onStart();
        RFB.onStart(this);


    }

    /**
     * Unregisters the preference listener added in onCreate before the activity is destroyed.
     */
    @Override
    public void onDestroy() {

        RFB.onDestroy(this);

        settings.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();

    }

    /**
     * Refreshes state after returning from other screens. A long absence resets the selection.
     * Radii and line filters are re-read and only changed circles are redrawn. Prompts that depend
     * on permissions or ad strategy are checked, and a selection whose line is no longer chosen is
     * dropped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lastAction = Time.NOW();


        Log.i("start 3", "35");

        RFB.onResume(this);
        Log.i("start 3", "36");

        switchingCity = false;
        timeResume = Time.NOW();

        // When a pause was recorded and more than 300 units separate it from this resume, the
        // selection, stop box and filtered-out markers are cleared. Otherwise the selection is
        // kept and the next applied reply recentres on it.
        if (tPause > 0 && (timeResume - tPause)>300) {
            unSelectKey();
            hideStopBox();
            hideNotSelected();
        } else centerToSelected = true;


        // The history box is always closed on return.
        hidePlacesBox();

        AppVersionInfo.checkServices(this);


        instance = this;
        active = true;
        // The radii are compared before and after readSettings, so only a circle whose radius
        // changed is redrawn.
        int oldTarget = targetRadius;
        int oldRadar = radarRadius;
        readSettings();
        boolean changed = false;

        if (targetRadius != oldTarget) {

            RefreshTarget();
            changed = true;
        }
        if (radarRadius != oldRadar) {
            RefreshRadar();
            changed = true;
        }



        // RefreshTarget and RefreshRadar already schedule a poll, so a direct request is made only
        // when neither ran.
        if (!changed) makeRequestNow();
        showFilter(true);
        // Starts the once-a-second box refresh, which returns without reposting after onPause
        // clears active.
        mHandler.postDelayed(infoBoxUpdateTask, 1000);
        // With strategy 1 the full-screen ad is shown on resume until it has been presented once;
        // strategy 2 is handled after radar replies instead.
        if (FullScreenAd.strategy == 1) {
            if (!FullScreenAd.presented)
                FullScreenAd.show(this);
        }

        // restore center of the map
        ViewCorrector.moveToCenterIfNeeded(Buslive.city,null);

        findViewById(R.id.UpperPanel).setVisibility(((Buslive.city.visibleTarget()&&selectedKey==0)&&(pinnedKey==0))?View.VISIBLE:View.GONE);
        targetNavBox.setVisibility(Buslive.city.visibleTarget()?View.VISIBLE:View.GONE);


        // Needs the RFB privacy flag, granted location and missing phone permission. Then, at most
        // once a day, a 1-in-20 draw (nextInt(20) returning 0) decides whether the extra phone
        // question is asked.
        if (PrivacyPolicy.getRFB(this)&&Perms.hasLocationPermission(this) && !Perms.hasPhonePermission(this)) {
            OnceADay oneADay = new OnceADay("extraPhoneQuestion", this);
            if (oneADay.get()) {
                boolean takeable = new Random().nextInt(20) == 0;
                if (takeable) {
                    Firebase.event("RFBExtraPhoneQuestion");
                    Perms.askForPhonePermission(this, Perms.REQUEST_PHONE_EXTRA);
                }
            }
        }
        // Stop box colours are refreshed only while a stop or place is selected.
        if (stopBoxWrap!=null&&Buslive.busStops!=null&&(Buslive.busStops.selectedStop!=null||Buslive.busStops.selectedPlace!=null))
        stopBoxWrap.updateColors();
        unselectIfLineUnselected();
    }

    private void unselectIfLineUnselected() {
        if (selectedKey==0)
            return;
        VehicleData vehicle = data.vehicles.get(selectedKey);
        if (vehicle==null)
            return;
        // A key with no vehicle data has already returned above, so vehicle.name is safe to read
        // here.
        if (!Buslive.selectedLines.empty() && !Buslive.selectedLines.selected(vehicle.name))
                unSelectKey();

    }

    /**
     * Forwards onStop to RFB after the platform call.
     */
    @Override
    protected void onStop() {
        super.onStop();
        RFB.onStop(this);
    }

    /**
     * Reads everything the screen takes from settings: line filter, radii, bikes, traffic, zoom
     * buttons and the ticket button. Both radii are stored as strings. A missing or non-numeric
     * value falls back to 8 or 15, and values above 40 are cut to 40, so a stored 100 draws a 4000
     * m circle.
     */
    private void readSettings() {
        readLinesFromSettings();
        try {
            targetRadius = Integer.parseInt(settings.getString("TargetRadius", "8"));
        } catch (Exception e) {
            targetRadius = 8;
        }
        // The same cap of 40 is applied to the radar radius below.
        targetRadius = Math.min(targetRadius, 40);

        try {
            radarRadius = Integer.parseInt(settings.getString("RadarRadius", "15"));
        } catch (Exception e) {
            radarRadius = 15;
        }
        radarRadius = Math.min(radarRadius, 40);
        // Bikes show only when the city supports them and the bikesOn setting is set; otherwise
        // RefreshBikes(false) hides them.
        bikesManager.RefreshBikes(Buslive.city.visibleBikes()&&settingsManager.getBool("bikesOn"));
        if (MyMap.map != null) MyMap.map.setTrafficEnabled(settingsManager.getBool("Traffic"));
        boolean zoomControls = settingsManager.getBool("zoomControls");
        fabZoomIn.setVisibility(zoomControls?View.VISIBLE:View.GONE);
        fabZoomOut.setVisibility(zoomControls?View.VISIBLE:View.GONE);
        // The floating ticket button needs the city to show tickets, the ticketIcon setting and
        // remote ticketsIcon equal to 1. The value 2 moves tickets into the info box through
        // tickets2Visible.
        boolean visible = Buslive.city.visibleTickets()&&settingsManager.getBool("ticketIcon")&&(remoteConfig.getLong("ticketsIcon") == 1);
        Debug.log("TICKETS visTick" + Buslive.city.visibleTickets() + " settings " + settingsManager.getBool("ticketIcon") + " remote " + (remoteConfig.getLong("ticketsIcon") == 1));
        fabTicket.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * Shows or removes all stop markers according to busStopsOn. Any exception is only printed, so
     * stop refresh never interrupts the caller.
     */
    private void RefreshBusStops() {
        try {
            if (settingsManager.getBool("busStopsOn"))
                Buslive.busStops.repaint();
            else
                Buslive.busStops.removeAll();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds or moves the radar marker and circle at the saved radar position, or removes both
     * when no position is saved. It returns before doing anything while the map is missing, and
     * otherwise ends by scheduling a poll so the next request carries the new radar.
     */
    public void RefreshRadar() {
        if (MyMap.map == null) return;
        MyPoint radarPos = settingsManager.getRadarPos();

        if (radarPos != null) {
            if (RadarMarker == null) {
                // The icon is 20 dp, converted to pixels for the current screen. The 0.5 anchor
                // centres it on the radar point, and draggable is switched on.
                int sizeInPX = (int) dimmensions.dp2pix(20f);
                BitmapDescriptor icon = iconFactory.sizedIconFromResBitmap(R.drawable.radar_v2, sizeInPX);
                MarkerOptions options = new MarkerOptions();

                options.icon(icon);

                options.draggable(true);
                options.position(MyMap.toLatLng(radarPos));
                options.anchor(0.5f, 0.5f);
                if (MyMap.map != null) RadarMarker = MyMap.map.addMarker(options);

            } else {
                RadarMarker.setPosition(MyMap.toLatLng(radarPos));
            }
            if (radarCircle == null) {
                Log.i("radar", "radar circle create");
                // The fill is lighter on the normal map (mapType 0, alpha 0x13) than on hybrid or
                // terrain (alpha 0x23). The colour is fixed when the circle is created; later
                // calls change only its radius and centre.
                CircleOptions co = new CircleOptions()
                        .center(MyMap.toLatLng(radarPos))
                        .radius(radarRadius * 100)
                        .strokeColor(0x80FF0000)
                        .strokeWidth(1)
                        .fillColor(mapType == 0 ? 0x13FF0000 : 0x23FF0000);
                radarCircle = MyMap.map.addCircle(co);
            } else {
                radarCircle.setRadius(radarRadius * 100);
                radarCircle.setCenter(MyMap.toLatLng(radarPos));
                Log.i("radar", "radar circle set radius " + radarRadius * 100);
            }


        } else {
            if (RadarMarker != null) {
                RadarMarker.remove();
            }
            if (radarCircle != null) {
                radarCircle.remove();
                Log.i("radar", "radar circle removed in refresh");
            }

            // Clears the saved position, so a missing marker and a missing setting always agree.
            // hideNotSelected then removes markers outside the line filter.
            settingsManager.setRadarPos(null);
            RadarMarker = null;
            radarCircle = null;
            hideNotSelected();
        }
        makeRequestNow();

    }


    /**
     * When the target is on but has no saved position, it takes the first of these that succeeds:
     * the camera centre, the device position, the city's default position. That point is saved, so
     * later calls and the request reuse it. Switching the target off removes marker and circle and
     * clears the position.
     */
    private void RefreshTarget() {
        if (MyMap.map == null) return;
        if (settingsManager.getTargetState()) {
            MyPoint targetPos = settingsManager.getTargetPos();
            // Each fallback runs only if the step before it threw. GeoTools.myPos returning null
            // makes requireNonNull throw, which moves on to the city position.
            if (targetPos == null) {
                try {
                    targetPos = new MyPoint(MyMap.map.getCameraPosition().target);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (targetPos == null)
                    try {
                        targetPos = new MyPoint(Objects.requireNonNull(GeoTools.myPos()));
                    } catch (Exception ignored) {

                    }
                if (targetPos == null) targetPos = Buslive.city.getPos();
                settingsManager.setTargetPos(targetPos);
            }
            if (TargetMarker == null) {
                // A 24 dp vector icon. zIndex 100 draws the target above markers with a lower
                // z-index, and the 0.5 anchor centres it.
                int sizeInPX = (int) dimmensions.dp2pix(24f);
                BitmapDescriptor icon = iconFactory.sizedIconFromVector(R.drawable.ic_target_icon, sizeInPX);
                MarkerOptions options = new MarkerOptions();

                options.icon(icon);

                options.draggable(true);
                options.position(MyMap.toLatLng(targetPos));
                options.anchor(0.5f, 0.5f);
                options.zIndex(100);
                if (MyMap.map != null) TargetMarker = MyMap.map.addMarker(options);
            } else {
                TargetMarker.setPosition(MyMap.toLatLng(targetPos));
            }
            if (targetCircle == null) {
                // Yellow circle of targetRadius times 100 metres, e.g. 800 m for the default 8,
                // with a stronger fill on non-normal map types.
                CircleOptions co = new CircleOptions()
                        .center(MyMap.toLatLng(targetPos))
                        .radius(targetRadius * 100)
                        .strokeColor(0x90EEEE00)
                        .strokeWidth(1)
                        .fillColor(mapType == 0 ? 0x30FFFF00 : 0x45FFFF00);
                targetCircle = MyMap.map.addCircle(co);
            } else {
                targetCircle.setRadius(targetRadius * 100);
                targetCircle.setCenter(MyMap.toLatLng(targetPos));
            }

        } else {
            // The marker and circle are removed from the map and their fields nulled, so turning
            // the target on again creates new ones.
            if (TargetMarker != null) TargetMarker.remove();
            if (targetCircle != null) targetCircle.remove();
            settingsManager.setTargetPos(null);
            TargetMarker = null;
            targetCircle = null;
            hideNotSelected();
        }
        makeRequestNow();

    }

    /**
     * Posts the poll 100 ms later instead of running it now. mUpdateTask removes its own pending
     * posts when it runs, so several quick calls end in a single request.
     */
    private void makeRequestNow() {
        mHandler.postDelayed(mUpdateTask, 100);
    }

    /**
     * Removes markers of vehicles whose line is not chosen, but keeps the selected vehicle's
     * marker. Its data and boxes are cleaned by removeFromMap.
     */
    private void hideNotSelected() {
        Enumeration<Integer> keys = markersManager.markers.keys();
        while (keys.hasMoreElements()) {
            Integer nKey= keys.nextElement();
            if (selectedKey == nKey)
                continue;

            String name = data.vehicles.get(nKey).name;
            if (!Buslive.selectedLines.selected(name)) {
                removeFromMap(nKey);
            }
        }

    }

    /**
     * Collects nothing itself: it removes every marker key through removeFromMap, which also drops
     * the vehicle data.
     */
    private void removeAllMarkers() {
        Enumeration<Integer> keys = markersManager.markers.keys();
        while (keys.hasMoreElements()) {
            Integer nKey = keys.nextElement();
            removeFromMap(nKey);
        }
    }

    /**
     * Removes one vehicle from all three stores: the marker-to-key map, the key-to-marker map and
     * the vehicle data. A selected vehicle also loses its tracks and box, and a vehicle that is
     * only pinned loses its pinned box. selectedKey and pinnedKey keep their values.
     */
    private void removeFromMap(int nKey) {
        Marker marker = markersManager.markers.get(nKey);
        // The reverse entry is keyed by the Marker object, so it is removed with the same
        // reference that was just fetched from markers.
        markersManager.keys.remove(marker);
        if (marker != null) marker.remove();

        markersManager.markers.remove(nKey);
        data.vehicles.remove(nKey);
        // Once selected, a vehicle's tracks and box go with its marker, so nothing is left
        // pointing at a vehicle that is no longer on the map.
        if (nKey == selectedKey) {
            dropPolylines();
            hideLineInfobox(infoboxSel);
        }
        // A vehicle that is both pinned and selected loses its box only through the selected
        // branch above.
        if (nKey == pinnedKey && nKey != selectedKey) hideLineInfobox(infoBoxPin);

    }

    /**
     * Clears the trip stop data, sets selectedKey to 0, then regenerates the old vehicle's marker.
     * Because genMarker compares the key against the new selectedKey, the marker gets its
     * unselected look. Tracks are dropped, padding recalculated and stop highlighting refreshed.
     */
    private void unSelectKey() {
        RadarResponse.tripStops=null;
        RadarResponse.tripPlaces=null;

        int unselectedKey = selectedKey;
        selectedKey = 0;
        infoboxSel.clear();
        hideLineInfobox(infoboxSel);

        try {
            // A failure while rebuilding the old marker is only printed, so the rest of the reset
            // still runs.
            genMarker(unselectedKey);
        }
        catch (Exception e)

        {
            e.printStackTrace();
        }

        dropPolylines();
        refreshMapPadding();
        RadarResponse.tripStops=null;
        RadarResponse.tripPlaces=null;
        // Called after tripStops and tripPlaces were cleared, so any trip highlighting is
        // refreshed against the emptied data.
        Buslive.busStops.highlight();


    }

    /**
     * Saves the camera and removes the pending poll. Clearing active also stops infoBoxUpdateTask
     * and makes a poll that is already posted return early.
     */
    @Override
    protected void onPause() {
        RFB.onPause(this);
        saveSettings();
        mHandler.removeCallbacks(mUpdateTask);
        active = false;
        // Stored in seconds since the epoch, which onResume compares with its resume time.
        tPause= System.currentTimeMillis()/1000;
        timeResume = 0;
        super.onPause();
    }

    /**
     * Saves camera centre and zoom as floats under PrefKeys names, unless a city switch is under
     * way. An exception while reading the camera is printed and nothing is written for it. apply
     * writes asynchronously, unlike the commit in selectCity.
     */
    private void saveSettings() {
        if (switchingCity) {
            Debug.log("skipped saving settings");
            return;
        }

        SharedPreferences.Editor editor = settings.edit();
        try {

            if (MyMap.map != null) {
                LatLng pos = MyMap.map.getCameraPosition().target;
                float zoom = MyMap.map.getCameraPosition().zoom;
                editor.putFloat(PrefKeys.get("LastZoom"), zoom);
                editor.putFloat(PrefKeys.get("LastLat"), (float) pos.latitude);
                editor.putFloat(PrefKeys.get("LastLng"), (float) pos.longitude);
                Log.i("lastpos", "saving lastPos" + PrefKeys.get("LastLat") + pos.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Turning the radar on places it at the current camera centre. If reading the camera throws,
     * pos stays null and the method returns with nothing changed. Turning it off clears the saved
     * position, and RefreshRadar then removes marker and circle.
     */
    public void turnRadar(boolean state) {
        MyPoint pos = null;
        if (state) {

            try {
                pos = new MyPoint(MyMap.map.getCameraPosition().target);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pos == null) return;
            settingsManager.setRadarPos(pos);
        } else {
            settingsManager.setRadarPos(null);
        }
        radarDescription = "";


        RefreshRadar();
        showFilter(true);
    }


    /**
     * Turning the target off also blanks the stored description, so the next target gets a fresh
     * label. RefreshTarget clears the position and redraws.
     */
    public void turnTarget(boolean state) {
        settingsManager.setTargetState(state);

        if (!state) {
            String targetDesc = "";
            this.targetDescription = targetDesc;
            settingsManager.setTargetDescription(targetDesc);
        }

        RefreshTarget();
        showFilter(true);

    }

    /**
     * Resets the screen to its plain state: tracks, selection, stop box, history box, both vehicle
     * boxes and both cards.
     */
    public void hideAllBoxes() {
        dropPolylines();
        unSelectKey();
        hideStopBox();
        hidePlacesBox();
        hideLineInfobox(infoBoxPin);
        hideLineInfobox(infoboxSel);
        hideTraficarBox();
        hideBikesBox();
    }

    /**
     * Refreshes the lines, target and radar nav boxes from current state; a blue background marks
     * an active filter, target or radar. With Recalc true and no description, reverse geocoding
     * starts. Its result comes back through onReverseGeocoded with Recalc false, so this cannot
     * loop.
     */
    public void showFilter(boolean Recalc) {
        if (Buslive.selectedLines.empty()) {
            TVselectedLines.setVisibility(View.GONE);
            linesNavBox.setBackground(null);
        }
        else {
            TVselectedLines.setVisibility(View.VISIBLE);
            lw.showLines(Buslive.selectedLines);
            linesNavBox.setBackgroundResource(R.color.transblue);
        }


        if (settingsManager.getTargetState()) {
            MyPoint pLatLng = settingsManager.getTargetPos();

            // The city position stands in for the label only; nothing is saved here.
            if (pLatLng == null) pLatLng = Buslive.city.getPos();
            if (targetDescription == null || targetDescription.isEmpty()) {
                targetDescription = settingsManager.getTargetDescription();
            }

            if (targetDescription != null && (targetDescription.length() > 0))
                TVTarget.setText(targetDescription);
            else
                TVTarget.setText(GeoTools.toString(MyMap.toLatLng(pLatLng)));

            // The target label shows the description when there is one, otherwise its coordinates
            // as text from GeoTools.toString.
            if (Recalc && (targetDescription == null || (targetDescription.isEmpty()))) {
                ReverseGeoLocation rg = new ReverseGeoLocation(this, this, GEOCODE_TARGET);
                rg.execute(MyMap.toLatLng(pLatLng));
            }
            // While a target is set, the search button becomes a close icon, and
            // fabSearchOrDeleteClick treats it as delete.
            searchButton.setImageResource(R.drawable.ic_close);
            targetNavBox.setBackgroundResource(R.color.transblue);

        } else {
            TVTarget.setText(R.string.myGPS);
            searchButton.setImageResource(R.drawable.ic_magnify);
            targetNavBox.setBackground(null);
        }

        // refreshMapPadding follows, because showing or hiding the lines strip can change the
        // height of the upper panel.
        if (settingsManager.getRadarPos()!=null) radarNavBox.setBackgroundResource(R.color.transblue);
        else radarNavBox.setBackground(null);

        refreshMapPadding();

    }
    /**
     * Camera zoom from the last idle event. It stays 0 until the first onCameraIdle, and
     * mUpdateTask only retries every 1000 ms while it is 0.
     */
    static float lastZoom=0;
    /**
     * Created while the activity object is built on the main thread, so every task posted here
     * runs on the main thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Refills the selected vehicle's box once a second, separately from the radar cycle. It
     * returns without reposting once active is false.
     */
    private final Runnable infoBoxUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (!active) return;
            // Removing pending copies first keeps extra posts from selectCity or onResume from
            // running several refresh loops at once.
            mHandler.removeCallbacks(infoBoxUpdateTask);
            if (selectedKey>0) {
                infoboxSel.fill(selectedKey,settings.getBoolean("vehicleDetails",false));
            }
            mHandler.postDelayed(infoBoxUpdateTask, 1000);
        }

    };


    /**
     * Opens ActivitySelectLines. The new filter is read back by readSettings on resume.
     */
    protected void showSelectLinesDialog() {
        Intent intent = new Intent(this, ActivitySelectLines.class);
        startActivity(intent);
    }


    /**
     * Asks the fused client for the last known location. The result arrives later on the main
     * thread and may set myLocation to null. Without location permission, the SecurityException
     * ends the call and myLocation keeps its previous value.
     */
    private void refreshCurrentLocation() {


        try {
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    myLocation = GeoTools.Lat(location);
                } else myLocation = null;

            });

        } catch (SecurityException se) {
            return;
        }
    }

    /**
     * True only between onResume and onPause. Both repeating tasks check it before doing anything.
     */
    private static boolean active = false;
    /**
     * Last known device position. It is static, so other classes and later activity objects read
     * the same value, and it may be null.
     */
    public static LatLng myLocation;


    /**
     * Removes every overlay tied to vehicle tracks: selected and pinned tracks, switch lines,
     * circles, predicted lines and trip connectors. Lists are cleared and fields nulled, so the
     * next draw starts from nothing.
     */
    private void dropPolylines() {
        if (polylines != null) {
            for (Polyline poly : polylines) {
                poly.remove();

            }
            polylines.clear();
        }
        if (polylinesPin != null) {
            for (Polyline poly : polylinesPin) {
                poly.remove();


            }
            polylinesPin.clear();
        }
        for (Polyline poly : switchPolylines){
            poly.remove();
        }
        switchPolylines.clear();
        for (Circle circle:circles) {
            circle.remove();
        }
        circles.clear();
        if (polyPredicted != null) {
            polyPredicted.remove();
            polyPredicted = null;
        }
        if (polyPredictedPin != null) {
            polyPredictedPin.remove();
            polyPredictedPin = null;
        }
        if (polyTripStart != null) {
            polyTripStart.remove();
            polyTripStart = null;
        }

        if (polyTripEnd != null) {
            polyTripEnd.remove();
            polyTripEnd = null;
        }
    }

    /**
     * Draws two dashed connectors: green from the user to the nearest stop, red from the target's
     * stop to the target itself. Old connectors are always removed first. New ones need the
     * tripPlanConnectors setting, a map and all four points.
     */
    private void drawTripPlanConnectors() {
        // remove old ones
        if (polyTripStart != null) {
            polyTripStart.remove();
            polyTripStart = null;
        }
        if (polyTripEnd != null) {
            polyTripEnd.remove();
            polyTripEnd = null;
        }
        // check if enabled in preferences
        if (!settingsManager.getBool("tripPlanConnectors"))
            return;
        // check if map exists and if we have needed positions

        if (MyMap.map == null) return;

        if (infoboxSel == null) return;


        // This local copy shadows the static field, so the null check and the polyline use the
        // same value.
        LatLng myLocation = ActivityMap.myLocation;


        MyPoint userStop=infoboxSel.nearestUserStopPos;
        MyPoint targetStop=infoboxSel.nearestTargetStopPos;
        MyPoint target=settingsManager.getTargetPos();

        if (myLocation == null || userStop == null || targetStop == null || target == null)
            return;

        // Dashes of 40 px and gaps of 20 px, repeated along both lines.
        PatternItem dash = new Dash(40);
        PatternItem gap = new Gap(20);
        List<PatternItem> pattern = Arrays.asList(dash,gap);
        // MyPoint x is used as latitude and y as longitude when turned into LatLng here.
        polyTripStart = MyMap.map.addPolyline(new PolylineOptions()
                .add(myLocation, new LatLng(userStop.x, userStop.y))
                .pattern(pattern)
                .width(8)
                .color(0xFF4CAF50)
                .zIndex(2));
        polyTripEnd = MyMap.map.addPolyline(new PolylineOptions()
                .add(new LatLng(targetStop.x, targetStop.y), new LatLng(target.x, target.y))
                .pattern(pattern)
                .width(8)
                .color(0xFFF44336)
                .zIndex(2));
    }


    /**
     * A lighter form of selectKey. It changes the selection, redraws the marker and polls, but
     * does not open the info box or hide the other panels.
     */
    public void setSelected(int selectedKey) {
        unSelectKey();
        this.selectedKey = selectedKey;
        genMarker(selectedKey);
        makeRequestNow();

    }

    /**
     * unSelectKey runs first, so the previous vehicle's marker and tracks return to normal before
     * the new key is stored. The new marker is then drawn as selected, the box is filled and
     * shown, and other panels are hidden.
     */
    protected void selectKey(int selectedKey) {

        unSelectKey();
        this.selectedKey = selectedKey;
        genMarker(selectedKey);
        
        // A fresh VehicleInfo drops the details of the previous vehicle until the next reply for
        // this one fills them.
        infoboxSel.vehicleInfo=new VehicleInfo();
        infoboxSel.fill(selectedKey, settings.getBoolean("vehicleDetails", false));
        infoboxSel.setTicketsVisibility(tickets2Visible());
        infoboxSel.show();
        // Selecting the pinned vehicle hides the pinned box, since both boxes would show the same
        // vehicle.
        if (this.selectedKey == pinnedKey)
                this.infoBoxPin.hide();

        hideStopBox();
        hidePlacesBox();
        hideTraficarBox();
        hideBikesBox();

        // Upper panel and settings button make room for the box; hideLineInfobox brings them back.
        upperPanel.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        refreshMapPadding();


    }

    /**
     * Largest of its arguments. At least one is needed, since numbers[0] is read first; max(0,
     * 120, 40) returns 120.
     */
    public static int max(int... numbers) {
        int max = numbers[0];
        for (int i = 1; i < numbers.length; i++) {
            if (numbers[i] > max) {
                max = numbers[i];
            }
        }
        return max;
    }

    /**
     * Top padding is the largest of the cards, stop box, upper panel, settings button and vehicle
     * boxes. The selected and pinned boxes are added together, and the pinned one counts only
     * while both exist and differ. Bottom padding adds the ad row to the alert, which counts as at
     * least 20 px.
     */
    private void refreshMapPadding() {
        Debug.log("Refresh map paddings");
        int selitem=0;
        int inselitem=0;
        int stopbox = 0;
        int linespanelh = 0;
        int settingsbtn = 0;
        int trbox = 0;
        int bikesbox = 0;
        int adh = 0;
        int almh = 0;

        // selected vehicle box
        if (infoboxSel!=null&&selectedKey!=0)
        selitem = infoboxSel.height();

        // pinned vehicle box

        if ((selectedKey != pinnedKey) && (pinnedKey > 0) && (selectedKey > 0))
                inselitem = infoBoxPin.height();


        // stopbox
        if (stopBoxWrap != null && ((Buslive.busStops.selectedPlace != null&&!Buslive.busStops.selectedPlace.isEmpty()) || (Buslive.busStops.selectedStop != null&&!Buslive.busStops.selectedStop.isEmpty())))
            stopbox = stopBoxWrap.heigth();
        // linesbox
        if (upperPanel.getVisibility()==View.VISIBLE)
                linespanelh = upperPanel.getHeight() + 5;
        // settings button
        if (settingsButton.getVisibility()==View.VISIBLE)
                settingsbtn = settingsButton.getHeight();
        // traficar box
        if (traficar_box != null&&traficar_box.getVisibility()==View.VISIBLE)
                trbox = traficar_box.getHeight();
        // bikesbox
        if (bikes_box != null&&bikes_box.getVisibility()==View.VISIBLE)
            bikesbox = bikes_box.getHeight();
        // ad
        if (adLayout!=null&&adLayout.getVisibility()==View.VISIBLE)
            adh=adLayout.getHeight();
        // alert
        if (tvAlert!=null&&tvAlert.getVisibility()==View.VISIBLE)
            almh = Math.max(tvAlert.getHeight(), 20);

        // Example: bikes 0, card 0, stop box 0, selected box 200, pinned 150, panel hidden,
        // settings 48 gives max(0,0,0,350,0,48) = 350 px at the top.
        this.map_padding_up = max(bikesbox,trbox,stopbox,selitem + inselitem, linespanelh, settingsbtn);
        // Ad row 100 px plus a 14 px alert gives 100 + max(14, 20) = 120 px at the bottom.
        this.map_padding_bottom = adh + almh;
        if (MyMap.map!=null) MyMap.map.setPadding(0, this.map_padding_up, 0, this.map_padding_bottom);


    }

    /**
     * Closes a vehicle box and brings back the upper panel and settings button that selectKey hid.
     * For the pinned box it also removes the pinned tracks. The pin button goes only when neither
     * a selected nor a pinned vehicle remains.
     */
    private void hideLineInfobox(InfoBox infoboxWrapper) {

        if (infoboxWrapper != null) infoboxWrapper.hide();
        infoboxWrapper.clear();
        upperPanel.setVisibility(((Buslive.city.visibleTarget()&&selectedKey==0)&&(pinnedKey==0))?View.VISIBLE:View.GONE);
        settingsButton.setVisibility(View.VISIBLE);
        // Compared by reference, so only the infoBoxPin instance clears the pinned tracks.
        if (infoboxWrapper == infoBoxPin) {
            if (polyPredictedPin != null) polyPredictedPin.remove();
            if (polylinesPin != null) {
                for (Polyline poly : polylinesPin) {
                    poly.remove();
                }
                polylinesPin.clear();
            }
        }

        // Checked after the caller has already cleared its key, so closing the last box also hides
        // the pin button.
        if ((selectedKey == 0) && (pinnedKey == 0))
            fabPin.setVisibility(View.GONE);
    }

    /**
     * Tapping the current city's icon flies there at zoom 13.9: to the user if the user is inside
     * the city, otherwise to the city's default spot. Any other city's icon switches city.
     */
    private void cityIconClick(String cityName) {
        lastAction = Time.NOW();
        if (cityName.equals(Buslive.city.getName())) {
            MyPoint pos = userPosWithinCity(Buslive.city);
            if (pos == null) {
                pos = Buslive.city.getPos();
                Log.i(TAG, "i take city default pos to navigate");
            }
            MyMap.map.animateCamera(MyMap.latLongZoom(pos, 13.9f));
            makeRequestNow();

        } else
            selectCity(cityName);
    }


    /**
     * Unselects the stop or place in busStops even when the box was never created, then
     * recalculates padding without the stop box.
     */
    private void hideStopBox() {
        if (stopBoxWrap!=null)stopBoxWrap.hide();
        Buslive.busStops.unselect();
        refreshMapPadding();

    }


    /**
     * Returns the saved camera centre, or null when either coordinate reads as the 0f default.
     */
    private MyPoint LastPos() {
        Log.i("SETPOS", "getting lastpos");
        float lat = settings.getFloat(PrefKeys.get("LastLat"), 0f);
        float lng = settings.getFloat(PrefKeys.get("LastLng"), 0f);

        // Both values must be non-zero. The default 0f means nothing was saved.
        if ((lat != 0)&&(lng!=0)) {
            Log.i("ANIMATE","LastPos() returns saved state");
            return new MyPoint(lat, lng);
        }
        Log.d("SETPOS","LastPos is null");
        return null;


    }

    /**
     * The default is the city's initialZoom, or 13.9 without a city. Both the default and the
     * saved value are raised to at least 10.1, so a saved zoom of 6 comes back as 10.1.
     */
    private float LastZoom() {
        double defaultZoom = 13.9f;
        if (Buslive.city != null)
            defaultZoom = Buslive.city.initialZoom;
        defaultZoom = Math.max(10.1f, defaultZoom);
        float zoom = settings.getFloat(PrefKeys.get("LastZoom"), (float) defaultZoom);
        zoom = Math.max( 10.1f, zoom);
        Log.d("SETPOS","last zoom:"+zoom);
        return zoom;
    }

    /**
     * Loads the line filter into Buslive.selectedLines and redraws the nav boxes with it.
     */
    public void readLinesFromSettings() {
        Buslive.selectedLines.readFromSettings(settings);
        showFilter(true);

    }

    /**
     * sel is worked out from selectedKey at call time, so callers change selectedKey first to flip
     * the marker's look.
     */
    public void genMarker(int key)
    {
        VehicleData data = this.data.vehicles.get(key);
        boolean sel=key==selectedKey;
        markersManager.genVehicleMarker(key,data,sel);
    }


    /**
     * Set by selectCity and cleared in onResume; saveSettings is skipped while it is true.
     */
    private boolean switchingCity = false;
    /**
     * Runs when the map exists. It stores the map, styles it, starts stop parsing, sets the UI
     * options and listeners, then places the camera and draws target, radar, stops and bikes.
     * ViewCorrector gets the start point chosen by alignMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(TAG, "map ready");
        // Stored first, because every helper called below reads MyMap.map.
        MyMap.map = googleMap;

        setMapStyle();

        // Parsing runs in the background into the new BusStops. This happens here, and again in
        // selectCity on a city switch.
        Buslive.busStops = new BusStops(this);
        StopsParser stopsParser = new StopsParser(this);
        stopsParser.execute(Buslive.busStops);
        setMapType();

        // Rotation ends up enabled, since the later setRotateGesturesEnabled(true) on the same
        // settings overrides this false. onCameraIdle regenerates markers when the bearing
        // changes.
        MyMap.map.getUiSettings().setRotateGesturesEnabled(false);
        MyMap.map.getUiSettings().setMapToolbarEnabled(false);
        MyMap.map.setMaxZoomPreference(19);
        MyMap.map.setMinZoomPreference(4);
        // Zoom is kept between 4 and 19. onCameraIdle sets the maximum of 19 again after each
        // idle.
        googleMap.getUiSettings().setRotateGesturesEnabled(true);

        // Without location permission the map asks for it, and onRequestPermissionsResult enables
        // the my-location layer if it is granted.
        if (!Perms.hasLocationPermission(this)) {
            Perms.askForLocationPermission(this);
        } else {
            try {
                MyMap.map.setMyLocationEnabled(true);
            }
            catch(SecurityException e)
            {
                Log.i("BusLive", "could not set my location enabled probably because of no permission granted to the application");
                e.printStackTrace();

            }
        }

        MyMap.map.getUiSettings().setZoomControlsEnabled(false);
        MyMap.map.getUiSettings().setMyLocationButtonEnabled(false);

        // Both adapter methods return null, so the map draws its default info window.
        MyMap.map.setInfoWindowAdapter(infoAdapter);
        // A tap on an info window only closes it.
        MyMap.map.setOnInfoWindowClickListener(marker -> {
            marker.hideInfoWindow();
        });
        MyMap.map.setOnMarkerClickListener(OnMarkerClick);
        MyMap.map.setOnMapClickListener(mapClickEvent);

        MyMap.map.setOnCameraIdleListener(this);
        MyMap.map.setTrafficEnabled(settingsManager.getBool("Traffic"));
        // refresh target icon
        // refresh radar icon

        Log.d("SETPOS","alignMap onMapReady");
        // The point chosen by alignMap is passed to ViewCorrector below, together with the city.
        MyPoint point = alignMap();
        RefreshTarget();
        RefreshRadar();
        RefreshBusStops();
        bikesManager.RefreshBikes(Buslive.city.visibleBikes()&&settingsManager.getBool("bikesOn"));

        ViewCorrector.moveToCenterIfNeeded(Buslive.city, point);

    }

    /**
     * Styles only when not HMS-only. The night style needs night mode reported as Yes and the
     * allowMapDarkMode preference; otherwise the day style applies. A missing style resource is
     * logged.
     */
    private void setMapStyle() {
        if (!HMSOnly) {
            try {
                if (NightMode.nigthMode(this).equals("Yes") && settings.getBoolean("allowMapDarkMode", false)) {
                    MyMap.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_night));

                } else MyMap.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_day));
            } catch (Resources.NotFoundException e) {
                // the map style resource couldn't be found
                Log.e(TAG, "Can't find style. Error: ", e);
            }
        }
    }

    /**
     * Picks the start point in this order: the saved position if it lies inside the current city,
     * the user's position if inside, else the city's default. Zoom comes from LastZoom, and the
     * point used is returned.
     */
    private MyPoint alignMap() {
        float zoom = LastZoom();
        MyPoint pos = LastPos();
        if (pos!=null) {
            if (!Buslive.city.contains(pos)) {
                Log.d("SETPOS", "The lastpos is outside of a city - ignoring");
                pos = null;
            }
        }
        if (pos == null) {
            pos = userPosWithinCity(Buslive.city);
        }
        if (pos == null) {
            pos = Buslive.city.getPos();
            Log.d("SETPOS","getting default city pos");

        }
        MyMap.map.animateCamera(MyMap.latLongZoom(pos,zoom));
        return pos;

    }

    /**
     * Tries the cached myLocation, then GeoTools.myPos, then Buslive.initlocation. Returns the
     * first found position only if the city contains it, else null.
     */
    private MyPoint userPosWithinCity(City city) {
        Log.d(TAG, "get user pos within " + city.getName());
        LatLng pos = myLocation;
        if (pos == null) pos = GeoTools.myPos();
        if (pos == null&&Buslive.initlocation!=null) pos = GeoTools.Lat(Buslive.initlocation);
        if (pos == null) {
            Log.i("SETPOS","I cant find user's location - returning null");
            return null;
        }

        if (city.contains(new MyPoint(pos))) {
            Log.i("SETPOS","user pos within city found!");
            return new MyPoint(pos);
        } else
            return null;
    }

    /**
     * The MapType preference string maps 1 to hybrid, 2 to terrain and anything else to normal.
     * mapType also picks the circle fill strength used in RefreshTarget and RefreshRadar.
     */
    private void setMapType() {
        if (MyMap.map != null) {
            mapType = Integer.parseInt(settings.getString("MapType", "0"));
            switch (mapType) {
                case 1:
                    MyMap.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case 2:
                    MyMap.map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                default:
                    MyMap.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        }
    }

    /**
     * Last applied map type, 0 for normal.
     */
    private int mapType=0;

    /**
     * Empty grantResults mean a cancelled request and count as denied. On a location grant with a
     * map, the my-location layer is enabled and the camera moves to the device position at the
     * same zoom; without a map, the map is requested again. Each outcome is reported as an event.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Perms.REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Firebase.event("LocationAcceptedMap");
                    try {
                        if (MyMap.map != null) {
                            MyMap.map.setMyLocationEnabled(true);


                            LatLng pos = GeoTools.myPos();
                            if (pos != null) {
                                float zoom = MyMap.map.getCameraPosition().zoom;
                                MyMap.map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
                            }
                        } else {
                            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                            if (mapFragment != null) {
                                mapFragment.getMapAsync(this);
                            }
                        }
                    } catch (SecurityException se) {
                        se.printStackTrace();
                    }
                    // The phone permission is asked next, unless it is already granted or the
                    // location request came from the my-position button.
                    if (!Perms.hasPhonePermission(this)&&!dontAskForPhone)
                    Perms.askForPhonePermission(this);

                } else {
                    Firebase.event("LocationDeniedMap");
                }
                return;
            }
            case Perms.REQUEST_PHONE: {
                if (grantResults.length > 0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) Firebase.event("PhoneAcceptedMap");
                else Firebase.event("PhoneDeniedMap");
                return;
            }
            case Perms.REQUEST_PHONE_EXTRA: {
                if (grantResults.length > 0&&grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Firebase.event("PhoneExtraAccepted");
                else Firebase.event("PhoneExtraDenied");
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Only these four keys act at once. Other changes, such as radii or the line filter, are read
     * by readSettings on the next resume.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "busStopsOn":
                RefreshBusStops();
                break;
            case "MapType":
                setMapType();
                break;
            case "allowMapDarkMode":
                setMapStyle();
                break;
            case "zoomControls":
                boolean zoomControls = settingsManager.getBool("zoomControls");
                fabZoomIn.setVisibility(zoomControls?View.VISIBLE:View.GONE);
                fabZoomOut.setVisibility(zoomControls?View.VISIBLE:View.GONE);
                break;

        }


    }


    /**
     * Dispatches on callIndex. Radar replies go to a new ResponseParser; the stops check may start
     * downloadUpdate; the lines reply is stored under allLines.
     */
    @Override
    public void ServerReponseReceived(String message, int callIndex) {
        // radar response
        if (callIndex == RadarRequest.REQUEST_ID) {
            {
                // Parsing runs off the main thread; onPostExecute applies the result and schedules
                // the next poll.
                ResponseParser parser = new ResponseParser();
                parser.execute(message);
            }
        }
        if (callIndex==STOPS_CHECK_UPDATE_REQUEST){
            Log.d("LUPDATE","update data: "+message);
            // A malformed reply or a missing stops_size or stops_md5 field throws, which is only
            // printed, so no download starts.
            try {
                int newStopsSize = 0;
                String newStopsMD5 = "";
                JSONObject jO = (JSONObject)new JSONTokener(message).nextValue();
                newStopsSize = jO.getInt("stops_size");
                newStopsMD5 = jO.getString("stops_md5");

                SettingsManager settingsManager = SettingsManager.getInstance();
                String oldStopsMd5 = settingsManager.getString("stops_md5");
                Log.d("LUPDATE","My md5: "+oldStopsMd5+" remote md5: "+newStopsMD5+" remote size: "+newStopsSize);
                // Download starts only when the remote md5 differs from the stored one and the
                // reported size is above 1000; for example, a new md5 with size 800 is ignored.
                if (!newStopsMD5.equals(oldStopsMd5) && newStopsSize>1000) {
                    Log.d("LUPDATE", "launch stops update ");
                    // The md5 is stored before the download starts, so the next check compares
                    // against it whatever the download's outcome.
                    settingsManager.setString("stops_md5", newStopsMD5);

                    downloadUpdate();
                } else {
                    Log.d("LUPDATE", "data up to date ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The result array is stored back as JSON text under allLines, in the prefs file of the
        // current instance.
        if (callIndex == LINES_REQUEST) {
            try {
                JSONObject json = (JSONObject) new JSONTokener(message).nextValue();
                JSONArray result = json.getJSONArray("result");
                String lines = result.toString();
                Log.i("BusLive","lines: "+lines);
                SharedPreferences settings = instance.getSharedPreferences("prefs", MODE_PRIVATE);

                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PrefKeys.get("allLines"), lines);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the stops and places files of the current city, saved under the lower-case city
     * code with _stops.json and _places.json.
     */
    private void downloadUpdate() {
        Firebase.event("stopsDownloadUpdate");
        String server = Buslive.city.primaryDomainName();
        int port = Buslive.city.getApiPort();
        String lowerCase = Buslive.city.cityCode().toLowerCase();

        String domainPath = Buslive.protocol() + server + ":" + port + "/";
        new fileDownload(domainPath + "stops.json", lowerCase + "_stops.json", this).start();
        new fileDownload(domainPath + "places.json", lowerCase + "_places.json", this).start();
    }


    /**
     * True until the first camera idle, which follows the opening camera move.
     */
    private boolean firstCameraIddle = true;

    /**
     * On each idle it records the zoom, regenerates all vehicle markers if the bearing changed,
     * refreshes stops and schedules a poll. From the second idle on it may also offer a city
     * change, reset the max zoom and update bikes.
     */
    @Override
    public void onCameraIdle() {
        Log.d("Buslive","zoom - camera idle");
        lastAction = Time.NOW();
        CameraPosition ps = MyMap.map.getCameraPosition();
        if (ps.zoom != ActivityMap.lastZoom) {
            ActivityMap.lastZoom = ps.zoom;
            Log.d("Buslive","zoom changed - "+ActivityMap.lastZoom);
        }

        // Vehicle icons carry a direction computed relative to the map bearing, so all markers are
        // regenerated when the bearing changes.
        if (ps.bearing != lastBearing) {
            Log.i("camera","bearing: "+ps.bearing);
            lastBearing = ps.bearing;
            Enumeration<Integer> keys = markersManager.markers.keys();
            while (keys.hasMoreElements()) {
                Integer nKey = keys.nextElement();
                genMarker(nKey);
            }
        }
        RefreshBusStops();
        makeRequestNow();
        // The first idle comes from the opening camera move, so returning here keeps that move
        // from triggering the change-city dialog.
        if (firstCameraIddle) {
            firstCameraIddle = false;
            return;
        }

        // Offered only when ViewCorrector reports a camera aimed at another city and the user has
        // not declined before.
        if (ViewCorrector.lookingForAnotherCity(ps) && askToMove)
                    askToChangeCity(ps);
        MyMap.map.setMaxZoomPreference(19);
        if (Buslive.city.visibleBikes()&&settingsManager.getBool("bikesOn"))
            bikesManager.updateMapView();

    }

    /**
     * Looks for the nearest city to the camera centre within the 50000 limit passed to
     * City.getClosest. If none is found, no dialog appears.
     */
    private void askToChangeCity(CameraPosition ps) {

        Firebase.event("AskToChangeCity");
        // newCity is kept in a field, because changeCityDialogListener reads it when a button is
        // pressed.
        newCity = City.getClosest(new MyPoint(ps.target), 50000);
        if (newCity != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("");
            dialogBuilder.setMessage(getString(R.string.AskChangeCity, newCity.getFineName(this)));
            dialogBuilder.setPositiveButton(android.R.string.yes, changeCityDialogListener);
            dialogBuilder.setNegativeButton(android.R.string.no, changeCityDialogListener);
            dialogBuilder.show();
        }

    }
    /**
     * Asks whether to pay for search. askPremiumDialogListener starts billing on the positive
     * button and reports cancel on the negative one.
     */
    private void searchInPremiumDialog() {
        Firebase.event("AskPremiumSearch");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("");
        dialogBuilder.setMessage(getString(R.string.Autocomplete_payment_text));
        dialogBuilder.setPositiveButton(R.string.Autocomplete_pay, askPremiumDialogListener);
        dialogBuilder.setNegativeButton(android.R.string.cancel, askPremiumDialogListener);
        dialogBuilder.show();
    }

    /**
     * Opens StopActivity with the selected stop's or place's id, name and position. If both are
     * selected, the place's name and position overwrite the stop's extras.
     */
    public void clickMoreLines(View view) {
        lastAction = Time.NOW();
        Log.d("click", "stopBox More");
        Intent intent = new Intent(this, StopActivity.class);
        if (Buslive.busStops.selectedStop != null) {
            intent.putExtra("stop_id", Buslive.busStops.selectedStop);
            Stop stop = Buslive.busStops.getStop(Buslive.busStops.selectedStop);
            intent.putExtra("name", stop.name);
            intent.putExtra("X", stop.pos.x);
            intent.putExtra("Y", stop.pos.y);
        }
        // Place extras are written after the stop's, so on the shared keys the place wins.
        if (Buslive.busStops.selectedPlace != null) {
            intent.putExtra("place_id", Buslive.busStops.selectedPlace);
            Stop place = Buslive.busStops.getPlace(Buslive.busStops.selectedPlace);
            intent.putExtra("name", place.name);
            intent.putExtra("X", place.pos.x);
            intent.putExtra("Y", place.pos.y);
        }
        startActivity(intent);
    }

    /**
     * Only logs which part of the stop box was tapped, matching raw id values; any id not listed
     * is logged as Other.
     */
    public void stopBoxClick(View view) {
        lastAction = Time.NOW();
        if (view.getId() == 2131361816)
            Log.d("click", "stopBox Title");
        else if (view.getId() == 2131361829)
            Log.d("click", "stopBox Number");
        else if (view.getId() == 2131362233)
            Log.d("click", "stopBox LineList");
        else if (view.getId() == 2131361997)
            Log.d("click", "stopBox Col1");
        else if (view.getId() == 2131361998)
            Log.d("click", "stopBox Col2");
        else if (view.getId() == 2131361999)
            Log.d("click", "stopBox Col3");
        else if (view.getId() == 2131362000)
            Log.d("click", "stopBox Col4");
        else
            Log.d("click", "stopBox Other");
    }



    /**
     * Every marker tap first closes the stop, history, car and bikes panels, then dispatches on
     * the marker's Integer tag. Returning true consumes the tap, so the map neither centres on the
     * marker nor opens its info window.
     */
    private final GoogleMap.OnMarkerClickListener OnMarkerClick = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            lastAction = Time.NOW();
            hideStopBox();
            hidePlacesBox();
            hideTraficarBox();
            hideBikesBox();
            // Markers without a tag only close the panels.
            if (marker.getTag() != null) {
                Integer tag = (Integer) marker.getTag();
                Log.i("click", "tag:" + tag);

                switch (tag) {
                    // vehicle
                    case MarkersManager.VEHICLE_TAG:
                        // In dots-only mode vehicle taps select nothing, but the panels above are
                        // still closed.
                        if (dotsOnly) break;
                        // An unknown marker yields null, so nothing is selected, but the pinned
                        // box is still refreshed below.
                        Integer key = markersManager.keys.get(marker);
                        if (key != null) {
                            dropPolylines();
                            selectKey(key);
                            makeRequestNow();
                            if (Firebase.getConfigBool("fabPin")) fabPin.setVisibility(View.VISIBLE);

                        }
                        // When another vehicle is pinned, its box is refilled and shown next to
                        // the selected one, without vehicle details.
                        if ((pinnedKey>0)&&(selectedKey!=pinnedKey)) {
                            infoBoxPin.fill(pinnedKey, false);
                            infoBoxPin.show();
                        }




                        break;
                    // traficar
                    case MarkersManager.TRAFICAR_TAG:
                        inflateTraficarBox();
                        traficar_box.setVisibility(View.VISIBLE);
                        Firebase.event("TraficarShow");
                        break;
                    // bike station
                    case MarkersManager.BIKE_TAG:
                        // The bikes card shows the marker's title as the station name, its snippet
                        // as the bike count, and the city's bikes logo.
                        inflateBikesBox();
                        String bikes_name = marker.getTitle();
                        ((TextView) bikes_box.findViewById(R.id.bikes_name)).setText(bikes_name);
                        String bikes_info = marker.getSnippet();
                        ((TextView) bikes_box.findViewById(R.id.bikes_bike_count)).setText(bikes_info);
                        ((ImageView) bikes_box.findViewById(R.id.bikes_logo)).setImageResource(Buslive.city.bikes_logo_resource_id);
                        bikes_box.setVisibility(View.VISIBLE);
                        Firebase.event("BikesShow");
                        break;
                    // stop
                    case MarkersManager.STOP_TAG: {
                        // The stop box is created on first use; padding is recalculated after it
                        // shows so the map does not sit under it.
                        String stopID = Buslive.busStops.getStopId(marker);
                        if (stopID != null) {
                            Buslive.busStops.selectStop(stopID);

                            // Shared by stop and place taps; the same wrapper shows whichever was
                            // tapped last.
                            if (stopBoxWrap == null)
                                stopBoxWrap = new stopBoxWrapper2(mainLayout, ActivityMap.this);
                            stopBoxWrap.showStop(stopID);
                            refreshMapPadding();
                            Buslive.busStops.generateStop(stopID);

                        }
                        break;
                    }
                    // place
                    case MarkersManager.SLUPEK_TAG: {
                        String placeID = Buslive.busStops.getPlaceId(marker);
                        if (placeID != null) {
                            Buslive.busStops.selectPlace(placeID);
                            if (stopBoxWrap == null)
                                stopBoxWrap = new stopBoxWrapper2(mainLayout, ActivityMap.this);

                            stopBoxWrap.showPlace(placeID);
                            refreshMapPadding();
                            Buslive.busStops.generatePlace(placeID);

                        }
                        break;
                    }
                    // city icon
                    case MarkersManager.CITY_TAG: {
                        // A null or empty city name is ignored.
                        String cityName = mCityIcons.getCityName(marker);
                        if ((cityName != null) && !(cityName.isEmpty()))
                            cityIconClick(cityName);

                    }

                }
            }
            // The tap is consumed for every marker, tagged or not.
            return true;

        }
    };

    /**
     * Returning null from both methods leaves the map's default info window in use.
     */
    private final GoogleMap.InfoWindowAdapter infoAdapter = new GoogleMap.InfoWindowAdapter() {
        // Use default InfoWindow frame
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        // Defines the contents of the InfoWindow
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };


    /**
     * Yes switches to newCity. No sets the static askToMove to false, so no further offers appear
     * in this process.
     */
    private final DialogInterface.OnClickListener changeCityDialogListener = (dialog, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Log.i("change","select city: "+newCity.getName());
                selectCity(newCity.getName());
                Firebase.event("AskToChangeCityYes");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Firebase.event("AskToChangeCityNo");
                askToMove = false;
                dialog.cancel();
                break;
        }
    };
    /**
     * Pay starts the billing flow on the shared billing object; cancel only closes the dialog.
     * Both report an event.
     */
    private final DialogInterface.OnClickListener askPremiumDialogListener = (dialog, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Firebase.event("AskPremiumSearchBuy");
                billing.buy(this);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Firebase.event("AskPremiumSearchCancel");
                dialog.cancel();
                break;
        }
    };


    /**
     * Skips when inactive, refreshes location and removes duplicate posts, then sends one
     * RadarRequest carrying radii, chosen lines, selected and pinned keys and the camera zoom. A
     * reply schedules the next run: 2000 ms after a rejected parse, 3000 ms after an applied one.
     */
    private final Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (!active) return;
            refreshCurrentLocation();
            mHandler.removeCallbacks(mUpdateTask);
            // Until the first camera idle sets lastZoom, no request is sent and the task retries
            // every 1000 ms.
            if (lastZoom == 0) {
                Log.d(TAG,"Last zoom == 0, skipping request");
                mHandler.postDelayed(mUpdateTask, 1000);
                return;
            }

            float zoom = MyMap.map.getCameraPosition().zoom;


            // The request gets this activity as receiver, so its reply arrives in
            // ServerReponseReceived under RadarRequest.REQUEST_ID.
            RadarRequest rReq = new RadarRequest(ActivityMap.this, settingsManager, radarRadius, Buslive.selectedLines, selectedKey, pinnedKey, targetRadius, zoom);
            rReq.call();
        }

    };

    /**
     * A map tap deselects only when the selected vehicle is not the pinned one and no stop box is
     * visible, then closes the side panels. When both keys are 0, nothing is deselected.
     */
    private final GoogleMap.OnMapClickListener mapClickEvent = latLng -> {
        lastAction = Time.NOW();
        if (selectedKey != pinnedKey) {
            if (!(( stopBoxWrap != null ) && stopBoxWrap.isVisible())) {
                unSelectKey();
            }
        }

        hideStopBox();
        hidePlacesBox();
        hideTraficarBox();
        hideBikesBox();
    };

    /**
     * Moves the marker in a straight line over 1000 ms from its current position. At fraction 0.5,
     * going from (50.0, 20.0) to (50.2, 20.4), it sits at (50.1, 20.2). Each call starts a new
     * animator, and one started mid-move begins from wherever the marker is.
     */
    private void animateMarker(Marker marker, LatLng finalPosition) {
        LatLng startPosition = marker.getPosition();


        // Interpolating the fraction linearly keeps the speed constant along the move.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(1000); // set duration of animation
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            float v = animation.getAnimatedFraction();
            double lat = v * (finalPosition.latitude - startPosition.latitude) + startPosition.latitude;
            double lng = v * (finalPosition.longitude - startPosition.longitude) + startPosition.longitude;
            LatLng newPos = new LatLng(lat, lng);
            marker.setPosition(newPos);
        });
        valueAnimator.start();
    }

    /**
     * Stores the geocoded label and redraws the nav boxes with Recalc false, so no new lookup
     * starts.
     */
    @Override
    public void onReverseGeocoded(int requestIndex, String result) {
        targetDescription = result;
        showFilter(false);
    }

    /**
     * Toggles one line in the filter, saves the filter, re-reads it, redraws the chips, drops a
     * selection whose line was removed and polls with the new filter.
     */
    @Override
    public void lineClick(String line) {
        lastAction = Time.NOW();
        Firebase.event("lineClickAllPlaces");
        if (Buslive.selectedLines.selected(line))
            Buslive.selectedLines.unselect(line);
        else
            Buslive.selectedLines.select(line);

        StringBuilder result = new StringBuilder();

        for (String line2:Buslive.selectedLines.getAll()) {
            result.append(line2);
            result.append(';');
        }
        // Saved through ActivitySelectLines, the same path the lines screen uses, together with
        // the unselected list.
        ActivitySelectLines.SaveLinesToSettings(result.toString(), Buslive.selectedLines.getUnselected(), this);
        readLinesFromSettings();
        lw.showLines(Buslive.selectedLines);
        unselectIfLineUnselected();
        makeRequestNow();


    }


    /**
     * Toggles the radar. When switching it on, it zooms out to 14 if closer and shows the info
     * toast while Countdown.remain for radarToastInfo with limit 10 returns more than 0.
     */
    public void radarClick(View view) {
        lastAction = Time.NOW();
        boolean nowOn = settingsManager.getRadarPos() != null;
        turnRadar(!nowOn);
        makeRequestNow();
        if (!nowOn) {
            zoomOutTo(14f);
            if (new Countdown(settings).remain("radarToastInfo", 10) > 0) {
                Toast.makeText(this, R.string.RadarToastInfo, Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Only ever zooms out: a camera at 16 goes to 14, one at 12 stays where it is.
     */
    private void zoomOutTo(float minZoom) {
        if (MyMap.map != null) {
            CameraPosition pos = MyMap.map.getCameraPosition();
            if (pos.zoom > minZoom) {
                MyPoint mp = new MyPoint(pos.target);
                MyMap.map.animateCamera(MyMap.latLongZoom(mp, minZoom));
            }
        }
    }


    /**
     * Opens the line selection screen.
     */
    public void linesClick(View view) {showSelectLinesDialog();    }


    /**
     * Toggles the target the same way radarClick toggles the radar, zooming out to 14 and showing
     * the targetInfo toast under the same countdown rule.
     */
    public void targetClick(View view)  {
        lastAction = Time.NOW();
        boolean nowOn = settingsManager.getTargetState();
        turnTarget(!nowOn);
        if (!nowOn) {
            zoomOutTo(14f);
            if (new Countdown(settings).remain("targetInfo", 10) > 0) {
                Toast.makeText(this, R.string.TargetToastInfo, Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Opens the saved places screen.
     */
    public void favClick(View view) {
        Intent myIntent = new Intent(this, PlacesActivity.class);
        startActivity(myIntent);
    }

    /**
     * Opens settings; preference changes come back through onSharedPreferenceChanged and
     * readSettings.
     */
    public void settingsClick(View view) {
        Intent myIntent = new Intent(this, SettingsActivity.class);
        startActivity(myIntent);

    }

    /**
     * With a target set the button deletes it, otherwise it starts a place search.
     */
    public void fabSearchOrDeleteClick(View view) {
        if (settingsManager.getTargetState())
            turnTarget(false);
        else placesHistorySearchClick(view);
    }

    /**
     * With the history box open, tapping the target text starts a search. Photon search also goes
     * straight to searching. Otherwise up to two saved places are listed, the second hidden when
     * empty, and with none saved the search starts.
     */
    public void targetTextClick(View view) {
        if (placesHistoryBox.getVisibility()==View.VISIBLE) {
            placesHistorySearchClick(view);
            return;
        }

        if (usePhotonSearch()) {
            placesHistorySearchClick(view);
            return;
        }

        String saved1 = PlacesHistory.getName(1, this);

        if (!saved1.isEmpty()) {
            TextView tv1 = findViewById(R.id.tvPlacesHistory1);
            tv1.setVisibility(View.VISIBLE);
            tv1.setText(saved1);
            String saved2 = PlacesHistory.getName(2, this);
            TextView tv2 = findViewById(R.id.tvPlacesHistory2);
            tv2.setVisibility(saved2.isEmpty() ? View.GONE : View.VISIBLE);
            tv2.setText(saved2);
            placesHistoryBox.setVisibility(View.VISIBLE);
        } else placesHistorySearchClick(view);

    }

    /**
     * Closes the history box and applies saved place 1 as target; placesHistory2Click does the
     * same for slot 2.
     */
    public void placesHistory1Click(View view) {
        placesHistoryBox.setVisibility(View.GONE);
        MyPoint pos = PlacesHistory.getPos(1, this);
        String saved = PlacesHistory.getName(1, this);
        applyTarget(MyMap.toLatLng(pos),saved);

    }

    public void placesHistory2Click(View view) {
        placesHistoryBox.setVisibility(View.GONE);
        MyPoint pos = PlacesHistory.getPos(2, this);
        String saved = PlacesHistory.getName(2, this);
        applyTarget(MyMap.toLatLng(pos),saved);
    }

    /**
     * Entry point from the history box and the search button.
     */
    public void placesHistorySearchClick(View view) {
        AutoCompleteSessionStart();
    }

    /**
     * The searchProvider values google and photon force a provider. Any other value, including the
     * default auto, defers to the remote UsePhotonSearch flag.
     */
    private boolean usePhotonSearch() {
        String provider = settings.getString("searchProvider", "auto");
        if ("google".equals(provider)) return false;
        if ("photon".equals(provider)) return true;
        return Firebase.getConfigBool("UsePhotonSearch");
    }

    /**
     * Google path: free sessions come from remote config through Countdown, and HMS-only devices
     * get 10000. With ads on and no sessions left, the premium dialog opens instead. Otherwise the
     * autocomplete screen starts, limited to the city's bounds. Photon path: a bottom sheet opens,
     * and its pick becomes the target and is saved to history.
     */
    private void AutoCompleteSessionStart() {
        if (!usePhotonSearch()) {
            long freeSessions12 = Firebase.getConfigLong("AutoCompleteFreeSessions");
            // Math.toIntExact throws ArithmeticException if the remote value does not fit in an
            // int.
            int freeSessions = Math.toIntExact(freeSessions12);
            freeSessions = new Countdown(settings).remain("freeAutoComplete", freeSessions);
            Debug.log("free sessions: " + freeSessions);
            // The 10000 override comes after the countdown, so on HMS-only devices the premium
            // dialog below cannot trigger.
            if (AppVersionInfo.HMSonly(this)) {
                Firebase.event("AutocompleteHMS");
                freeSessions = 10000;
            }

            // Only devices that still show ads get the premium dialog; premium or ad-free users
            // continue to search.
            if (AdAlertManager.ads() && freeSessions == 0) {
                searchInPremiumDialog();
                return;
            }
            placesHistoryBox.setVisibility(View.GONE);
            if (billing3.isPremium()) {
                Firebase.event("AutocompletePaid");
            } else {
                Firebase.event("AutocompleteForFree");
                if (AdAlertManager.inFreePeriod())
                    Firebase.event("AutocompleteFreePeriod");
                else
                    Firebase.event("AutocompleteFreeSessions");
                ServerEvent.send("AutocompleteForFree", (int) DayZero.daysFromZero(), freeSessions);

            }


            // Places is initialised once per process; later sessions reuse it.
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
            }

            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
            // The city's bounds restrict the suggestions, and the result comes back in
            // onActivityResult with PLACE_AUTOCOMPLETE_REQUEST_CODE.
            RectangularBounds bounds = Buslive.city.getBounds();

            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                    .setLocationRestriction(bounds)
                    .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } else {
            // Open Photon search bottom sheet
            placesHistoryBox.setVisibility(View.GONE);
            // The history box is closed before the sheet opens.
            Firebase.event("AutocompletePhoton");
            PhotonSearchBottomSheet bottomSheet = new PhotonSearchBottomSheet();
            // The pick is applied as target and stored in history with its type, the same as a
            // Google result minus the type.
            bottomSheet.setOnPlaceSelectedListener((lat, lon, name, type) -> {
                MyPoint pos = new MyPoint(lat, lon);
                applyTarget(MyMap.toLatLng(pos), name);
                PlacesHistory.add(pos, name, type, this);
            });
            bottomSheet.show(getSupportFragmentManager(), "photon_search");
        }
    }

    /**
     * Closes the bikes card from its close button.
     */
    public void bikesCloseClick(View view) {
        hideBikesBox();
    }

    /**
     * Opens the layers screen and reports the tap.
     */
    public void layersClick(View view) {
        Firebase.event("FabLayers");
        Intent myIntent = new Intent(this, LayersActivity.class);
        startActivity(myIntent);
    }


    /**
     * With permission and a known myLocation, it flies there at zoom 16. An unknown position does
     * nothing. Without permission it asks for it and marks that the phone question should not
     * follow.
     */
    public void myPosClick(View view) {
        Firebase.event("FabMyPos");
        if (MyMap.map != null) {
            if (Perms.hasLocationPermission(this)) {
                LatLng pos = ActivityMap.myLocation;
                if (pos != null) {
                    float zoom = 16f;
                    MyMap.map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
                }
            } else {
                // Prevents onRequestPermissionsResult from chaining into the phone permission
                // request.
                Perms.askForLocationPermission(this, true);
                dontAskForPhone = true;
                return;
            }
        }
    }

    /**
     * Reports the tap and hands over to the ticket integration.
     */
    public void ticketClick(View view) {
        Firebase.event("BuyTicket");
        SkyCash skyCash = new SkyCash();
        skyCash.launch(this);
    }

    /**
     * Zooms out by 1.5 but not below the map's minimum: at 12 it goes to 10.5, at 5 with minimum 4
     * it stops at 4.
     */
    public void zoomOutClick(View view) {
        Firebase.event("FabZoomOut");
        if (MyMap.map != null) {
            CameraPosition pos = MyMap.map.getCameraPosition();
            float minZoom = Math.max(MyMap.map.getMinZoomLevel(), pos.zoom - 1.5f);
            MyPoint mp = new MyPoint(pos.target);
            MyMap.map.animateCamera(MyMap.latLongZoom(mp, minZoom));
        }
    }

    /**
     * Zooms in by 1.5 up to the map's maximum: at 18 with maximum 19 it goes to 19.
     */
    public void zoomInClick(View view) {
        Firebase.event("FABZoomIn");
        if (MyMap.map != null) {
            CameraPosition pos = MyMap.map.getCameraPosition();
            float maxZoom = Math.min(MyMap.map.getMaxZoomLevel(), pos.zoom + 1.5f);
            CameraUpdate cUpdate = CameraUpdateFactory.newLatLngZoom(pos.target, maxZoom);
            MyMap.map.animateCamera(cUpdate);

        }
    }

    /**
     * Pins the selected vehicle and copies its heading to the pinned box; with nothing selected
     * pinnedKey stays 0. A second press unpins.
     */
    public void pinClick(View view) {
        if (pinnedKey == 0) {
            Firebase.event("FabPinOn");
            pinnedKey = selectedKey;
            fabPin.setImageResource(R.drawable.ic_pinned);
            if (selectedKey!=0)
                infoBoxPin.heading = infoboxSel.heading;
        } else unPinClick();
    }


    /**
     * Pay wall dialog held while it is open; showPayWallIfNeeded clears it once closed.
     */
    private MyDialog payWall;
    /**
     * Seconds since the epoch after which the pay wall may be closed.
     */
    public static long payWallDieTime=0;
    /**
     * Tapping the pinned box makes that vehicle the selected one, centred on the map and keeping
     * the pinned box's heading.
     */
    public void pinnedBoxClick(int key) {
        unSelectKey();
        centerTo(key);
        infoboxSel.heading=infoBoxPin.heading;
        selectKey(key);

    }

    /**
     * Tapping the selected box only recentres on its vehicle.
     */
    public void selectedBoxClick(int key) {
        centerTo(key);
    }

    /**
     * pinnedKey is cleared before genMarker, so the old pinned marker is redrawn as not pinned.
     * Its box and tracks are removed by hideLineInfobox.
     */
    public void unPinClick() {
        Firebase.event("FabPinOff");
        int oldPinnedKey = pinnedKey;
        pinnedKey = 0;
        genMarker(oldPinnedKey);
        fabPin.setImageResource(R.drawable.ic_unpinned);
        hideLineInfobox(infoBoxPin);

    }

    /**
     * Acts only on the too-many-lines alert: it zooms in by at least 1 and to at least 13.8, so
     * zoom 12 goes to 13.8 and 14 goes to 15.
     */
    public void alertClick(View view) {

        String adAlert = adAlertManager.getAlert();
        if ((adAlert != null) && adAlert.equals(getString(R.string.lessLinesAlert1)) && (MyMap.map != null)) {
            CameraPosition cameraPos = MyMap.map.getCameraPosition();
            float zoom = Math.max(13.8f, cameraPos.zoom + 1);
            Log.i(TAG,"alertClick - current zoom "+cameraPos.zoom +" zooming to "+zoom);

            MyPoint pos = new MyPoint(cameraPos.target);

            MyMap.map.animateCamera(MyMap.latLongZoom(pos, zoom));

        }

    }

    /**
     * Premium users get a toast. Polish-language users with the remote flag set get
     * AdRemoveActivity; everyone else goes straight to billing.
     */
    public void adRemoveClicked(View view) {
        Firebase.event("adRemoveClick");
        if (billing3.isPremium()) {

            Toast.makeText(getApplicationContext(), R.string.alreadyBought, Toast.LENGTH_SHORT).show();
            return;
        }

        String language = Locale.getDefault().getLanguage();
        // The language comes from the default Locale at the moment of the tap.
        if (language.equals("pl") && Firebase.getConfigBool("adRemoveDecisionWindow")) {
            Intent myIntent = new Intent(this, AdRemoveActivity.class);
            startActivity(myIntent);
        } else {
            billing.buy(this);
            Firebase.event("adRemovePayAuto");
        }

    }

    /**
     * Flies to the vehicle keeping the current zoom but at least 14. An unknown key, key 0 or a
     * missing map does nothing.
     */
    public void centerTo(int key) {
        if (MyMap.map != null)
            if (key > 0) {
                VehicleData veh = data.vehicles.get(key);
                if (veh != null) {
                    float zoom = MyMap.map.getCameraPosition().zoom;
                    zoom = zoom < 14 ? 14 : zoom;
                    MyMap.map.animateCamera(MyMap.latLongZoom(veh.Pos, zoom));

                }
            }
    }

    /**
     * Only the autocomplete result is handled. A cancelled pick or a place without coordinates
     * changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("IAP", "IAP - activity Result in main activity " + requestCode + " " + resultCode);

        // On success the place becomes the target and is added to history without a type.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                if (place.getLatLng() == null)
                    return;
                MyPoint pos = new MyPoint(place.getLatLng());
                String desc = place.getName();
                applyTarget(MyMap.toLatLng(pos),desc);

                PlacesHistory.add(pos, desc, this);

            }
        }
        

    }

    /**
     * Moves the camera to show the new target, then replaces the target with it. The off and on
     * steps of turnTarget clear the old description and position, redraw, and poll.
     */
    private void applyTarget(LatLng pos, String desc) {
        LatLng startpos = ActivityMap.myLocation;
        if (startpos == null)
            if (Perms.hasLocationPermission(this)) startpos = GeoTools.myPos();
        // 100000000 stands for an unknown start, so the zoom-to-target branch is taken.
        float distance = 100000000;
        if (startpos != null)
            distance = GeoTools.Distance(startpos, pos);
        // Below 30000 in GeoTools.Distance units, the camera frames both points with 80 dp of
        // padding.
        if (distance < 30000) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(startpos);
            builder.include(pos);
            LatLngBounds bounds = builder.build();
            MyMap.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) dimmensions.dp2pix(80f)));

        } else {
            // Otherwise the camera centres on the target, zooming in to 11 if it is farther out
            // and keeping any closer zoom.
            float zoom = MyMap.map.getCameraPosition().zoom;
            zoom = zoom < 11 ? 11 : zoom;
            MyMap.map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));


        }

        // Order matters: the off step clears the saved position and description, so both are set
        // only after it and before the on step redraws.
        turnTarget(false);
        settingsManager.setTargetPos(new MyPoint(pos));
        targetDescription = desc;
        settingsManager.setTargetDescription(desc);
        turnTarget(true);
    }

    /**
     * Applies remote values: ad remove and ad row padding in pixels, the full-screen ad strategy,
     * and the JustTag flag copied into settings. It runs from onCreate and again after a
     * successful fetch.
     */
    void updateConfig() {
        Log.i("remoteConfig", "============ UPDATE CONFIG ========");
        int pad_v = (int) remoteConfig.getLong("ad_remove_padding_v");
        int pad_h = (int) remoteConfig.getLong("ad_remove_padding_h");
        int adpad_v = (int) remoteConfig.getLong("ad_padding_v");
        adRemoveButton.setPadding(pad_h, pad_v, pad_h, pad_v);
        adLayout.setPadding(0, adpad_v, 0, adpad_v);
        FullScreenAd.strategy = (int) remoteConfig.getLong("fullScreenStrategy");
        SettingsManager settingsManager = SettingsManager.getInstance();
        settingsManager.setBool("JustTagActive", Firebase.getConfigBool("JustTag"));
    }

    /**
     * doInBackground parses one radar reply off the main thread. onPostExecute, on the main
     * thread, applies it to the map and boxes and schedules the next poll. radarResponse carries
     * the parsed result from the first phase to the second.
     */
    private class ResponseParser extends AsyncTask<String,Void,Boolean>
    {
        /**
         * Set in doInBackground and read in onPostExecute; each task parses a single reply.
         */
        private RadarResponse radarResponse=null;
        @Override
        protected void onPostExecute(Boolean apply) {
            super.onPostExecute(apply);
            // A rejected reply leaves the map as it is and retries in 2000 ms.
            if (!apply) {

                mHandler.postDelayed(mUpdateTask, 2000);
                return;
            }

            {

                // The HMS start event is sent once per activity, on the first applied reply.
                if (HMSOnly && !HMS_event_sent) {
                    Firebase.event("HMS start");

                    HMS_event_sent = true;


                }
                // Copies flags from the reply; infoboxSel is told to show its K value whenever the
                // reply carries a path for some vehicle.
                Buslive.GodMode = radarResponse.God;
                // Passes Buslive.DevMode to showK on the selected box.
                if (radarResponse.givenPathKey > 0) infoboxSel.showK(Buslive.DevMode);
                if (dotsOnly)
                    dropPolylines();

                // Too many results, or a zoom below MIN_ZOOM: city icons show and vehicle data
                // shrinks to at most the selected vehicle, if this reply's path is for it, plus
                // the pinned one. Tracks and bikes are removed.
                if (radarResponse.tooManyRes || ((lastZoom > 0) && (lastZoom < MIN_ZOOM))) {
                    Log.d(TAG,"too many res? "+radarResponse.tooManyRes+" lastZoom: "+lastZoom);
                    mCityIcons.showCities();
                    refreshMapPadding();
                    // Held aside because data.vehicles is cleared below and then refilled with
                    // just these two.
                    VehicleData selectedVehicle = null;
                    VehicleData pinnedVehicle = null;
                    if ((radarResponse.givenPathKey == selectedKey) && (radarResponse.givenPathKey > 0))
                        selectedVehicle = data.vehicles.get(radarResponse.givenPathKey);
                    if (pinnedKey > 0)
                        pinnedVehicle = data.vehicles.get(pinnedKey);
                    // Clearing here lets the later loop remove every marker the reply did not
                    // list, while the kept vehicles still answer lookups.
                    data.vehicles.clear();
                    if (selectedVehicle != null)
                        data.vehicles.put(selectedKey, selectedVehicle);

                    if (pinnedVehicle != null)
                        data.vehicles.put(pinnedKey, pinnedVehicle);

                    dropPolylines();
                    bikesManager.RefreshBikes(false);

                } else {

                    // Leaving the crowded state hides the city icons and restores bikes according
                    // to city and setting.
                    if (cityIcons.visible) {
                        mCityIcons.hideCities();
                        bikesManager.RefreshBikes(Buslive.city.visibleBikes()&&settingsManager.getBool("bikesOn"));

                    }

                    refreshMapPadding();

                }

                // The too-many-lines alert text set here is the one alertClick compares against.
                if (radarResponse.tooManyRes) radarResponse.alert = getString(R.string.lessLinesAlert1);

                // The ad manager gets the ad flag, ITS data, alert text, remote adFreePeriod and
                // the failed provider's name, and redraws from them.
                adAlertManager.feed(radarResponse.adMob, radarResponse.ITS, radarResponse.alert,remoteConfig.getLong("adFreePeriod"),radarResponse.providerFailedName);
                adAlertManager.refresh();

                // Trip details are copied into the selected box only when this reply's path is for
                // the selected vehicle.
                if (selectedKey == radarResponse.givenPathKey) {
                    infoboxSel.setDelayData(radarResponse.delay);
                    infoboxSel.selTime = radarResponse.trackParser.totalTime;
                    // Speed is totalDistance divided by 1000, times 3600, divided by totalTime;
                    // 6000 and 600 give 36.0. A totalTime of 0 gives Infinity or NaN, since the
                    // arithmetic is in double.
                    infoboxSel.selSpeed = (((radarResponse.trackParser.totalDistance) / 1000.0) * 3600.0) / radarResponse.trackParser.totalTime;
                    infoboxSel.timeToStart = radarResponse.timeToStart;
                    infoboxSel.trackDescription = radarResponse.trackDescription;
                    infoboxSel.approachTarget = radarResponse.targetApproachIn;
                    infoboxSel.approachUser = radarResponse.userApproachIn;
                    infoboxSel.heading = radarResponse.headsign;
                    infoboxSel.trip_id = radarResponse.trip_id;
                    infoboxSel.vehicleInfo = radarResponse.vehicleInfo;
                    infoboxSel.tripPlacesOrdered = RadarResponse.tripPlacesOrdered;
                }
                // Tracks are redrawn only when the path vehicle is known; they are drawn for it
                // only when it is the selected one.
                if (data.vehicles.containsKey(radarResponse.givenPathKey)) {
                    dropPolylines();

                    if (selectedKey == radarResponse.givenPathKey) {
                        // Set by a quick resume; recentres only if the selected vehicle lies
                        // outside the visible region.
                        if (centerToSelected) {
                            if (!visible(selectedKey)){
                                centerTo(selectedKey);
                            }
                        }
                        for (PolylineOptions p : radarResponse.trackParser.polyOpt) {
                            Polyline poly = MyMap.map.addPolyline(p);
                            polylines.add(poly);
                        }
                        if (radarResponse.predicted != null)
                            polyPredicted = MyMap.map.addPolyline(radarResponse.predicted);
                        Buslive.busStops.highlight();

                    }
                }

                // Pinned-track and switch lines are added on every tick. Switch lines are cleared
                // through dropPolylines, which runs above when a path key is present; the former
                // pinned lines go here, as they also come with no path key.
                for (Polyline poly : polylinesPin) poly.remove();
                polylinesPin.clear();
                if (polyPredictedPin != null) polyPredictedPin.remove();
                // Pinned track and predicted line are rebuilt from this reply; the previous ones
                // were removed just above.
                for (PolylineOptions p:radarResponse.pinnedTrackParser.polyOpt) {
                    Polyline poly=MyMap.map.addPolyline(p);
                    polylinesPin.add(poly);
                }
                if (radarResponse.predictedPin!=null)
                    polyPredictedPin=MyMap.map.addPolyline(radarResponse.predictedPin);

                // Switch lines from this reply are added to the static list, which dropPolylines
                // empties.
                for (PolylineOptions p:radarResponse.switchPolylines ){
                    Polyline poly=MyMap.map.addPolyline(p);
                    switchPolylines.add(poly);
                }


                // New vehicles get a marker; each drawn as selected or not through genMarker.
                for (int key : radarResponse.toAdd) {
                    genMarker(key);
                }

                // Moved vehicles keep their icon and glide to the new position; entries without
                // data or marker are skipped.
                for (int key : radarResponse.toMove) {
                    VehicleData veh = data.vehicles.get(key);
                    Marker marker = markersManager.markers.get(key);
                    if ((veh != null) && (marker != null))
                        animateMarker(marker, MyMap.toLatLng(veh.Pos));
                }

                // For moved vehicles with a changed look, the icon is rebuilt and the marker
                // animated. A failed icon skips the move for that vehicle.
                for (int key : radarResponse.toMoveAndChange) {
                    VehicleData veh = data.vehicles.get(key);
                    Marker marker = markersManager.markers.get(key);
                    if ((veh == null) || (marker == null)) continue;
                    // Direction is the vehicle angle minus map bearing, wrapped to 0..359. Angle
                    // 10 with bearing 350 gives ((10 - 350) % 360 + 360) % 360 = 20. A negative
                    // angle passes -1 to getIcon.
                    int curBearing = (int) lastBearing;
                    int bearing = -1;
                    if (veh.angle >= 0) {
                        bearing = ((veh.angle - curBearing) % 360 + 360) % 360;
                    }
                    boolean isSelected = (key == selectedKey);
                    try {
                        marker.setIcon(iconFactory.getIcon(veh.name, bearing, isSelected, !veh.switches.isEmpty(),key));
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    animateMarker(marker, MyMap.toLatLng(veh.Pos));
                }
                // Any marker missing from all four reply lists is removed with its vehicle data,
                // so the map holds only what this reply returned.
                Enumeration<Integer> keys = markersManager.markers.keys();
                while (keys.hasMoreElements()) {
                    Integer nKey = keys.nextElement();
                    if (!radarResponse.toAdd.contains(nKey)&&(!radarResponse.toMove.contains(nKey))&&(!radarResponse.inPlace.contains(nKey))&&(!radarResponse.toMoveAndChange.contains(nKey))) {
                        removeFromMap(nKey);
                    }
                }


                // Orphan markers are cleared and redrawn from each reply.
                markersManager.clearOrphans();
                for (Orphan orphan:radarResponse.orphans) {
                    markersManager.genMarkerOrphan(orphan.name,orphan.x,orphan.y);
                }
                // Car-share markers are rebuilt each reply, but only when the CarSharing setting
                // is on.
                markersManager.removeSharedCars();
                if (settingsManager.getBool("CarSharing"))
                    for (SharedCar sc:radarResponse.traficars) {
                        markersManager.genMarkerTraficar(sc.x,sc.y);
                    }
                // The selected box is refilled with the new data; with nothing selected, key 0 is
                // passed.
                infoboxSel.fill(selectedKey,settings.getBoolean("vehicleDetails",false));


                // Connectors depend on the stops the box just computed, so they are drawn after
                // fill.
                drawTripPlanConnectors();
                // Next regular poll; mUpdateTask also removes duplicate posts.
                mHandler.postDelayed(mUpdateTask, 3000);

                // Padding is reapplied here and then recalculated at the end of this method.
                if (MyMap.map != null) MyMap.map.setPadding(0, map_padding_up, 0, map_padding_bottom);
                // Time since resume; 0 when not resumed, which keeps the timed events and prompts
                // below from firing.
                long timediff = Time.NOW() - timeResume;
                if (timeResume == 0) timediff = 0;
                Log.i("time", "" + timediff);
                // Events fire only when a reply lands exactly on a multiple of 15, from 15 up to
                // 240.
                if (timediff>0 && (timediff % 15 == 0) && timediff<=240) {
                    Firebase.event("TIME_"+timediff);
                }
                // After at least 20 since resume, noAds(true) is called and the night-mode event
                // sent, once per activity object.
                if ((onceAdReport)&&(timediff>=20)) {
                    onceAdReport=false;
                    AdAlertManager.noAds(true);
                    Firebase.event("NightMode"+ NightMode.nigthMode(ActivityMap.this));

                }
                // Prompts form a chain: rating first, else the phone prompt, else the pay wall.
                // The full-screen ad comes last, only if none of them was shown on this reply.
                boolean phonePrompted = askForRatingIfNeeded(timediff);
                if (!phonePrompted)
                    phonePrompted = showPhonePromptIfNeeded(timediff);

                // showPayWallIfNeeded also closes a pay wall that has expired, but it runs only on
                // replies where no earlier prompt fired.
                boolean askingPayWall = false;
                if (!phonePrompted)
                    askingPayWall=showPayWallIfNeeded(timediff);

                // full screen ad only when no other prompt was shown
                if (!askingPayWall&&!phonePrompted) {
                             showFullScreenAdIfNeeded(timediff);
                }

                refreshMapPadding();
                centerToSelected=false;

            }
        }

        /**
         * Needs more than 15 since resume, the remote RatePopup flag and a free monthly slot. It
         * returns true once the review request starts, whatever its later outcome.
         */
        private boolean askForRatingIfNeeded(long timediff) {
            Log.d("Rating","timeDiff: "+timediff);
            // Returns false early, so the next prompt in the chain gets a chance.
            if (timediff<=15) return false;

            Log.d("Rating","remote config: "+ Firebase.getConfigBool("RatePopup"));
            if (!Firebase.getConfigBool("RatePopup")) return false;

            Log.d("Rating","once a month?");
            OnceAMonth onceAMonth = new OnceAMonth("RatePopup", instance);
            if (!onceAMonth.get()) {
                Log.d("Rating","no");
                return false;
            }
            Log.d("Rating","fire!");

            // The review request is asynchronous. On success the flow is launched on instance; a
            // failure is only reported.
            ReviewManager manager = ReviewManagerFactory.create(instance);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task->{
                Log.d("Rating","request complete");
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    Log.d("Rating","success");
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(instance, reviewInfo);
                    Firebase.event("RatingRequested");
                    flow.addOnCompleteListener(task2 -> {
                        Log.d("Rating","flow complete");
                        Firebase.event("RatingClosed");
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                    });
                } else {
                    Firebase.event("RatingFailed");
                    Log.d("Rating","failed");

                }
            });

            // True even while the request is pending, which blocks the other prompts on this
            // reply.
            return true;

        }

        /**
         * Shows the phone prompt once a month, only in Polish, with ads on, no full-screen ad
         * presented, the remote flag set, and at least 15 since resume.
         */
        private boolean showPhonePromptIfNeeded(long timediff) {
            boolean langPl = Locale.getDefault().getLanguage().equals("pl");
            Log.d("phonePrompt","timeDiff:"+timediff);
            Log.d("phonePrompt","langPL: "+langPl);
            Log.d("phonePrompt","FullScreenAd.presented:"+FullScreenAd.presented);
            Log.d("phonePrompt","AdAlertManager.ads(): "+AdAlertManager.ads());
            boolean remoteParam = Firebase.getConfigBool("phonePrompt");
            Log.d("phonePrompt","remoteParam: "+remoteParam);
            // Values are logged above before any check, so every call leaves a full trace.
            if (timediff<15) return false;
            if (FullScreenAd.presented) return false;
            if (!AdAlertManager.ads()) return false;
            if (!langPl) return false;
            if (!remoteParam) return false;
            OnceAMonth onceAMonth = new OnceAMonth("PhonePrompt",instance);
            Log.d("phonePrompt","once a month?");
            if (!onceAMonth.get()) return false;
            Log.d("phonePrompt","fire!");

            Intent intent = new Intent(instance,PhonePrompt.class);
            instance.startActivity(intent);
            return true;
        }




        /**
         * The first call only initialises the ad. After that, strategy 2 shows it once when no pay
         * wall is held, the time since resume exceeds fullScreenAfter and idle time exceeds 4.
         */
        private boolean showFullScreenAdIfNeeded(long timediff) {
            boolean phonePrompted=false;
            // Initialisation and showing never happen on the same reply.
            if (!FullScreenAd.initialized) {
                FullScreenAd.init(ActivityMap.this);
            }  else {
                // Strategy 1 is handled in onResume instead.
                if (FullScreenAd.strategy == 2) {
                    if (!FullScreenAd.presented) {
                        if (payWall == null) {
                            Log.i("ADS_TAG", "full screen strategy 2 - timeDiff: " + timediff);
                            int afterSec = (int) remoteConfig.getLong("fullScreenAfter");
                            long iddleTime = Time.NOW() - lastAction;
                            Debug.log("iddleTime: " + iddleTime);
                            if (timediff > afterSec && iddleTime > 4) {
                                FullScreenAd.show(ActivityMap.this);
                                phonePrompted = true;
                            }
                        }


                    }
                }
            }
            return phonePrompted;
        }



        /**
         * Shows the pay wall at most once per activity, after payWallDelay, in Polish, with ads on
         * and a free daily slot. A shown wall may close once ads are off or its die time has
         * passed, and it is released after it closes.
         */
        private boolean showPayWallIfNeeded(long timediff) {
            boolean askingPayWall=false;
            // Later checks come only after the delay passes and no full-screen ad has been
            // presented.
            if ((timediff >= Firebase.getConfigLong("payWallDelay")) && !payWallshown && !FullScreenAd.presented) {
                String language = Locale.getDefault().getLanguage();
                if (language.equals("pl")) {
                    if (Firebase.getConfigBool("payWall") && AdAlertManager.ads()) {
                        OnceADay od = new OnceADay("payWall", ActivityMap.this);
                        if (od.get()) {
                            payWallshown = true;
                            askingPayWall = true;
                            Firebase.event("payWall");
                            payWall = new MyDialog();
                            payWall.showDialog(ActivityMap.this);
                            long duration = Firebase.getConfigLong("payWallDuration");
                            // Die time in seconds: now 1000 with payWallDuration 30 gives 1030.
                            payWallDieTime = System.currentTimeMillis() / 1000 + duration;

                        } else {
                            Firebase.event("payWallSkippedOnceADay");
                        }
                    }
                } else {
                    Firebase.event("payWallSkippedLang");
                }
            }
            // Runs on every call, so an open wall is released even on replies that show nothing
            // new.
            if (payWall != null) {
                if (AdAlertManager.noAds() || (System.currentTimeMillis() / 1000) >= payWallDieTime)
                    payWall.allowClose();
                if (payWall.closed()) {
                    payWall = null;
                }
            }
            return askingPayWall;
        }

        /**
         * True when the vehicle's position lies inside the currently visible map area, false for
         * unknown keys.
         */
        boolean visible(int selectedKey) {
            VehicleData v = data.vehicles.get(selectedKey);
            if (v!=null) {
                return MyMap.map.getProjection().getVisibleRegion().latLngBounds.contains(MyMap.toLatLng(v.Pos));
            }
            return false;
        }

        /**
         * Parses the reply into radarResponse with the marker shift and the remote switches and
         * description flags. Below MIN_ZOOM it trims the vehicle lists to the selected one. It
         * returns whether onPostExecute should apply the result.
         */
        @Override
        protected Boolean doInBackground(String... messages) {

            String message=messages[0];
            // The standard marker shift is 4 dp converted to pixels.
            int standardShift = (int) dimmensions.dp2pix(4f);
            int shift = standardShift;
            // HMS-only devices use a fixed shift of 3 instead of the dp-based value.
            if (AppVersionInfo.HMSonly(ActivityMap.this)) shift = 3; // fixed shift on HMS-only devices


            radarResponse = new RadarResponse();
            boolean trackerEnabled = remoteConfig.getBoolean("switches");
            boolean descriptionEnabled = remoteConfig.getBoolean("description");

            // The chosen lines are passed so the parser can decide which vehicles to keep.
            ArrayList<String> lines = Buslive.selectedLines.getSelected();
            int parsingResult = radarResponse.parse(message, shift, settingsManager, data, lines, trackerEnabled, descriptionEnabled);

            // Only the selected vehicle survives in the add, move and in-place lists, and
            // car-share entries are dropped; toMoveAndChange is left as parsed.
            if ((lastZoom > 0) && (lastZoom < MIN_ZOOM)) {
                boolean selectedListed=radarResponse.toAdd.contains(ActivityMap.this.selectedKey);
                radarResponse.toAdd.clear();
                if (selectedListed) radarResponse.toAdd.add(ActivityMap.this.selectedKey);

                selectedListed=radarResponse.toMove.contains(ActivityMap.this.selectedKey);
                radarResponse.toMove.clear();
                if (selectedListed) radarResponse.toMove.add(ActivityMap.this.selectedKey);

                selectedListed=radarResponse.inPlace.contains(ActivityMap.this.selectedKey);
                radarResponse.inPlace.clear();
                if (selectedListed) radarResponse.inPlace.add(ActivityMap.this.selectedKey);

                radarResponse.traficars.clear();
            }

            // A non-zero result counts as a failure in a row; a success resets the count.
            if (parsingResult!=0) {
                errorsInRow++;
                Log.i("error","RadarRepsonse "+parsingResult+":"+errorsInRow);
            } else errorsInRow=0;
            // Applies on success or after more than 10 failures in a row. Failures 1 to 10 return
            // false and retry after 2000 ms; the 11th applies whatever was parsed.
            return errorsInRow<=0||errorsInRow >10;
        }

    }

    /**
     * Failures in a row, shared by every ResponseParser of this activity.
     */
    int errorsInRow = 0;
    /**
     * Map bearing from the last idle that changed it. It is static and used to turn vehicle angles
     * into icon directions.
     */
    public static float lastBearing=0;

    /**
     * Set in onCreate and used to turn dp values into pixels for icons, padding and the marker
     * shift.
     */
    public Dimmensions dimmensions=null;


}
