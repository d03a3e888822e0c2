/*
 * Loads a city's places and stops in the background and hands them to BusStops. doInBackground
 * stores the BusStops argument, then fills slupki with places and przystanki with stops, each
 * keyed by id. onPostExecute then runs on the UI thread, adds both maps, and repaints when the map
 * exists and bus stops are switched on. Three city codes read CSV assets, with places also read
 * from JSON afterwards; all other cities read JSON through AssetOrRemoteFile.
 */
package com.synetro.gdzieonjest.stops;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;
import com.synetro.gdzieonjest.AssetOrRemoteFile;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.settings.SettingsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StopsParser extends AsyncTask<BusStops, Void, Void> {

    /**
     * Set in doInBackground and read in onPostExecute, so it holds a value only once execute has
     * been given a BusStops.
     */
    private BusStops stops;
    private final Map<String,Stop> slupki=new HashMap<String, Stop>();
    private final Map<String,Stop> przystanki=new HashMap<String, Stop>();
    private final Context c;

    public StopsParser(Context c){
        this.c=c;
    }
    @Override
    protected void onPostExecute(Void p) {
        super.onPostExecute(p);
        Log.i("stops","adding... "+slupki.size());
        stops.addPlaces(slupki);
        stops.addStops(przystanki);
        if (MyMap.map!=null&&SettingsManager.getInstance().getBool("busStopsOn")) stops.repaint();
    }

    @Override
    protected Void doInBackground(BusStops... params) {
        stops = params[0];
         loadPlaces();
         loadStops();
        return null;

    }

    private void loadData(String tag, Map<String, Stop> targetTable) {

        // City code "ABC" with tag "stops" gives "abc_stops.json".
        String filename= Buslive.city.cityCode().toLowerCase()+"_"+tag+".json";
        String stopsjson = AssetOrRemoteFile.load(c, filename);
        // Missing or empty content leaves the table untouched and logs nothing.
        if (stopsjson==null || stopsjson.isEmpty()) return;

        JSONTokener tokener = new JSONTokener(stopsjson);
        try {
            JSONArray stopsarray = (JSONArray) tokener.nextValue();
            for (int i = 0; i < stopsarray.length(); i++) {
                JSONObject r=stopsarray.getJSONObject(i);

                // id, name, x and y are required: a missing one throws JSONException, which ends
                // the loop but keeps the entries already put. A later entry with the same id
                // replaces an earlier one.
                String id = r.getString("id");
                String name=r.getString("name");
                double x=r.getDouble("x");
                double y=r.getDouble("y");
                String parentId= r.optString("parent_id" ,"");
                String lineList=r.optString("line_list","");
                // The text "null" counts as no lines, so the Stop's set holds just the empty
                // string.
                if (lineList.equals("null")) lineList="";
                String direction =r.optString("direction","");
                Stop s=new Stop(new MyPoint(x,y), name, lineList, direction,parentId);
                targetTable.put(id,s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(tag,"parsed");
    }

    /**
     * These three city codes read a CSV asset; all others read JSON.
     */
    private void loadStops(){
        if ( Buslive.city.cityCode().equals("LIZ")
             || Buslive.city.cityCode().equals("PRA")
             || Buslive.city.cityCode().equals("ZAG")
                ){
            loadDataCSV("stops", przystanki);
        } else {
            loadData("stops", przystanki);
        }
    }

    private void loadPlaces(){
        if ( Buslive.city.cityCode().equals("LIZ")
                || Buslive.city.cityCode().equals("PRA")
                || Buslive.city.cityCode().equals("ZAG")
        ){
            loadDataCSV("places", slupki);
        }
        // Runs for every city, so for the three CSV cities the JSON places are loaded too and
        // replace CSV entries that have the same id.
        loadData("places", slupki);
    }

    private void loadDataCSV(String tag, Map<String, Stop> targetTable) {
        // Read only from the app's assets, unlike loadData.
        String filename= Buslive.city.cityCode().toLowerCase()+"_"+tag+".csv";
        // All three readers are closed on exit, including on error.
        try (InputStream inputStream=c.getAssets().open(filename);
             InputStreamReader reader=new InputStreamReader(inputStream);
             CSVReader csv = new CSVReader(reader)) {
            // Skips the header row.
            csv.readNext();

            for (String[] line = csv.readNext(); line != null; line = csv.readNext()) {
                // columns up to index 6 are read below
                if (line.length<7) continue;
                String id = line[0].trim();
                // A non-numeric coordinate throws NumberFormatException, which is not caught here.
                double x = Double.parseDouble(line[1].trim());
                double y = Double.parseDouble(line[2].trim());
                // Column 3 is skipped, and the parent id is left empty.
                String name = line[4].trim();
                String dir = line[5].trim();
                String lines = line[6].trim();
                Stop s=new Stop(new MyPoint(x,y), name, lines,dir,"");
                targetTable.put(id,s);
            }

            Log.i(tag,"parsed");
        } catch (IOException | CsvValidationException e) {
            e.printStackTrace();
        }
    }

}
