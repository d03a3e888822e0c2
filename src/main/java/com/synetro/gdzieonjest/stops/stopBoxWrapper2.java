/*
 * Shows a card for a bus stop or place with its name, its lines and up to five upcoming departures
 * taken from a timetable HTTP request. showStop or showPlace fills the header, clears the old rows
 * and sends the request. ServerReponseReceived drops replies whose ID is not the latest request,
 * parses the rest into stopData and calls showItems to fill the row views. When the city supports
 * it, an ITS request follows the timetable reply and is repeated every 30 seconds while the card
 * stays visible. Clicking a line in the header passes the click on, recolours the lines and
 * resends the last request.
 */
package com.synetro.gdzieonjest.stops;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Debug;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.GeoTools;
import com.synetro.gdzieonjest.MD5;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.communication.HttpRequest;
import com.synetro.gdzieonjest.communication.ServerResponseReceiver;
import com.synetro.gdzieonjest.graphics.ArrowPictureFactory;
import com.synetro.gdzieonjest.graphics.Dimmensions;
import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.settings.NightMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class stopBoxWrapper2 implements ServerResponseReceiver,
		LinesWrapper.lineClickListener {
	final private LinesWrapper.lineClickListener clickListener;
	private final CardView layout;
	final private LinesWrapper linesWrapper;
	final private TextView title;
	final private TextView number;
	/**
	 * Keys 1 to 5 hold the departure rows. hideRows and the end of showItems walk the keys upward
	 * from 1 until get returns null, so the keys must stay contiguous from 1.
	 */
	final private SparseArray<View> rows = new SparseArray<>(4);
	/**
	 * Set by showStop or showPlace before any request is sent, and read by showItems to decide
	 * whether to filter by selected lines.
	 */
	private String[] lines = null;

	/**
	 * Random ID of the newest timetable request. Replies to the default branch with any other ID
	 * are ignored.
	 */
	private int lastRequest = 0;
	/**
	 * Created on the constructing thread, so the delayed ITS refreshes run on that thread's
	 * looper.
	 */
	private final Handler handler = new Handler();
	private final BusStopData stopData = new BusStopData();

	/**
	 * Path and query of the latest timetable request, replayed by makeStopRequest() when the line
	 * selection changes.
	 */
	private String last = "";

	public stopBoxWrapper2(final RelativeLayout container,
						   final LinesWrapper.lineClickListener clickListener) {
		this.clickListener = clickListener;

		ViewStub stub = container.findViewById(R.id.inflate_stopbox);
		this.layout = (CardView) stub.inflate();
		Log.i("STUB", "stop box");

		linesWrapper = new LinesWrapper(layout);

		title = layout.findViewById(R.id.myBusstopTitle);
		number = layout.findViewById(R.id.myBusstopNumber);
		rows.put(1, layout.findViewById(R.id.myRow1));
		rows.put(2, layout.findViewById(R.id.myRow2));
		rows.put(3, layout.findViewById(R.id.myRow3));
		rows.put(4, layout.findViewById(R.id.myRow4));
		rows.put(5, layout.findViewById(R.id.myRow5));

		// The column header row appears only for cities whose timeSchedule() is true, the same
		// check that gates sending requests.
		layout.findViewById(R.id.rowHeader).setVisibility(
				Buslive.city.timeSchedule() ? View.VISIBLE : View.GONE);

		hideRows();
	}

	private void hideRows() {
		int n = 1;
		// Stops at the first missing key, so all five rows are hidden here.
		while (rows.get(n) != null) {
			rows.get(n).setVisibility(View.GONE);
			n++;
		}

	}

	public void hide() {
		layout.setVisibility(View.INVISIBLE);
	}

	public boolean isVisible() {
		if (layout == null) {
			return false;
		}
		return layout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns 0 unless the box is VISIBLE, so after hide() (INVISIBLE) callers get no height even
	 * though the view keeps its layout size.
	 */
	public int heigth() {
		if (layout == null) {
			return 0;
		}
		if (layout.getVisibility() == View.VISIBLE) {
			return layout.getHeight();
		}
		return 0;
	}

	public void showStop(String stopId) {
		Stop stop = Buslive.busStops.getStop(stopId);
		if (stop == null) {
			return;
		}

		// Kept so that a row click can frame the camera between this stop and the clicked vehicle.
		stopData.pos = stop.pos;

		title.setText(stop.name);

		// The number line stays empty when the id is the name itself, for example an id "Centrum"
		// on a stop named "Centrum".
		if (stopId.equals(stop.name)) {
			number.setText("");

		} else {
			number.setText(stopId);
		}

		// lineList is comma separated; "4,17,N1" gives the three line names 4, 17 and N1.
		lines = stop.lineList.split(",");
		linesWrapper.showLines(lines, Buslive.selectedLines.getSelected());
		linesWrapper.setChangeListener(this);

		stopData.clear();
		// Rows of the previously shown stop are hidden before the new request, so they cannot
		// linger while the reply is pending.
		hideRows();

		layout.setVisibility(View.VISIBLE);
		View spiner = layout.findViewById(R.id.box2_spiner);
		if (spiner != null) {
			// Without timetables no request is sent, so nothing would hide it.
			spiner.setVisibility(Buslive.city.timeSchedule() ? View.VISIBLE : View.INVISIBLE);
		}

		// Only the path is built here; makeStopRequest prefixes protocol, domain and API port.
		String request = "/api/timetable.php?stop_id=" + stopId;
		makeStopRequest(request);
	}

	private void makeStopRequest() {
		makeStopRequest(this.last);
	}

	private void makeStopRequest(String request) {
		// Stored even when timetables are off, so a later makeStopRequest() replays the same path.
		last = request;
		if (Buslive.city.timeSchedule()) {
			// A new ID per request makes any reply to an earlier request fail the lastRequest
			// check and be dropped.
			lastRequest = new Random().nextInt();
			HttpRequest timetableRequest = new HttpRequest(this, lastRequest);
			String domain = Buslive.city.domainName();
			int port = Buslive.city.getApiPort();
			timetableRequest.call(Buslive.protocol() + domain + ":" + port + request);
		}
	}

	public void showPlace(String placeId) {
		Stop place = Buslive.busStops.getPlace(placeId);
		if (place == null) {
			return;
		}
		stopData.pos = place.pos;

		String stopName = place.name;
		// Adds the direction in brackets, e.g. name "Dworzec" with direction "Centrum" becomes
		// "Dworzec ( -> Centrum)".
		if (place.direction.length() > 0) {
			stopName += " ( -> " + place.direction + ")";
		}

		title.setText(stopName);

		number.setText(placeId);

		lines = place.lineList.split(",");
		linesWrapper.showLines(lines, Buslive.selectedLines.getSelected());
		linesWrapper.setChangeListener(this);

		stopData.clear();
		hideRows();

		layout.setVisibility(View.VISIBLE);

		String request = "/api/timetable.php?place_id=" + placeId;
		makeStopRequest(request);
	}

	private void showItems(List<StopRow> items) {
		ArrayList<String> selected = Buslive.selectedLines.getSelected();
		List<String> tmp = Arrays.asList(lines);
		boolean filterLines = false;
		for (String l : selected) {
			if (tmp.contains(l)) {
				filterLines = true;
				break;
			}
		}

		Stop selectedItem = null;
		if (Buslive.busStops.selectedPlace != null
				&& !Buslive.busStops.selectedPlace.isEmpty()) {
			selectedItem = Buslive.busStops
					.getPlace(Buslive.busStops.selectedPlace);
		}
		// Checked after the place, so when both a stop and a place are selected the stop's
		// position is used as the arrow origin.
		if (Buslive.busStops.selectedStop != null
				&& !Buslive.busStops.selectedStop.isEmpty()) {
			selectedItem = Buslive.busStops
					.getStop(Buslive.busStops.selectedStop);
		}

		MyPoint pos = null;
		if (selectedItem != null) {
			pos = selectedItem.pos;
		}

		// r counts the row views already filled; a row is taken only when an item is shown
		int r = 0;
		for (StopRow item : items) {

			// A departure scheduled before curTime and with no ITS value (its < 0) is skipped
			// without using a row.
			if (item.schedule < BusStopData.curTime && item.its < 0) {
				continue;
			}

			// Ends the loop once all five rows are filled.
			View row = this.rows.get(r + 1);
			if (row == null) {
				break;
			}

			boolean isSelected = selected.contains(item.name);
			if (filterLines && !isSelected) {
				continue;
			}

			TextView nameView = row.findViewById(R.id.rowName);
			nameView.setText(item.name);
			LinesWrapper.setStyle(nameView, isSelected, item.name);

			int direction_to_target = -1;
			// A target with a zero latitude or longitude counts as having no target.
			if (pos != null && item.targetLat != 0 && item.targetLon != 0) {
				MyPoint targetPos = new MyPoint(item.targetLat, item.targetLon);
				direction_to_target = GeoTools.getDirection(pos, targetPos);
			}
			// Turns the compass direction into one relative to the map bearing. Java's % keeps the
			// sign, hence the correction: direction 30 with bearing 90 gives -60, which becomes
			// 300.
			if (direction_to_target >= 0) {
				direction_to_target -= (int) ActivityMap.lastBearing;
				direction_to_target %= 360;
				if (direction_to_target < 0) {
					direction_to_target += 360;
				}
			}


			boolean haveTarget = (direction_to_target >= 0) ? true : false;

			TextView directionView = row.findViewById(R.id.rowDir);

			if (Firebase.getConfigBool("showDirections") || Buslive.DevMode) {
				// The arrow appears only when a target direction could be computed, and is drawn
				// from that direction.
				if (haveTarget) {
					// Night mode picks the white arrow; otherwise the black one is used.
					Bitmap bitmap = (NightMode.nigthModeOn(ActivityMap.instance)) ? ArrowPictureFactory
							.getArrowWhite(direction_to_target) : ArrowPictureFactory
							.getArrowBlack(direction_to_target);
					directionView.setText(" " + item.dir);
					directionView.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(Buslive.getAppContext()
									.getResources(), bitmap), null, null, null);
				} else {
					directionView.setText(item.dir);
					directionView.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
				}
			} else {
				directionView.setText(item.dir);
				directionView
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			}

			// In DevMode the direction text is prefixed with MD5.calc of the trip id and the trip
			// id itself.
			if (Buslive.DevMode) {

				String name = directionView.getText().toString();
				String id = MD5.calc(item.trip_id, 4);
				directionView.setText(id + " " + item.trip_id + " " + name);
				Log.i("trip", "trip_id:" + item.trip_id + "hash: " + id);


			}

			TextView scheduleText = row.findViewById(R.id.rowTime);

			// A positive its shows minutes, 0 shows "< 1 min", and a negative its falls back to
			// the formatted scheduled time. The rtFlag is shown for any its of 0 or more.
			if (item.its > 0) {
				scheduleText.setText(item.its + " min");
			} else if (item.its == 0) {
				scheduleText.setText("< 1 min");
			} else {
				scheduleText.setText(StopRow.format(item.schedule));
			}

			View liveView = row.findViewById(R.id.rtFlag);
			liveView.setVisibility((item.its >= 0) ? View.VISIBLE : View.INVISIBLE);

			row.setVisibility(View.VISIBLE);

			// The row views are reused on every call, so the trip id is stored on the view and the
			// click listener is replaced each time.
			row.setTag(item.trip_id);

			row.setOnClickListener(view -> {

				String trip_id = (String) view.getTag();
				Debug.log("clicked trip id: " + trip_id);

				Firebase.event("lineClickStopRow");

				// A null k means stopData knows no vehicle for this trip, and the click then only
				// logs and sends the event.
				Integer k = stopData.getk(trip_id);
				if (k != null) {
					LatLng p0 = stopData.getPos(trip_id);
					LatLngBounds.Builder builder = LatLngBounds.builder();
					builder.include(p0);
					LatLng p1 = MyMap.toLatLng(stopData.pos);
					builder.include(p1);
					LatLngBounds bounds = builder.build();

					ActivityMap.instance.setSelected(k);

					Dimmensions dim = new Dimmensions(Buslive.getAppContext());
					int padding = (int) dim.dp2pix(16);
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);

					// Caps the zoom that fitting the bounds may reach: below 14 it allows one
					// level more, from 14 up to 15 it allows 15, and above that the current zoom
					// stays. For example 12.5 allows 13.5, 14.2 allows 15 and 16 allows 16.
					float z = MyMap.map.getCameraPosition().zoom;
					if (z < 14) {
						z += 1;
					} else if (z < 15) {
						z = 15;
					}

					MyMap.map.setMaxZoomPreference(z);
					MyMap.map.animateCamera(cameraUpdate);
				}
			});

			// Counts only rows actually filled, so skipped departures do not leave gaps.
			r++;
		}

		// With r rows filled, the first unused key is r + 1; from there every remaining row is
		// hidden.
		View row = this.rows.get(++r);
		while (row != null) {
			row.setVisibility(View.GONE);
			row = this.rows.get(++r);
		}

	}

	@Override
	public void ServerReponseReceived(String response, int requestID) {
		// The spinner is hidden on any reply, including stale ones that are dropped below.
		View spiner = layout.findViewById(R.id.box2_spiner);
		if (spiner != null) {
			spiner.setVisibility(View.INVISIBLE);
		}
		// default is matched for every ID other than 666 and 1666, whatever its position in the
		// switch.
		switch (requestID) {
			default:

				if (requestID != lastRequest) {
					return;
				}

				stopData.parseResponse(response);
				showItems(stopData.items);
				if (layout.getVisibility() == View.VISIBLE
						&& Buslive.city.timeScheduleITS()) {
					// ITS data is requested only when the box is still on screen and the city
					// supports it.
					stopData.getITS(this);
				}
				break;
			case 666:
				stopData.parseITS(response);
				showItems(stopData.items);
				// Re-polls ITS every 30 seconds. Once the box is no longer VISIBLE, the pending
				// callback skips the request, which ends the chain.
				handler.postDelayed(() -> {
					if (layout.getVisibility() == View.VISIBLE) {
						stopData.getITS(stopBoxWrapper2.this);
					}
				}, 30 * 1000);
				break;

			case 1666:
				stopData.parseITS2(response);
				showItems(stopData.items);
				handler.postDelayed(() -> {
					if (layout.getVisibility() == View.VISIBLE) {
						stopData.getITS(stopBoxWrapper2.this);
					}
				}, 30 * 1000);
				break;
		}

	}

	@Override
	public void lineClick(String lineName) {
		Firebase.event("lineClickStopHeader");

		if (clickListener != null) {
			clickListener.lineClick(lineName);
		}
		linesWrapper.updateColors(Buslive.selectedLines.getSelected());
		makeStopRequest();

	}

	public void updateColors() {
		linesWrapper.updateColors(Buslive.selectedLines.getSelected());

	}

}
