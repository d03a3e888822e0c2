/*
 * Records a position and a name, and serializes them to JSON.
 */
package com.synetro.gdzieonjest.models;

import org.json.JSONException;
import org.json.JSONObject;

public class historyItem
 {
     public historyItem(MyPoint l, String s)
     {
         pos = l;
         name = s;
     }
     /**
      * Writes pos.x as "lat", pos.y as "lon" and name as "text". A JSONException is only printed,
      * so the object may come back partly filled.
      */
     public JSONObject toJSON()
     {
         JSONObject o = new JSONObject();
         try
         {
             o.put("lat", pos.x);
             o.put("lon", pos.y);
             o.put("text", name );
         }
         catch (JSONException e) {
             e.printStackTrace();
         }
         return o;
     }
     public MyPoint pos;
     public String name;
 }
