/*
 * Shows the details card for one selected vehicle on the map screen: line name and colour, live
 * delay or a scheduled marker, approach times, line switches, optional vehicle details and a trip
 * plan from the user's boarding stop to the stop nearest the chosen destination. The card's views
 * come from a ViewStub that init() inflates once, so height(), hide() and clear() do nothing
 * before that. The caller sets public fields such as heading, approachUser, approachTarget,
 * trip_id, tripPlacesOrdered and vehicleInfo, and feeds delays through setDelayData(); fill() then
 * reads the vehicle from DataManager and ends with fillNearestStops(). That step also publishes
 * nearestUserStopPos and nearestTargetStopPos for other code to read, and a tap on the card passes
 * k to ActivityMap.selectedBoxClick.
 */
package com.synetro.gdzieonjest;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.communication.VehicleInfo;
import com.synetro.gdzieonjest.graphics.LineColors;
import com.synetro.gdzieonjest.models.DataManager;
import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.models.VehicleData;
import com.synetro.gdzieonjest.settings.SettingsManager;
import com.synetro.gdzieonjest.stops.Stop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens for clicks on the whole card, which is why init() registers this object as the card's
 * click listener.
 */
public class InfoBox implements View.OnClickListener {
	// widoki
	public String name;
	/**
	 * Title text for the card; when it is null or empty, fill() falls back to the vehicle label
	 * plus the line name, and clear() resets it to empty.
	 */
	public String heading;
	/**
	 * A ViewStub can be inflated only once, so init() inflates it behind the initiated flag and
	 * keeps the result in layout.
	 */
	protected ViewStub stub;
	/**
	 * Null until init() runs; every view field below is looked up inside this card.
	 */
	public CardView layout = null;
	protected TextView infoboxLine = null;
	private TextView liveTimeRed = null;
	private TextView liveTimeGray = null;
	private TextView liveGreen = null;
	private TextView liveGray = null;
	private View liveIndicators = null;
	private TextView scheduledIndicator = null;
	private TextView infoboxK = null;
	private TextView meta = null;
	protected TextView infoboxHeading = null;
	private TextView infoboxSwitch = null;
	private View infoboxSwitchLine = null;
	private TextView nearStop1 = null;
	private TextView nearStop2 = null;
	private TextView nearStop3 = null;
	private TextView nearStop4 = null;
	/**
	 * Row reading "(jeszcze N …)" that stands in for the intermediate stops when the trip plan is
	 * collapsed.
	 */
	private TextView nearStopSkipped = null;
	/**
	 * Walking distance from the target-side stop to the destination point itself.
	 */
	private TextView nearStopWalkDistance = null;
	/**
	 * Walking distance from the user's GPS position to the boarding stop.
	 */
	private TextView nearStopUserWalkDistance = null;
	private TextView switch1 = null;
	private TextView switch2 = null;
	private TextView switch3 = null;
	private TextView switch4 = null;
	private TextView switch5 = null;
	public String trackDescription = "";

	private TextView infoboxApproachUser = null;
	private TextView infoboxApproachTarget = null;
	private View infoboxApproachUserLayout = null;
	private View infoboxApproachTargetLayout = null;
	private TextView infoboxStartIn = null;
	/**
	 * Holds the vehicle detail rows; fill() hides it when none of the detail values it checks is
	 * shown.
	 */
	private View vehicleDataLayout = null; private View nearestStopsLayout = null;
	private View timeLine = null;
	private View btnTickets = null;

	/**
	 * Seconds until the vehicle reaches the user, or null when unknown; it is displayed in whole
	 * minutes and only from 90 s up.
	 */
	public Integer approachUser = null;
	/**
	 * Seconds until the vehicle reaches the target; any non-null value is shown, so 0 to 59 s
	 * reads as "0 min".
	 */
	public Integer approachTarget = null;
	public double selSpeed = 0;

	/**
	 * Last accepted delay in seconds; together with selDelayReceived, the epoch second it was
	 * stored, it lets fill() count the delay upward between reports.
	 */
	public int selDelay = 0;
	public int selTime = 0;
	public int selDelayReceived = 0;
	/**
	 * Passed into the f_to_start string; only values above zero are shown.
	 */
	public int timeToStart = 0;
	/**
	 * Key of the shown vehicle in data.vehicles; fill() clears the card for zero or negative
	 * values.
	 */
	public int k;

	protected boolean initiated = false;
	/**
	 * Read only by fill(), so a change made through setTicketsVisibility() appears on the next
	 * fill.
	 */
	private boolean ticketsVisibility = false; // default: hidden
	/**
	 * Snapshot of the boarding-to-target stops kept when the plan has more than four stops, so the
	 * expanded and collapsed lists can be rebuilt on a tap without searching again.
	 */
	private List<Stop> expandStops = null;
	/**
	 * Index of the target stop inside expandStops, which is also its last index.
	 */
	private int expandLastIdx = 0;
	private boolean expandHasTarget = false;
	private String expandUserSuffix;
	private String expandTargetSuffix;

	/**
	 * Set by fillNearestStops() and reset to null whenever the trip plan is hidden; the one
	 * exception leaves the target position set when the user's stop and the target stop are the
	 * same.
	 */
	public MyPoint nearestUserStopPos = null;     // trip stop nearest to user GPS
	public MyPoint nearestTargetStopPos = null;    // trip stop nearest to target
	/**
	 * Place IDs of the trip; fillNearestStops() works on a reversed copy and does not change this
	 * list.
	 */
	public List<String> tripPlacesOrdered = null;  // ordered place IDs of the trip
	public String trip_id = null;

	protected final DataManager data;
	public VehicleInfo vehicleInfo;
	/**
	 * Only finds the stub and keeps the data manager; no view exists until init(). The given
	 * layout must contain R.id.infobox_stub.
	 */
	public InfoBox(RelativeLayout layout, DataManager dane) {
		stub = layout.findViewById(R.id.infobox_stub);
		data = dane;
	}
	/**
	 * Returns 0 before inflation or while the card is not VISIBLE; otherwise the measured height,
	 * which Android reports as 0 until the first layout pass.
	 */
	public int height() {
		if (!initiated) {
			return 0;
		}
		if (layout.getVisibility() != View.VISIBLE) {
			return 0;
		}
		return layout.getHeight();
	}

	/**
	 * Inflates the card on the first call and looks up every child view; fill(), show() and
	 * showK() call it themselves, and the trip plan methods depend on it having run.
	 */
	protected void init() {
		if (initiated) {
			return;
		}
		Log.i("InfoBox", "init " + name);
		// The stub's layout must have a CardView as its root, or this cast throws.
		layout = (CardView)stub.inflate();
		layout.setOnClickListener(this);
		infoboxLine = layout.findViewById(R.id.infobox_line);
		liveTimeRed = layout.findViewById(R.id.live_time_red);
		liveTimeGray = layout.findViewById(R.id.live_time_gray);
		liveGreen = layout.findViewById(R.id.live_green);
		liveGray = layout.findViewById(R.id.live_gray);
		liveIndicators = layout.findViewById(R.id.live_indicators);
		scheduledIndicator = layout.findViewById(R.id.scheduled_indicator);

		timeLine = layout.findViewById(R.id.timeLine);
		infoboxApproachUser = layout.findViewById(R.id.approach_user);
		infoboxApproachTarget = layout.findViewById(R.id.approach_target);
		infoboxApproachUserLayout = layout.findViewById(R.id.approach_user_layout);
		infoboxApproachTargetLayout = layout.findViewById(R.id.approach_target_layout);
		infoboxStartIn = layout.findViewById(R.id.approach_start_in);
		vehicleDataLayout = layout.findViewById(R.id.vehicle_data_layout);
		infoboxHeading = layout.findViewById(R.id.infobox_heading);
		infoboxSwitch = layout.findViewById(R.id.infobox_switch);
		infoboxSwitchLine = layout.findViewById(R.id.infobox_switch_line);
		tvPlate = layout.findViewById(R.id.tv_plate);
		tvSide = layout.findViewById(R.id.tv_side);
		tvDesc = layout.findViewById(R.id.tv_desc);
		tvCapacity = layout.findViewById(R.id.tv_capacity);
		tvSeats = layout.findViewById(R.id.tv_seats);
		imSeats = layout.findViewById(R.id.im_seats);
		imCapacity = layout.findViewById(R.id.img_capacity);
		imgAc = layout.findViewById(R.id.img_ac);
		imLowFloor = layout.findViewById(R.id.img_low_floor);
		imType = layout.findViewById(R.id.img_type);
		btnTickets = layout.findViewById(R.id.btn_tickets);

		switch1 = layout.findViewById(R.id.switch_1);
		switch2 = layout.findViewById(R.id.switch_2);
		switch3 = layout.findViewById(R.id.switch_3);
		switch4 = layout.findViewById(R.id.switch_4);
		switch5 = layout.findViewById(R.id.switch_5);
		infoboxK = layout.findViewById(R.id.infobox_k);
		meta = layout.findViewById(R.id.meta);

		// Nearest stops facility
		nearestStopsLayout = layout.findViewById(R.id.nearest_stops_layout);
		nearStop1 = layout.findViewById(R.id.nearest_stop_1);
		nearStop2 = layout.findViewById(R.id.nearest_stop_2);
		nearStop3 = layout.findViewById(R.id.nearest_stop_3);
		nearStopSkipped = layout.findViewById(R.id.nearest_stop_skipped);
		nearStop4 = layout.findViewById(R.id.nearest_stop_4);
		nearStopWalkDistance = layout.findViewById(R.id.nearest_stop_walk_distance);
		nearStopUserWalkDistance = layout.findViewById(R.id.nearest_stop_user_walk_distance);
		nearStopsScrollView = layout.findViewById(R.id.nearest_stops_scroll_view);
		nearStopsExpandedContainer = layout.findViewById(R.id.nearest_stops_expanded_container);

		// Set only after every lookup, so a guarded method never sees an inflated card with
		// unassigned fields.
		initiated = true;
	}

	/**
	 * GONE rather than INVISIBLE, so the card takes no space and height() returns 0.
	 */
	public void hide() {
		if (!initiated) return;
		Log.i("InfoBox", "hide " + name);
		layout.setVisibility(View.GONE);
	}
	/**
	 * Vehicle detail views, assigned in init() together with the other views.
	 */
	private TextView tvPlate;
	private TextView tvSide;
	private TextView tvDesc;
	private TextView tvCapacity;
	private TextView tvSeats;
	private ImageView imSeats;
	private ImageView imCapacity;
	private ImageView imgAc;
	private ImageView imLowFloor;
	private ImageView imType;

	/**
	 * Resets texts, indicators and per-trip state but leaves the card's own visibility alone;
	 * resetting stopsExpanded and the trip plan fields keeps the next vehicle from inheriting an
	 * expanded or stale stop list.
	 */
	public void clear() {
		if (!initiated) {
			return;
		}
		Log.i("InfoBox", "clear " + name);
		infoboxLine.setText("--");
		liveTimeRed.setText("");
		liveTimeGray.setText("");
		infoboxK.setText("");
		tvPlate.setText("");
		tvSide.setText("");
		tvDesc.setText("");
		tvPlate.setVisibility(View.GONE);
		imCapacity.setVisibility(View.GONE);
		imSeats.setVisibility(View.GONE);
		tvSeats.setVisibility(View.GONE);
		tvCapacity.setVisibility(View.GONE);
		imgAc.setVisibility(View.GONE);
		imLowFloor.setVisibility(View.GONE);
		imType.setVisibility(View.GONE);
		imLowFloor.setVisibility(View.GONE);
		btnTickets.setVisibility(View.GONE);
		infoboxApproachTargetLayout.setVisibility(View.GONE);
		infoboxApproachUserLayout.setVisibility(View.GONE);
		liveTimeGray.setVisibility(View.GONE);
		liveGreen.setVisibility(View.GONE);
		liveTimeRed.setVisibility(View.GONE);
		liveGray.setVisibility(View.GONE);

		// Approach texts and nearest stops start hidden; they appear with data.
		infoboxApproachUser.setText(""); infoboxApproachTarget.setText("");
		heading = "";
		if (nearestStopsLayout != null) nearestStopsLayout.setVisibility(View.GONE);
		if (nearStopUserWalkDistance != null) nearStopUserWalkDistance.setVisibility(View.GONE);
		nearestTargetStopPos = null; nearestUserStopPos = null;
		// -1 marks the distance to the user as unknown, which keeps the closer-vehicle check in
		// fillNearestStops() from firing.
		stopsExpanded = false; expandable = false; expandStops = null; hasSwitches = false; movingAway = false; vehicleDistanceToUser = -1;
		if (nearStopsScrollView != null) nearStopsScrollView.setVisibility(View.GONE);
		if (nearStopsExpandedContainer != null) nearStopsExpandedContainer.removeAllViews();
	}

	/**
	 * Copies taken from the vehicle in fill() and read by fillNearestStops(); fill() needs
	 * vehicleDetails true to show plate, description, capacity, seats, AC, low floor and type,
	 * while the side number ignores that flag. A k_ of zero or less only clears the card, and a k
	 * with no entry in data.vehicles changes nothing but the debug text.
	 */
	private boolean hasSwitches = false; private boolean movingAway = false; private int vehicleDistanceToUser = -1; public void fill(int k_, boolean vehicleDetails) {
		k = k_;
		if (k > 0) {
			Log.i("InfoBox", "fill " + name);
			init();
			// Short MD5 hash of the trip ID (first 6 chars) next to the raw ID
			String tripDisplay = (trip_id != null && !trip_id.isEmpty()) ? MD5.calc(trip_id, 6) : "";
			// The debug line is visible only in DevMode.
			infoboxK.setText("k: " + k + " trip: " + tripDisplay + " " + trip_id); showK(Buslive.DevMode);
			VehicleData v = data.vehicles.get(k);
			if (v != null) {
				if (Buslive.DevMode) {
					// Joins the parts that exist with single spaces, for example distance 350,
					// moving away and meta "x" give "dist: 350m AWAY x"; with no parts the row is
					// hidden.
					String s_meta = ""; if (v.distanceToUser >= 0) { s_meta += "dist: " + v.distanceToUser + "m"; } if (v.movingAway) { s_meta += (s_meta.isEmpty() ? "" : " ") + "AWAY"; } if (v.meta != null && !v.meta.isEmpty()) { s_meta += (s_meta.isEmpty() ? "" : " ") + v.meta; } if (!s_meta.isEmpty()) { meta.setText(s_meta); meta.setVisibility(View.VISIBLE); } else { meta.setVisibility(View.GONE); }
				} else {
					meta.setVisibility(View.GONE);
				}
				// Numer linii
				infoboxLine.setText(v.name);
				LineColors.apply(infoboxLine, v.name);
				// Tickets button
				btnTickets.setVisibility(ticketsVisibility ? View.VISIBLE : View.GONE);
				if (vehicleInfo != null) {
					// Side
					if (vehicleInfo.side != null && !vehicleInfo.side.isEmpty()) { tvSide.setText(vehicleInfo.side); tvSide.setVisibility(View.VISIBLE); } else { tvSide.setVisibility(View.GONE); }
					// Becomes true once any detail below is shown; the side number does not set
					// it.
					boolean vinfo = false;
					// Plate
					if (vehicleDetails && vehicleInfo.plate != null && !vehicleInfo.plate.isEmpty()) { tvPlate.setText(vehicleInfo.plate); tvPlate.setVisibility(View.VISIBLE); Debug.log("visible: plate"); vinfo = true; } else { tvPlate.setVisibility(View.GONE); }
					// Desc
					if (vehicleDetails && vehicleInfo.desc != null && !vehicleInfo.desc.isEmpty()) { tvDesc.setText(vehicleInfo.desc); tvDesc.setVisibility(View.VISIBLE); vinfo = true; } else { tvDesc.setVisibility(View.GONE); }
					// Capacity
					if (vehicleDetails && vehicleInfo.capacity > 0) { tvCapacity.setText("" + vehicleInfo.capacity); tvCapacity.setVisibility(View.VISIBLE); imCapacity.setVisibility(View.VISIBLE); vinfo = true; } else { tvCapacity.setVisibility(View.GONE); imCapacity.setVisibility(View.GONE); }
					if (vehicleDetails && vehicleInfo.seats > 0) { tvSeats.setText("" + vehicleInfo.seats); tvSeats.setVisibility(View.VISIBLE); imSeats.setVisibility(View.VISIBLE); vinfo = true; } else { tvSeats.setVisibility(View.GONE); imSeats.setVisibility(View.GONE); }
					// AC
					if (vehicleDetails && vehicleInfo.ac > 0) { imgAc.setVisibility(View.VISIBLE); vinfo = true; } else { imgAc.setVisibility(View.GONE); }
					// LowFloor
					if (vehicleDetails && vehicleInfo.lowFloor > 0) { imLowFloor.setVisibility(View.VISIBLE); vinfo = true; } else { imLowFloor.setVisibility(View.GONE); }
					// Only the values "bus" and "tram" get an icon; any other or null type hides
					// it.
					if (vehicleDetails && vehicleInfo.type != null && vehicleInfo.type.equals("bus")) { imType.setImageResource(R.drawable.ic_bus); imType.setVisibility(View.VISIBLE); vinfo = true; } else if (vehicleDetails && vehicleInfo.type != null && vehicleInfo.type.equals("tram")) { imType.setImageResource(R.drawable.ic_tram); imType.setVisibility(View.VISIBLE); vinfo = true; } else { imType.setVisibility(View.GONE); }
					if (vehicleDetails && vehicleInfo.lowFloor > 0) { imLowFloor.setVisibility(View.VISIBLE); vinfo = true; } else { imLowFloor.setVisibility(View.GONE); }
					// Hide vehicle data section entirely when no info available
					vehicleDataLayout.setVisibility(vinfo ? View.VISIBLE : View.GONE);
				} else {
					tvPlate.setText("");
					tvSide.setText("");
					tvDesc.setText("");
					tvPlate.setVisibility(View.GONE);
					imCapacity.setVisibility(View.GONE);
					tvSeats.setVisibility(View.GONE);
					tvCapacity.setVisibility(View.GONE);
					imSeats.setVisibility(View.GONE);
					imgAc.setVisibility(View.GONE);
					imLowFloor.setVisibility(View.GONE);
					imType.setVisibility(View.GONE);
					imLowFloor.setVisibility(View.GONE);
				}
				// A predicted vehicle shows the scheduled marker instead of live delay indicators.
				if (v.predicted) {
					scheduledIndicator.setVisibility(View.VISIBLE);
					liveIndicators.setVisibility(View.GONE);
				} else {
					scheduledIndicator.setVisibility(View.GONE);
					liveIndicators.setVisibility(View.VISIBLE);
					// A selDelayReceived of 0 means no delay has been stored yet, so the stored
					// value is used without adding time and the gray text reads "--".
					int delay = selDelay;
					if (selDelayReceived > 0) {
						long curr = System.currentTimeMillis() / 1000;
						// opóźnienie (delay) rośnie od chwili odebrania
						delay += (int) (curr - selDelayReceived);
						// Both texts get the same value; the visibility step below picks which one
						// is seen.
						liveTimeGray.setText("" + delay + " s"); liveTimeRed.setText("" + delay + " s");
					} else { liveTimeGray.setText("--"); }
					// kolor czerwony/szary jeśli powyżej 2 minut opóźnienia
					if (delay > 120) {
						liveTimeRed.setVisibility(View.VISIBLE); liveGray.setVisibility(View.VISIBLE);
						liveTimeGray.setVisibility(View.GONE); liveGreen.setVisibility(View.GONE);
					} else {
						liveTimeRed.setVisibility(View.GONE); liveGray.setVisibility(View.GONE);
						liveTimeGray.setVisibility(View.VISIBLE); liveGreen.setVisibility(View.VISIBLE);
					}
				}
				String info;
				if (heading != null && !heading.isEmpty()) {
					info = heading;
				} else {
					info = ActivityMap.instance.getString(R.string.f_vehicle) + " " + v.name;
				}
				infoboxHeading.setText(info);

				// Approach rows are hidden for predicted vehicles and when the user's approach
				// time exceeds the target's, for example 600 s to the user and 300 s to the
				// target.
				boolean simple = v.predicted || ((approachUser != null) && (approachTarget != null) && (approachUser > approachTarget));
				if (simple) {
					infoboxApproachUserLayout.setVisibility(View.GONE);
					infoboxApproachTargetLayout.setVisibility(View.GONE);
					timeLine.setVisibility(View.GONE);
				} else {
					boolean infoVisible = false;
					// Integer division: 90 s reads "1 min" and 125 s reads "2 min"; below 90 s the
					// row is hidden.
					if ((approachUser != null) && (approachUser >= 90)) {
						String approachUserText = (approachUser / 60) + " min";
						infoVisible = true;
						infoboxApproachUser.setText(approachUserText);
						infoboxApproachUserLayout.setVisibility(View.VISIBLE);
					} else {
						infoboxApproachUserLayout.setVisibility(View.GONE);
					}
					if (approachTarget == null) {
						infoboxApproachTargetLayout.setVisibility(View.GONE);
					} else {
						String approachTargetText = (approachTarget / 60) + " min";
						infoVisible = true;
						infoboxApproachTarget.setText(approachTargetText);
						infoboxApproachTargetLayout.setVisibility(View.VISIBLE);
					}
					// The time line appears only when at least one approach row is visible.
					timeLine.setVisibility(infoVisible ? View.VISIBLE : View.GONE);
				}
				// Needs the timeToStart config flag or DevMode, and a positive value.
				if  ((Firebase.getConfigBool("timeToStart") || Buslive.DevMode) && (timeToStart > 0)) {
					String text = ActivityMap.instance.getString(R.string.f_to_start, timeToStart);
					infoboxStartIn.setText(text);
					infoboxStartIn.setVisibility(View.VISIBLE);
				} else infoboxStartIn.setVisibility(View.GONE);
				// Switch lines
				if (v.switches.size() >= 1) {
					infoboxSwitchLine.setVisibility(View.VISIBLE); infoboxSwitch.setVisibility(View.VISIBLE); switch1.setVisibility(View.VISIBLE); switch1.setText(v.switches.get(0).line);
				} else {
					infoboxSwitchLine.setVisibility(View.GONE); infoboxSwitch.setVisibility(View.GONE); switch1.setVisibility(View.GONE); infoboxSwitch.setVisibility(View.GONE);
				}
				if (v.switches.size() >= 2) { switch2.setVisibility(View.VISIBLE); switch2.setText(v.switches.get(1).line); } else { switch2.setVisibility(View.GONE); }
				if (v.switches.size() >= 3) { switch3.setVisibility(View.VISIBLE); switch3.setText(v.switches.get(2).line); } else { switch3.setVisibility(View.GONE); }
				if (v.switches.size() >= 4) { switch4.setVisibility(View.VISIBLE); switch4.setText(v.switches.get(3).line); } else { switch4.setVisibility(View.GONE); }
				if (v.switches.size() >= 5) { switch5.setVisibility(View.VISIBLE); switch5.setText(v.switches.get(4).line); } else { switch5.setVisibility(View.GONE); }
				// Must be stored before fillNearestStops() runs, since that method reads these
				// copies rather than the vehicle.
				hasSwitches = !v.switches.isEmpty();
				movingAway = v.movingAway; vehicleDistanceToUser = v.distanceToUser;
				// Fill nearest stops facility (opt-in via settings, requires user location)
				fillNearestStops();
			}
		} else {
			clear();
		}
	}
	/**
	 * Inflates the card on demand, so it can be called before fill().
	 */
	public void show() {
		init();
		Log.i("InfoBox", "show " + name);
		layout.setVisibility(View.VISIBLE);
	}
	public void showK(boolean show) {
		init();
		infoboxK.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	/**
	 * curr - delay_ is the moment the new report implies the delay began, and selDelayReceived -
	 * selDelay is the same moment for the stored report. If they differ by more than 3 s the new
	 * value replaces the old. For example stored 60 s at t=1000 gives 940; a report of 70 s at
	 * t=1010 also gives 940 and is ignored, since fill() already shows 60 + 10 = 70; a report of
	 * 30 s at t=1010 gives 980 and replaces it. With nothing stored both fields are 0, so the
	 * first report is always kept.
	 */
	public void setDelayData(int delay_) {
		int curr = (int) (System.currentTimeMillis() / 1000);
		if (Math.abs(curr - delay_ - (selDelayReceived - selDelay)) > 3) {
			selDelay = delay_;
			selDelayReceived = curr;
		}
	}
	/**
	 * Only stores the flag; fill() applies it.
	 */
	public void setTicketsVisibility(boolean visible) {
		ticketsVisibility = visible;
	}
	/**
	 * Scroll view wrapping the container that showExpandedStops() fills with one row per stop.
	 */
	private ScrollView nearStopsScrollView = null;
	private LinearLayout nearStopsExpandedContainer = null;
	/**
	 * The user's expand choice; it survives refills while the plan stays expandable and clear()
	 * resets it.
	 */
	private boolean stopsExpanded = false;
	/**
	 * True only while the latest trip plan has more than four stops from boarding to target.
	 */
	private boolean expandable = false;

	/**
	 * Runs a fixed chain of checks; each failing one hides the trip plan, clears both stop
	 * positions, sends its own event and returns. When all pass it finds the stop nearest the
	 * user, then the stop after it nearest the target, and shows the stops between them, with
	 * per-stop minute suffixes replacing the approach rows.
	 */
	private void fillNearestStops() {
		String TAG = "TripPlan[k=" + k + " " + name + "]";
		// The plan needs both the config flag read through Firebase.getConfigBool and the user's
		// nearestStops setting.
		boolean rcEnabled = Firebase.getConfigBool("showTripPlan");
		boolean settingEnabled = SettingsManager.getInstance().getBool("nearestStops");
		boolean enabled = rcEnabled && settingEnabled;
		LatLng loc = ActivityMap.myLocation;
		Log.d(TAG, "featureEnabled=" + enabled + " (rc=" + rcEnabled + " setting=" + settingEnabled + ") hasSwitches=" + hasSwitches
			+ " trip_places=" + (tripPlacesOrdered == null ? "null" : tripPlacesOrdered.size())
			+ " gps=" + (loc != null));
		if (!enabled) {
			Log.d(TAG, "SKIP: feature disabled");
			nearestStopsLayout.setVisibility(View.GONE);
			nearestTargetStopPos = null; nearestUserStopPos = null;
			Firebase.event("tp_disabled");
			return;
		}
		if (hasSwitches) {
			Log.d(TAG, "SKIP: has switches");
			nearestStopsLayout.setVisibility(View.GONE);
			nearestTargetStopPos = null; nearestUserStopPos = null;
			Firebase.event("tp_switches");
			return;
		}

		if (tripPlacesOrdered == null || tripPlacesOrdered.isEmpty()) {
			Log.d(TAG, "SKIP: no trip_places from server");
			nearestStopsLayout.setVisibility(View.GONE);
			nearestTargetStopPos = null; nearestUserStopPos = null;
			Firebase.event("tp_no_places");
			return;
		}

		if (loc == null) {
			Log.d(TAG, "SKIP: no GPS location");
			nearestStopsLayout.setVisibility(View.GONE);
			nearestTargetStopPos = null; nearestUserStopPos = null;
			Firebase.event("tp_no_gps");
			return;
		}

		// Don't show destination info if bus has passed the user
		if (movingAway) {
			VehicleData v = data.vehicles.get(k);
			// Skips only when both the vehicle entry and its Pos exist and that position is
			// at least 200 m from the user. Closer than that, the stops are still shown.
			if (v != null && v.Pos != null) {
				float dist = GeoTools.Distance(v.Pos, new MyPoint(loc.latitude, loc.longitude));
				if (dist >= 200) {
					Log.d(TAG, "SKIP: movingAway dist=" + (int)dist + "m >= 200m");
					nearestStopsLayout.setVisibility(View.GONE);
					nearestTargetStopPos = null; nearestUserStopPos = null;
					Firebase.event("tp_moving_away");
					return;
				} else {
					Log.d(TAG, "movingAway but dist=" + (int)dist + "m < 200m — continuing");
				}
			}
		}

		// Skip if another vehicle is closer to the user
		if (vehicleDistanceToUser > 1000) {
			for (VehicleData other : data.vehicles.values()) {
				if (other.distanceToUser >= 0 && other.distanceToUser < vehicleDistanceToUser) {
					Log.d(TAG, "SKIP: closer vehicle exists distanceToUser=" + other.distanceToUser + "m < " + vehicleDistanceToUser + "m");
					nearestStopsLayout.setVisibility(View.GONE);
					nearestTargetStopPos = null; nearestUserStopPos = null;
					Firebase.event("tp_closer_veh");
					return;
				}
			}
		}

		// Reverse order of trip places
		List<String> reversed = new ArrayList<>(tripPlacesOrdered);
		Collections.reverse(reversed);

		// Resolve place IDs to Stop objects from busStops
		List<Stop> placeStops = new ArrayList<>();
		// IDs that busStops cannot resolve are dropped, so all later indexes refer to resolved
		// stops only.
		for (String placeId : reversed) {
			Stop place = Buslive.busStops.getPlace(placeId);
			if (place != null) {
				placeStops.add(place);
			}
		}

		if (placeStops.isEmpty()) {
			Log.d(TAG, "SKIP: trip_places=" + tripPlacesOrdered.size() + " but 0 resolved from busStops");
			nearestStopsLayout.setVisibility(View.GONE);
			nearestTargetStopPos = null; nearestUserStopPos = null;
			Firebase.event("tp_no_stops");
			return;
		}

		// Reset
		nearStopUserWalkDistance.setVisibility(View.GONE);
		nearStop1.setVisibility(View.GONE); nearStop2.setVisibility(View.GONE);
		nearStop3.setVisibility(View.GONE); nearStopSkipped.setVisibility(View.GONE); nearStop4.setVisibility(View.GONE);
		nearStopWalkDistance.setVisibility(View.GONE);
		nearStopsScrollView.setVisibility(View.GONE); nearStopsExpandedContainer.removeAllViews();
		Drawable walkIcon = ContextCompat.getDrawable(ActivityMap.instance, R.drawable.ic_walking);
		nearStop1.setTypeface(null, Typeface.NORMAL); nearStop2.setTypeface(null, Typeface.NORMAL);
		nearStop3.setTypeface(null, Typeface.NORMAL); nearStop4.setTypeface(null, Typeface.NORMAL);
		nearStop1.setCompoundDrawablesRelativeWithIntrinsicBounds(walkIcon, null, null, null);
		nearStop2.setCompoundDrawablesRelativeWithIntrinsicBounds(walkIcon, null, null, null);
		nearStop3.setCompoundDrawablesRelativeWithIntrinsicBounds(walkIcon, null, null, null);
		nearStop4.setCompoundDrawablesRelativeWithIntrinsicBounds(walkIcon, null, null, null);

		MyPoint userPt = new MyPoint(loc.latitude, loc.longitude);

		// Find closest place to user
		int bestIdx = 0;
		float bestDist = Float.MAX_VALUE;
		for (int i = 0; i < placeStops.size(); i++) {
			float d = GeoTools.Distance(placeStops.get(i).pos, userPt);
			if (d < bestDist) { bestDist = d; bestIdx = i; }
		}
		// A view from the boarding stop to the end, so stops.get(0) is always the boarding stop
		// and earlier stops are dropped.
		List<Stop> stops = placeStops.subList(bestIdx, placeStops.size());

		// Check if user has a destination selected — only then show target info
		SettingsManager sm = SettingsManager.getInstance();
		MyPoint targetPt = sm.getTargetPos();
		// A target counts only when the target state is on and a position is stored.
		boolean hasTarget = sm.getTargetState() && targetPt != null;
		Log.d(TAG, "stops resolved=" + placeStops.size() + " userBestStop=" + stops.get(0).name + " dist=" + (int)bestDist + "m hasTarget=" + hasTarget);
		if (!hasTarget) {
			Log.d(TAG, "SKIP: no active target");
			nearestStopsLayout.setVisibility(View.GONE);
			nearestTargetStopPos = null; nearestUserStopPos = null;
			Firebase.event("tp_no_target");
			return;
		}

		// Cleared here and set again only once both stops are known and different.
		nearestTargetStopPos = null; nearestUserStopPos = null;

		Drawable boardingIcon = ContextCompat.getDrawable(ActivityMap.instance, R.drawable.ic_boarding);
		Drawable greenArrow = ContextCompat.getDrawable(ActivityMap.instance, R.drawable.ic_arrow_green);

		// User approach time suffix for the boarding stop
		String approachSuffix = "";
		// Same 90 s threshold as the approach row in fill().
		if (approachUser != null && approachUser >= 90) {
			approachSuffix = ActivityMap.instance.getString(R.string.f_min_suffix, approachUser / 60);
		}

		// Find the trip stop closest to the target, within the target radius
		float radius = 800; try { radius = Integer.parseInt(sm.getString("TargetRadius")) * 100f; } catch (NumberFormatException e) { }
		int targetBestIdx = 0; float bestDistToTarget = Float.MAX_VALUE;
		// The search covers only stops from the boarding stop on, so the target stop is never
		// before it.
		for (int i = 0; i < stops.size(); i++) {
			float d = GeoTools.Distance(stops.get(i).pos, targetPt);
			if (d < bestDistToTarget) { bestDistToTarget = d; targetBestIdx = i; }
		}
		Log.d(TAG, "targetBestStop=" + stops.get(targetBestIdx).name + " dist=" + (int)bestDistToTarget + "m radius=" + (int)radius + "m");
		if (bestDistToTarget > radius) { Log.d(TAG, "SKIP: target stop dist=" + (int)bestDistToTarget + "m > radius=" + (int)radius + "m"); nearestStopsLayout.setVisibility(View.GONE); nearestTargetStopPos = null; nearestUserStopPos = null; Firebase.event("tp_target_far"); return; }
		// When the boarding stop is also the stop nearest the target there is no ride to list;
		// only the target position is kept.
		if (targetBestIdx == 0) { Log.d(TAG, "SKIP: user-nearest and target-nearest are the same stop (" + stops.get(0).name + ")"); nearestTargetStopPos = stops.get(0).pos; nearestUserStopPos = null; nearestStopsLayout.setVisibility(View.GONE); Firebase.event("tp_same_stop"); return; }
		// Number of stops shown, boarding and target included; more than four cannot fit the four
		// fixed rows and switches to the collapsed form.
		int lastIdx = targetBestIdx + 1;
		Log.d(TAG, "SHOW: " + lastIdx + " stops [" + stops.get(0).name + " → " + stops.get(targetBestIdx).name + "]");
		nearestTargetStopPos = stops.get(targetBestIdx).pos; nearestUserStopPos = stops.get(0).pos;
		String targetSuffix = "";
		if (approachTarget != null) { targetSuffix = ActivityMap.instance.getString(R.string.f_min_suffix, approachTarget / 60); }
		boolean expanded = lastIdx > 4;

		// Walking distance to first stop (user → nearest stop)
		nearStopUserWalkDistance.setText(formatDistance(bestDist));
		nearStopUserWalkDistance.setVisibility(View.VISIBLE);

		// Collapsed form shows the boarding stop, the next stop, a count of the rest and the
		// target. For example targetBestIdx 6 gives rows for stop 0, stop 1, "(jeszcze 4
		// przystanki)" for stops 2 to 5, and stop 6.
		if (expanded) {
			nearStop1.setText(stops.get(0).name + approachSuffix);
			nearStop1.setTypeface(null, Typeface.BOLD);
			nearStop1.setCompoundDrawablesRelativeWithIntrinsicBounds(boardingIcon, null, null, null);
			nearStop1.setVisibility(View.VISIBLE);
			nearStop2.setText(stops.get(1).name);
			nearStop2.setVisibility(View.VISIBLE);
			nearStopSkipped.setText("(jeszcze " + (targetBestIdx - 2) + " " + przystankiDeclension(targetBestIdx - 2) + ")");
			nearStopSkipped.setVisibility(View.VISIBLE);
			nearStop4.setText(stops.get(targetBestIdx).name + targetSuffix);
			nearStop4.setTypeface(null, Typeface.BOLD);
			nearStop4.setCompoundDrawablesRelativeWithIntrinsicBounds(greenArrow, null, null, null);
			nearStop4.setVisibility(View.VISIBLE);

			// Copied out of the subList view so the snapshot does not depend on placeStops after
			// this call.
			expandStops = new ArrayList<>(stops.subList(0, lastIdx));
			expandLastIdx = targetBestIdx;
			expandUserSuffix = approachSuffix;
			expandTargetSuffix = targetSuffix;
			expandHasTarget = true;
			expandable = true;
		} else {
			// With at most four stops each gets its own row, index 2 going to nearStop3; since
			// targetBestIdx is at least 1 here, the boarding and target suffixes never meet on one
			// row.
			TextView[] views = {nearStop1, nearStop2, nearStop3, nearStop4};
			for (int i = 0; i < lastIdx; i++) {
				String suffix = (i == 0 ? approachSuffix : "");
				if (i == targetBestIdx) suffix = targetSuffix;
				views[i].setText(stops.get(i).name + suffix);
				views[i].setVisibility(View.VISIBLE);
				if (i == 0) {
					views[i].setTypeface(null, Typeface.BOLD);
					views[i].setCompoundDrawablesRelativeWithIntrinsicBounds(boardingIcon, null, null, null);
				}
				if (i == targetBestIdx) {
					views[i].setTypeface(null, Typeface.BOLD);
					views[i].setCompoundDrawablesRelativeWithIntrinsicBounds(greenArrow, null, null, null);
				}
			}
			expandable = false;
		}

		// Walking distance from target stop to actual target
		nearStopWalkDistance.setText(formatDistance(bestDistToTarget));
		nearStopWalkDistance.setVisibility(View.VISIBLE);

		// Original approach labels are superseded by per-stop suffixes — hide them
		infoboxApproachUserLayout.setVisibility(View.GONE);
		infoboxApproachTargetLayout.setVisibility(View.GONE);
		timeLine.setVisibility(View.GONE);

		// Set up click listener to toggle expand/collapse (only when expandable)
		if (expandable) {
			nearestStopsLayout.setOnClickListener(v -> toggleStopsExpanded());
			// Restore expanded state after data refresh
			if (stopsExpanded) showExpandedStops();
		} else {
			// Clearing the listener alone leaves the view clickable, so it is also made
			// non-clickable and stops consuming taps.
			nearestStopsLayout.setOnClickListener(null);
			nearestStopsLayout.setClickable(false);
			stopsExpanded = false;
		}
		nearestStopsLayout.setVisibility(View.VISIBLE);
		Firebase.event("tp_shown");
	}

	/**
	 * Flips the saved choice and rebuilds the matching form; it does nothing once the plan is no
	 * longer expandable.
	 */
	private void toggleStopsExpanded() {
		if (!expandable) return;
		stopsExpanded = !stopsExpanded;
		if (stopsExpanded) {
			showExpandedStops();
		} else {
			showCollapsedStops();
		}
	}

	/**
	 * Builds one row per stop in expandStops, which is set only when the plan is expandable; the
	 * first row gets the boarding icon and user suffix, the row at expandLastIdx the green arrow
	 * and target suffix, and the rest a walking icon in normal weight.
	 */
	private void showExpandedStops() {
		// Hide collapsed views, show scrollable list
		nearStop1.setVisibility(View.GONE);
		nearStop2.setVisibility(View.GONE);
		nearStop3.setVisibility(View.GONE);
		nearStopSkipped.setVisibility(View.GONE);
		nearStop4.setVisibility(View.GONE);

		nearStopsExpandedContainer.removeAllViews();
		Drawable boardingIcon = ContextCompat.getDrawable(ActivityMap.instance, R.drawable.ic_boarding);
		Drawable greenArrow = ContextCompat.getDrawable(ActivityMap.instance, R.drawable.ic_arrow_green);
		Drawable walkIcon = ContextCompat.getDrawable(ActivityMap.instance, R.drawable.ic_walking);
		int gap = dpToPx(6);

		for (int i = 0; i < expandStops.size(); i++) {
			TextView tv = new TextView(ActivityMap.instance);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setMaxLines(1);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setCompoundDrawablePadding(gap);

			String suffix = "";
			Drawable icon = walkIcon;
			boolean isIntermediate = true;
			if (i == 0) {
				// User's nearest boarding stop
				suffix = expandUserSuffix;
				icon = boardingIcon;
				isIntermediate = false;
			} else if (expandHasTarget && i == expandLastIdx) {
				// Last stop — target
				suffix = expandTargetSuffix;
				icon = greenArrow;
				isIntermediate = false;
			}
			tv.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
			if (!isIntermediate) {
				tv.setTypeface(null, Typeface.BOLD);
			}
			tv.setText(expandStops.get(i).name + suffix);
			nearStopsExpandedContainer.addView(tv);
		}

		// Limit height: max ~200dp
		ViewGroup.LayoutParams lp = nearStopsScrollView.getLayoutParams();
		// Up to eight rows wrap their content; beyond that the list is capped at 200 dp and
		// scrolls.
		if (expandStops.size() > 8) {
			lp.height = dpToPx(200);
		} else {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		nearStopsScrollView.setLayoutParams(lp);
		nearStopsScrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the same four-row collapsed form that fillNearestStops() builds, from the saved
	 * snapshot, so it matches the last refill; nearStop3 stays hidden because the count row takes
	 * its place.
	 */
	private void showCollapsedStops() {
		nearStopsScrollView.setVisibility(View.GONE);
		nearStopsExpandedContainer.removeAllViews();

		Drawable boardingIcon = ContextCompat.getDrawable(ActivityMap.instance, R.drawable.ic_boarding);
		Drawable greenArrow = ContextCompat.getDrawable(ActivityMap.instance, R.drawable.ic_arrow_green);
		Drawable walkIcon = ContextCompat.getDrawable(ActivityMap.instance, R.drawable.ic_walking);

		// Reset icons to walk for collapsed view
		nearStop1.setCompoundDrawablesRelativeWithIntrinsicBounds(walkIcon, null, null, null);
		nearStop2.setCompoundDrawablesRelativeWithIntrinsicBounds(walkIcon, null, null, null);
		nearStop3.setCompoundDrawablesRelativeWithIntrinsicBounds(walkIcon, null, null, null);
		nearStop4.setCompoundDrawablesRelativeWithIntrinsicBounds(walkIcon, null, null, null);
		nearStop1.setTypeface(null, Typeface.NORMAL);
		nearStop2.setTypeface(null, Typeface.NORMAL);
		nearStop3.setTypeface(null, Typeface.NORMAL);
		nearStop4.setTypeface(null, Typeface.NORMAL);

		nearStop1.setVisibility(View.GONE);
		nearStop2.setVisibility(View.GONE);
		nearStop3.setVisibility(View.GONE);
		nearStopSkipped.setVisibility(View.GONE);
		nearStop4.setVisibility(View.GONE);

		nearStop1.setText(expandStops.get(0).name + expandUserSuffix);
		nearStop1.setTypeface(null, Typeface.BOLD);
		nearStop1.setCompoundDrawablesRelativeWithIntrinsicBounds(boardingIcon, null, null, null);
		nearStop1.setVisibility(View.VISIBLE);

		nearStop2.setText(expandStops.get(1).name);
		nearStop2.setVisibility(View.VISIBLE);

		nearStopSkipped.setText("(jeszcze " + (expandLastIdx - 2) + " " + przystankiDeclension(expandLastIdx - 2) + ")");
		nearStopSkipped.setVisibility(View.VISIBLE);

		nearStop4.setText(expandStops.get(expandLastIdx).name + expandTargetSuffix);
		nearStop4.setTypeface(null, Typeface.BOLD);
		nearStop4.setCompoundDrawablesRelativeWithIntrinsicBounds(greenArrow, null, null, null);
		nearStop4.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds 0.5 before truncating to round, for example 6 dp at density 2.75 is 16.5 and becomes 17
	 * px.
	 */
	private int dpToPx(int dp) {
		return (int)(dp * ActivityMap.instance.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Picks the Polish noun form for the count row: n of 1 gives the singular, 2 to 4 the second
	 * form, and any other value, including 0 and 5 up, the third.
	 */
	private static String przystankiDeclension(int n) {
		if (n == 1) return "przystanek";
		if (n >= 2 && n <= 4) return "przystanki";
		return "przystanków";
	}

	/**
	 * Truncates to whole metres and then rounds to 50 m: 974 becomes 950 and gives "950 m", 980
	 * becomes 1000 and gives "1.0 km", 1480 becomes 1500 and gives "1.5 km". String.format uses
	 * the default locale, so the decimal separator follows it.
	 */
	private String formatDistance(float meters) {
		// Round to nearest 50 m
		int rounded = (int) meters;
		rounded = ((rounded + 25) / 50) * 50;
		if (rounded < 1000) {
			return rounded + " m";
		}
		float km = rounded / 1000f;
		return String.format("%.1f km", km);
	}

	/**
	 * Any tap on the card reports the current k, including 0 after a clear.
	 */
	@Override
	public void onClick(View v) {
		ActivityMap.instance.selectedBoxClick(k);
	}
}
