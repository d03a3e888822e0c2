/*
 * Downloads the city's bike feed as XML on a background thread and turns every place element into
 * a BikeStation. doInBackground fetches and parses the document from the current city's host,
 * selects place elements at any depth with XPath, and copies the known attributes onto a new
 * station. onPostExecute then passes the collected list to the BikesManager. A failure stops
 * parsing, but whatever stations were collected before it, possibly none, are still delivered.
 */
package com.synetro.gdzieonjest.bikes;

import android.os.AsyncTask;
import android.util.Log;

import com.synetro.gdzieonjest.Buslive;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

class DownloaderBikes extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "BikesManager";
    private final BikesManager manager;
    /**
     * Filled in doInBackground and handed over whole in onPostExecute.
     */
    private final List<BikeStation> bikeStations = new ArrayList<>();

    DownloaderBikes(BikesManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i(TAG, "launched");
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The feed URL depends on the city selected at the moment the task runs.
            String url = Buslive.city.getBikesHost();
            Log.d("CITY", "downloading bikes from " + url + " because " + Buslive.city.getName());
            Document d = db.parse(url);
            Log.d(TAG, "parsed");
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();
            XPathExpression xpathExp = xpath.compile("//place");
            Log.d(TAG, "compiled");
            NodeList places = (NodeList) xpathExp.evaluate(d, XPathConstants.NODESET);
            Log.d(TAG, "evaluated");
            for (int i = 0; i < places.getLength(); i++) {
                NamedNodeMap attributes = places.item(i).getAttributes();
                int attributeCount = attributes.getLength();
                BikeStation bike = new BikeStation();
                // Attributes are matched by name, so their order does not matter and unknown ones
                // are skipped; a missing attribute leaves its field null or 0.0, e.g. a place
                // without uid is still added with a null uid.
                for (int j = 0; j < attributeCount; j++) {
                    Attr attribute = (Attr) attributes.item(j);
                    String name = attribute.getName();
                    String value = attribute.getValue();
                    // This catch covers only one attribute: a lat or lng that is not a number is
                    // logged and left at 0.0, while the rest of the station is still read.
                    try {
                        switch (name) {
                            case "lat":
                                bike.lat = Double.parseDouble(value);
                                break;
                            case "lng":
                                bike.lng = Double.parseDouble(value);
                                break;
                            case "name":
                                bike.name = value;
                                break;
                            case "bikes":
                                bike.bikes = value;
                                break;
                            case "bike_racks":
                                bike.racks = value;
                                break;
                            case "uid":
                                bike.uid = value;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bikeStations.add(bike);
            }
                Log.d(TAG, "koniec parsowania");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask runs this on the main thread, so update can work on the map directly.
        manager.update(bikeStations);
    }
}
