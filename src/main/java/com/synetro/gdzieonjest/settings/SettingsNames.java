/*
 * Holds the string keys for settings stored in SharedPreferences, shared by SettingsManager,
 * SettingsFragment and UpdateDetector. Values are case-sensitive, so renaming one leaves earlier
 * stored values under the old key.
 */
package com.synetro.gdzieonjest.settings;

public class SettingsNames {
    /**
     * UpdateDetector treats the presence of this key, when no LastVersion is stored, as an
     * existing install being updated.
     */
    public static final String CITY = "City";
    public static final String CARSHARING_VISIBLE = "CarSharing";
    public static final String STOPS_VISIBLE = "busStopsOn";
    public static final String SUBURBS = "suburbs";
    public static final String ZOOM_CONTROLS = "zoomControls";
    public static final String RADAR_RADIUS = "RadarRadius";
    public static final String TARGET_RADIUS = "TargetRadius";
    public static final String BIKES_VISIBLE = "bikesOn";
    public static final String SELECTED_LINES = "selectedLines";
    public static final String TRAFFIC_VISIBLE = "Traffic";
    public static final String JUST_TAG = "JustTag";
    public static final String TICKET_ICON_VISIBILITY = "ticketIcon";
    public static final String LAYER_PUBLIC_TRANSPORT = "publicTransport";

    /**
     * Keys passed to findPreference in SettingsFragment must match the preference keys in the
     * settings XML for removal or summaries to work.
     */
    public static final String VEHICLE_DETAILS = "vehicleDetails";
    public static final String VEHICLES_ABOVE_STOPS = "vehiclesAboveStops";
    public static final String SEARCH_PROVIDER = "searchProvider";
    public static final String ADS_REMOVED_BY_PHONE_ACCESS = "AdsRemovedByPhoneAccess";

    public static final String UNSELECTED_LINES = "unselectedLines";
    public static final String ALLOW_MAP_DARK_MODE = "allowMapDarkMode";

    public static final String CENTER_ON_MARKER = "centerOnMarker";
    public static final String TRIP_PLAN_CONNECTORS = "tripPlanConnectors";
    public static final String NEAREST_STOPS = "nearestStops";
    public static final String MAP_TYPE = "MapType";
    public static final String TRAFICAR = "traficar";

}
