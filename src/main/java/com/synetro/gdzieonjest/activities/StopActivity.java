/*
 * Shows the departures of one stop or place. onCreate builds a list and a bar of line chips, takes
 * the stop's line list from Buslive.busStops or, after recreation, from saved state, and requests
 * the timetable from the city's API as request 0. The reply arrives in ServerReponseReceived;
 * after parsing into stopData, cities with real-time data start a chain of updates that redraws
 * the rows every 30 seconds through mHandler, whose callbacks onDestroy clears. showItems filters
 * rows by the selected lines and marks missed departures, and tapping a chip changes the selection
 * through the map screen and refilters.
 */
package com.synetro.gdzieonjest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.ads.AdAlertManager;
import com.synetro.gdzieonjest.ads.AdGenerator;
import com.synetro.gdzieonjest.ads.AdGeneratorHMS;
import com.synetro.gdzieonjest.communication.HttpRequest;
import com.synetro.gdzieonjest.communication.ServerResponseReceiver;
import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.stops.BusStopData;
import com.synetro.gdzieonjest.stops.LinesWrapper;
import com.synetro.gdzieonjest.stops.StopAdapter;
import com.synetro.gdzieonjest.stops.StopRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StopActivity extends ActivityHomeUp implements ServerResponseReceiver, StopAdapter.StopItemClickHandler,LinesWrapper.lineClickListener {

    RecyclerView rv;
    LinesWrapper linesWrapper;

    BusStopData stopData;
    private StopAdapter adapter;
    String[] thisStopLines = null;
    private final Handler mHandler = new Handler();

    public StopActivity() {
        this.stopData = new BusStopData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_layout);
        EdgeToEdge.setupWindowInsets(this, R.id.stop_coordinator);

        Firebase.event("screen_stop");
        rv = findViewById(R.id.lines_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);

        View linesScroll = findViewById(R.id.linesScroll);
        linesWrapper = new LinesWrapper( linesScroll, 40);
        linesWrapper.setChangeListener(this);

        adapter = new StopAdapter(this,this);
        rv.setAdapter(adapter);
        // The list starts with null data until the timetable response arrives.
        adapter.setData(null);


        Intent intent = getIntent();
        setTitle(intent.getStringExtra("name"));

        HttpRequest httpRequest = new HttpRequest(this, 0);

        String domainName = Buslive.city.domainName();
        int port = Buslive.city.getApiPort();
        String postURL="";

        // If both extras are present, the place block runs second and its URL and line list
        // overwrite the stop ones.
        if (intent.hasExtra("stop_id")) {
            String id = intent.getStringExtra("stop_id");

            postURL = "https://"+domainName+":"+port+"/api/timetable.php?stop_id="+id;

            if(Buslive.busStops!=null) {
                // lineList is a comma-separated string; the split names drive both the chips and
                // the filtering in showItems.
                thisStopLines = Buslive.busStops.getStop(id).lineList.split(",");
                linesWrapper.showLines(thisStopLines, Buslive.selectedLines.getSelected());
            }
        }

        if (intent.hasExtra("place_id")) {
            String id = intent.getStringExtra("place_id");

            postURL = "https://"+domainName+":"+port+"/api/timetable.php?place_id="+id;

            if(Buslive.busStops!=null) {
                thisStopLines = Buslive.busStops.getPlace(id).lineList.split(",");
                linesWrapper.showLines(thisStopLines, Buslive.selectedLines.getSelected());
            }
        }

        // When busStops is not loaded after recreation, the line list saved in onSaveInstanceState
        // is used instead.
        if (thisStopLines==null && savedInstanceState!=null){
            thisStopLines = savedInstanceState.getStringArray("thisStopLines");
            if(thisStopLines!=null){
                linesWrapper.showLines(thisStopLines, Buslive.selectedLines.getSelected());
            }
        }
        double x,y;
        // Missing coordinates default to 0, 0.
        x = intent.getDoubleExtra("X",0);
        y = intent.getDoubleExtra("Y",0);
        stopData.pos = new MyPoint(x,y);

        // With neither extra no request is sent, and the loading view stays visible because only
        // ServerReponseReceived hides it.
        if(!postURL.equals(""))
            httpRequest.call(postURL);

        LinearLayout layout = findViewById(R.id.layout_ad);
        if(AdAlertManager.ads()) {
            if (AppVersionInfo.checkGMS(this))
                new AdGenerator(this, layout,null,"ca-app-pub-0000000000000000/0000000000");
            else
                new AdGeneratorHMS(this, layout);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(thisStopLines!=null)
            savedInstanceState.putStringArray("thisStopLines",thisStopLines);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending 30-second fetch so none runs after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void stopBoxFullClick(View view) {

        // Each branch only logs.
        switch (view.getId()) {
            case R.id.stop_box_home:
                Log.d("click","stopBoxFull Col1");
                break;
            case R.id.stop_box_schedule:
                Log.d("click","stopBoxFull Col2");
                break;
            case R.id.stop_box_its:
                Log.d("click","stopBoxFull Col3");
                break;
        }
    }

    @Override
    public void ServerReponseReceived(String response, int nr) {

        // nr 0 is the timetable; any other response is a real-time update, polled again every 30 s
        if (nr==0) {
            stopData.clear();
            stopData.parseResponse(response);
            showItems(stopData.items);

            // Real-time polling starts only in cities with timeScheduleITS. Each later response
            // schedules the next fetch, so the chain runs as long as responses keep arriving and
            // the screen is not destroyed.
            if (Buslive.city.timeScheduleITS())
                stopData.getITS(this);
        }
        else {
            // Request number 1666 goes to the second parser and every other non-zero number to the
            // first; both then redraw from the same stopData.items.
            if (nr == 1666) stopData.parseITS2(response); else stopData.parseITS(response);
            showItems(stopData.items);
            // The isDestroyed check stops a response that arrives after onDestroy from posting a
            // fetch that removeCallbacksAndMessages has already missed.
            if (!isDestroyed()) mHandler.postDelayed(() -> stopData.getITS(this), 30000);
        }


        // Hidden after every response; a layout without this view is tolerated.
        View v =findViewById(R.id.loading);
        if (v!=null)
            v.setVisibility(View.GONE);
    }

    private void showItems(List<StopRow> items){
        List<StopRow> filteredItems = new ArrayList<>();
        ArrayList<String> shownLines =Buslive.selectedLines.getSelected();
        int counter=0;

        // Narrows the selection to lines serving this stop; if none of the selected lines do, the
        // list becomes empty and every row is shown.
        if(thisStopLines!=null)
            shownLines.retainAll(Arrays.asList(thisStopLines));

        for (StopRow stopRow: items){
            if(shownLines.isEmpty() || shownLines.contains(stopRow.name)) {
                // A row is missed when its scheduled time is before BusStopData.curTime and it has
                // no real-time value (negative its); only rows that pass the filter are counted.
                if(stopRow.schedule < BusStopData.curTime && stopRow.its <0 ) {
                    stopRow.missed =true;
                    counter++;
                }
                filteredItems.add(stopRow);
            }
        }


        adapter.setData(filteredItems);
        // keep the last few missed departures visible above the upcoming ones
        rv.scrollToPosition(counter-3);
    }

    @Override
    public void onClick(StopRow stopRow){
        // A tap on a full row only logs.
        Log.i("stopBox","lineClick (full row): "+stopRow.name);
    }


    @Override
    public void lineClick(String line){
        Log.i("stopBox","lineClick: "+line);
        // The selection is changed through the static ActivityMap.instance; the chips are then
        // recolored and the rows refiltered from the updated Buslive.selectedLines.
        ActivityMap.instance.lineClick(line);
        linesWrapper.updateColors(Buslive.selectedLines.getSelected());

        showItems(stopData.items);
    }
}
