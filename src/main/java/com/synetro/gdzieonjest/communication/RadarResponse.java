/*
 * Turns one JSON reply from the radar server into data ready to draw on the map: vehicle marker
 * changes, orphan and user points, shared cars, the selected and pinned tracks, predicted paths
 * and switch routes. parse is the entry point; it fills the public fields and calls the private
 * parsers in a fixed order. parseMarkers compares each marker with the vehicles already held in
 * the shared DataManager, files its key under toAdd, toMove, toMoveAndChange or inPlace, and
 * updates that map in place. The trip sets, the colour table and the colour counter are static, so
 * they outlive each instance and are shared by all responses.
 */
package com.synetro.gdzieonjest.communication;

import android.graphics.Color;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Debug;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.GeoTools;
import com.synetro.gdzieonjest.MarkerInfo;
import com.synetro.gdzieonjest.TrackParser;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.graphics.AndroidColors;
import com.synetro.gdzieonjest.models.DataManager;
import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.models.Orphan;
import com.synetro.gdzieonjest.models.SharedCar;
import com.synetro.gdzieonjest.models.VehicleData;
import com.synetro.gdzieonjest.settings.SettingsManager;
import com.synetro.gdzieonjest.stops.Stop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RadarResponse 
{    
	/**
	 * Vehicle keys sorted by parseMarkers: new or redrawn markers, moved by more than 3 m, rotated
	 * into another 10-degree bucket, or unchanged; a key lands in at most one set per marker
	 * entry.
	 */
	public TreeSet<Integer> toAdd=new TreeSet<Integer>();
	public TreeSet<Integer> toMove=new TreeSet<Integer>();
	public TreeSet<Integer> toMoveAndChange=new TreeSet<Integer>();
	public TreeSet<Integer> inPlace=new TreeSet<Integer>();
	/**
	 * Filled by parseOrphans with named points and by parseUsers with points named "USER".
	 */
	public Set<Orphan> orphans=new HashSet<Orphan>(); 
	public Set<SharedCar> traficars=new HashSet<SharedCar>();

	/**
	 * Built by parsePredictedPath for the selected vehicle and, when the pin matches pinnedKey,
	 * for the pinned one; both get blue, at z-index 1 and 0.
	 */
	public PolylineOptions predicted=null;
	public PolylineOptions predictedPin=null;
	public List<PolylineOptions> switchPolylines=new ArrayList<PolylineOptions>();

	public TrackParser trackParser = null;
	public TrackParser pinnedTrackParser = null;
	/**
	 * Empty unless parse ran in track-description mode and the reply had trackDescription.
	 */
	public String trackDescription="";
	public String alert="";
	
	/**
	 * Stays true unless the reply contains an ITSFailed key, whatever its value.
	 */
	public Boolean adMob=false;
	public Boolean ITS=true;
	public int givenPathKey=0;
	/**
	 * Static and rebuilt by each reply that carries selectedKey, so readers see the latest
	 * selected trip; left empty when trip_places is skipped.
	 */
	public static volatile Set<String> tripPlaces;
	public static volatile Set<String> tripStops;
	public static List<String> tripPlacesOrdered;
	public int delay=0;
	public int timeToStart=-1;
	public String headsign;
	public String trip_id;
	public Integer userApproachIn=null,targetApproachIn=null;
	public String providerFailedName;
	public boolean God=false;
	
	/**
	 * Polyline width from the last parse call, also read by parsePredictedPath and the switch
	 * polylines.
	 */
	private int lineWidth=0;
	/**
	 * Counter shared by all instances; it only grows, so colours keep cycling across responses.
	 */
	static int colorIndex=0;

	/**
	 * Remembers the colour given to each line name, so a line keeps the same colour for the life
	 * of the process.
	 */
	static Map<String,Integer> colors=new HashMap<String,Integer>();
	/**
	 * Gives a known line its stored colour; otherwise increments the counter and picks from a
	 * cycle of six. The first new line gets 1 (yellow), then green, red, blue, light grey (5),
	 * then cyan (6 % 6 = 0), and the seventh wraps back to yellow.
	 */
	private static int getColor(String line)
	{
		if (colors.containsKey(line))
			return colors.get(line);
		else
		{
         int color;
			switch (++colorIndex%6)
			{
				case 0:color=Color.CYAN;break;
				case 1:color=Color.YELLOW;break;
				case 2:color=Color.GREEN;break;
				case 3:color=Color.RED;break;
				case 4:color=Color.BLUE;break;
				default:color=Color.LTGRAY;break;
			}
			
			colors.put(line,color);
			return color;
		}
			
		
	}

	public VehicleInfo vehicleInfo=new VehicleInfo();
	/**
	 * Set when the switches list holds an entry for the selected path key.
	 */
	boolean switchSelected=false;
	/**
	 * True whenever the tooManyResults key is present, whatever its value.
	 */
	public boolean tooManyRes;
	
	/**
	 * Returns -1 for a null or empty reply, -3 if any step throws, and 0 otherwise. The track
	 * parsers are recreated first, so even an empty reply leaves fresh, empty parsers instead of
	 * the previous response's tracks.
	 */
	public  int parse(
          String result_,
          int lineWidth_,
          SettingsManager settings,
          DataManager vdata,
          ArrayList<String> visibleBusIds,
          boolean switchMode,
          boolean TrackDescriptionMode
	) 
	{	
		Debug.log(result_);

		lineWidth=lineWidth_;
		trackParser = new TrackParser(lineWidth_);
		pinnedTrackParser = new TrackParser(lineWidth_);

		if (result_==null || result_.length()==0)
			return -1;

		JSONArray ja;
		try 
		{
			JSONTokener json=new JSONTokener(result_);
			JSONObject object=(JSONObject)json.nextValue();
			JSONObject result=object.getJSONObject("result");

			if (object.has("machine"))
				Debug.log("Machine: "+object.getString("machine"));
			else
				Debug.log("Machine unknown");
			
			if (result.has("alert"))
				alert=result.getString("alert"); 

			if (result.has("showAdMob")) 
				adMob=result.getBoolean("showAdMob"); 
			
			if (result.has("god")) 
				this.God=result.getBoolean("god"); 

			// Orphans and users come before markers; users are skipped when the zoomControls
			// setting is on.
			this.parseOrphans(result);
			this.parseUsers(result, settings);

			if (TrackDescriptionMode)
				this.parseTrackDescription(result); 

			userApproachIn=result.has("userApproachIn") ? result.getInt("userApproachIn") : null;
			targetApproachIn=result.has("targetApproachIn") ? result.getInt("targetApproachIn") : null;
	
			if (result.has("headsign")) 
				headsign=result.getString("headsign"); 

			// For the GOP city code, a bare vehicle_id stands in for the side number only when no
			// vehicleData block would set it.
			if (Buslive.city.cityCode().equals("GOP"))
				if ((!result.has("vehicleData")) && result.has("vehicle_id"))
				{
					this.vehicleInfo.side=result.getString("vehicle_id");
				}
			
			if (result.has("vehicleData"))
			{
				Debug.log("vehData found");
				JSONObject vehData=(JSONObject)result.get("vehicleData");
				
				if (vehData.has("plate")) 
					this.vehicleInfo.plate=vehData.getString("plate"); 
				if (vehData.has("ac")) 
					this.vehicleInfo.ac=vehData.getInt("ac");
				
				if (vehData.has("side"))
				{
					this.vehicleInfo.side=vehData.getString("side");
					Debug.log("vehData side "+this.vehicleInfo.side);
				}
					
				if (vehData.has("lowFloor")) 
					this.vehicleInfo.lowFloor=vehData.getInt("lowFloor");
				if (vehData.has("capacity")) 
					this.vehicleInfo.capacity=vehData.getInt("capacity");
				if (vehData.has("seats")) 
					this.vehicleInfo.seats=vehData.getInt("seats");
				
				if (vehData.has("desc")) 
					this.vehicleInfo.desc=vehData.getString("desc"); 
				if (vehData.has("type")) 
					this.vehicleInfo.type=vehData.getString("type"); 
			}
			
			this.tooManyRes=result.has("tooManyResults");
			
			if (result.has("trip_id")) 
				this.trip_id=result.getString("trip_id"); 
			
			
			if (result.has("pin"))
			{
                JSONObject pin=(JSONObject)result.get("pin");
				// The pinned path is drawn only if the server's pin key matches the vehicle pinned
				// on the map; a stale pin is ignored.
				if (pin.getInt("selectedKey")==ActivityMap.instance.pinnedKey)
				{
					JSONArray pinnedPath=(JSONArray)pin.get("selectedPath");
					int color=AndroidColors.blue(5, 255);

					pinnedTrackParser.parse(pinnedPath,color,0f);

					predictedPin=parsePredictedPath(pin,vdata);
					predictedPin.color(color);
					predictedPin.zIndex(0f);	
				}
			}
			
			if (result.has("selectedKey"))
			{
				// Failures in the selected path are swallowed here, so a broken path leaves the
				// defaults but the trip sets below are still rebuilt.
				try
				{
					givenPathKey=result.getInt("selectedKey");
					delay=result.has("selDelay") ? result.getInt("selDelay") : 0;

				 	ja=(JSONArray)result.get("selectedPath");
					trackParser.parse(ja,null,1.0f);
					timeToStart=result.has("timeToStart") ? result.getInt("timeToStart") : -1;
					Log.i("TimeStart", "timeToStart: "+timeToStart);
				}
				catch (Exception ex)
				{	
				}			
				
				// These static sets are replaced on every reply with selectedKey, even when
				// trip_places is then skipped, which clears the previous trip.
				tripPlaces= new HashSet<String>();
				tripStops= new HashSet<String>();
				tripPlacesOrdered = new ArrayList<String>();

				if (ActivityMap.instance.selectedKey>0 && result.has("trip_places") && (Firebase.getConfigBool("tripStops") || Buslive.DevMode))
				{

					ja=(JSONArray)result.get("trip_places");
						
					for (int i=0;i<ja.length();i++)
					{
						String tp_stop=ja.getJSONObject(i).getString("stop_id");
						tripPlaces.add(tp_stop);
						// Consecutive repeats collapse, so stops A, A, B, A are stored in order as
						// A, B, A.
						if (tripPlacesOrdered.isEmpty() || !tripPlacesOrdered.get(tripPlacesOrdered.size()-1).equals(tp_stop))
							tripPlacesOrdered.add(tp_stop);
						
						Stop p=Buslive.busStops.getPlace(tp_stop);
						if (p!=null)
						{
							String gname=p.name;
							// Stops are grouped by parent id when one exists, so platforms of one
							// station count as one entry.
							if (!p.parentId.isEmpty())
								gname=p.parentId;
							tripStops.add(gname);
						}
					}				
					
					Log.i("tripPlaces",String.valueOf(tripPlaces.size()));
				}
			}
			ITS=!result.has("ITSFailed");
			if (result.has("ProviderFailedName")) 
				{this.providerFailedName=result.getString("ProviderFailedName");}else{this.providerFailedName="";} 
			
			// Shared cars are parsed even when public transport is off.
			this.parseTraficar(result);


			if (settings.getBool("publicTransport"))
			{
				// Regular markers first, so the dots-mode hysteresis in parseMarkers sees their
				// count before the switches pass adds its own entries.
				this.parseMarkers(result, settings, visibleBusIds, vdata, false /*not switches*/);
				if (switchMode) 
				{
					this.parseMarkers(result,settings,visibleBusIds,vdata,true /*switches*/);
					Set<Integer> keepers;
					ja=result.has("switches") ? result.getJSONArray("switches") : null;
					if (ja!=null)
					{
						for (int i=0,isize=ja.length();i<isize;i++)
						{
							JSONObject o=(JSONObject)ja.get(i);
							int k=o.getInt("k"); 
							// Only the switch entry for the selected path matters; each vehicle in
							// it contributes at most one polyline per line name, the first one
							// listed.
							if (k==givenPathKey)
							{
								switchSelected=true;
								JSONArray jac=o.getJSONArray("switches");
								int size=jac.length();
								keepers=new HashSet<Integer>();
								Set<String> layers=new HashSet<String>();
								for (int j=0;j<size;j++)
								{
									JSONObject car=(JSONObject)jac.get(j);
									String s=car.getString("line");
									if (!layers.contains(s))
									{
										layers.add(s);
										keepers.add(car.getInt("k"));
										JSONArray path=car.getJSONArray("track");

										PolylineOptions pl = new PolylineOptions();
										pl.width(lineWidth);
										int color=getColor(s);
										pl.color(color);
										
										for (int p=0;p<path.length();p++)
										{
											JSONObject ob=path.getJSONObject(p);
				 							double x=ob.getDouble("x");
                                            double y=ob.getDouble("y");	
				 							// Points with an x or y of exactly zero are dropped
				 							// from the polyline.
				 							if (x!=0 && y!=0)
                                            {
                                                pl.add(new LatLng(x, y));
                                            }
				                        }
										
										this.switchPolylines.add(pl);
									}
								}
								
								// Keys are gathered first and removed afterwards, because removing
								// from the map while iterating its keySet would throw
								// ConcurrentModificationException.
								ArrayList<Integer> toDel=new ArrayList<Integer>();
								for (Integer busno:vdata.vehicles.keySet())
									if (!keepers.contains(busno) && vdata.vehicles.get(busno).switches.isEmpty()) //and there where no switches in the past
									{
										toDel.add(busno);
										toAdd.remove(busno);
										toMove.remove(busno);
									}
								for (Integer busno:toDel)
									vdata.vehicles.remove(busno); 
							}
						}

					}
				}
			}
		
 			// Runs whatever the settings; parsePredictedPath swallows its own errors, so this can
 			// be an empty polyline but not null.
 			predicted=parsePredictedPath(result,vdata);
			predicted.color(AndroidColors.blue(5, 255));
			predicted.zIndex(1.0f);
			
			
		} catch (Exception e) 
		{
			e.printStackTrace();
			return -3;
		}
	

		
		return 0;
	} 
	/**
	 * Merges one markers or switches array into vdata.vehicles, reusing existing VehicleData
	 * objects so fields like position and angle carry over between replies. Markers with key 0 or
	 * hidden by the bus filter are skipped and leave their previous state unchanged.
	 */
	private void parseMarkers(JSONObject result, SettingsManager settings, ArrayList<String>selectedBuses, DataManager vdata,boolean switches) throws JSONException 
	{
		JSONArray ja;
		if (switches)
		{
			if (!result.has("switches"))
				return;
			else
				ja=(JSONArray)result.get("switches");
		}
		else
		{
			if (!result.has("markers"))
				return;
			else
				ja=(JSONArray)result.get("markers");
		}
			
		int size=ja.length();
			Log.i("RadarResponse", "markers size: "+size);
				
		// Reused for every marker to measure how far it moved.
		Location l1 = new Location("a");
		Location l2 = new Location("b");
			
				
		JSONObject o;
		
		// Thresholds for dots-only mode come from remote config.
		long DotsShow = Firebase.getConfigLong("DotsShow");
		long DotsHide = Firebase.getConfigLong("DotsHide");

		// when the dots mode switches, every marker is added anew
		boolean dotsChanged=false;
				// Hysteresis: dots switch on above DotsShow and off below DotsHide; in between the
				// mode is kept. Only the regular markers count, not the switches pass. On a switch
				// every marker lands in toAdd.
				if (!switches && size>DotsShow && !ActivityMap.dotsOnly)
					{ActivityMap.dotsOnly=true; dotsChanged=true;}
				if (!switches && size<DotsHide && ActivityMap.dotsOnly)
					{ActivityMap.dotsOnly = false; dotsChanged=true;}

			// Every marker's key lands in exactly one of the four change sets, and its VehicleData
			// is then overwritten with the new values.
			for (int i=0;i<size;i++)
			{
				o=(JSONObject)ja.get(i);
                MarkerInfo m=new MarkerInfo(o);
				
				//bus filtered out
				if (!selectedBuses.isEmpty() && settings.getRadarPos()==null && !settings.getTargetState() && !selectedBuses.contains(m.name))
						continue;  

				if (m.key == 0)
					continue;
				
				
				VehicleData bus = null; 
					if (vdata.vehicles.containsKey(m.key))
						{bus=vdata.vehicles.get(m.key);} 
					
	
				// After a dots-mode switch an existing vehicle is treated as new, so it lands in
				// toAdd and is redrawn.
				if (bus!=null && !dotsChanged)
				{
						
					int oldangle = bus.angle;
	                MyPoint oldPos = bus.Pos;

					// Angles are compared in 10-degree buckets: 41 and 49 both give 4 and fall
					// through to the distance check, while 49 and 52 give 4 and 5 and count as
					// changed.
					if ((oldangle/10) != (m.angle/10))
				  		{toMoveAndChange.add(m.key);} 
				 	else
					{
						l1.setLatitude(oldPos.x);
						l1.setLongitude(oldPos.y);
						l2.setLatitude(m.Pos.x);
						l2.setLongitude(m.Pos.y);

						float dist = l1.distanceTo (l2);
				
						if (dist > 3.0)		//if less then this, it most probably haven't moved
				     		{toMove.add(m.key);}
						else 
						{ 
				      		inPlace.add(m.key);
				        }
                    }
					
				}
				else
				{
					bus=new VehicleData();
					toAdd.add(m.key);
				}
			
				bus.angle=m.angle;
				bus.name=m.name;
				bus.switches=m.switches;

				bus.Pos=m.Pos;	
				bus.brigade=m.brigade;
				
				bus.meta=m.meta;

					
				bus.predicted=m.predicted;
				bus.distanceToUser=m.distanceToUser;
				bus.movingAway=m.movingAway;
				
				vdata.vehicles.put(m.key, bus);
			}
	}
	/**
	 * Reads the traficar array as shared cars; a missing key or any bad entry ends parsing quietly
	 * and keeps the cars read so far.
	 */
	private void parseTraficar(JSONObject result) 
	{
		JSONArray ja;
	
		try 
		{
			ja=(JSONArray)result.get("traficar");
			int size=ja.length();
			for (int i=0;i<size;i++)
			{
				JSONObject s=(JSONObject)ja.get(i);
				String id=s.getString("id");
				double lat=s.getDouble("x");
				double lon=s.getDouble("y");
				
				SharedCar car = new SharedCar(lat,lon);
				
				this.traficars.add(car);
				Log.i("traficar",id+" "+lat+" "+lon);
			}
		}
		catch (Exception ex) {}
	}
	
	
	/**
	 * Joins the stop names with commas, keeping at most the first five plus the last: seven
	 * entries a to g give "a, b, c, d, e, g", while five or fewer are all kept.
	 */
	private void parseTrackDescription(JSONObject result) throws JSONException 
	{
		JSONArray ja;
		StringBuilder sB= new StringBuilder();
		if (result.has("trackDescription")) 
		{
			ja=result.getJSONArray("trackDescription");
			
			int size=ja.length();
			boolean stripSize=size>5;
			if (stripSize)
				size=5;
			for (int i=0;i<size;i++)
			{
				if (i>0) sB.append(", ");
				sB.append(ja.getString(i));
			}
			if (stripSize)
			{
				sB.append(", ");
				sB.append(ja.getString(ja.length()-1));
			}
		
		}
		trackDescription=sB.toString();
	}
	/**
	 * Adds every entry of the users array as an orphan named "USER", unless the zoomControls
	 * setting is on.
	 */
	private void parseUsers(JSONObject result, SettingsManager settings) throws JSONException 
	{
			if (!result.has("users") || settings.getBool("zoomControls"))
				return;
			
			JSONArray ja=result.getJSONArray("users");
			int size=ja.length();	
			for (int i=0;i<size;i++)
			{
				JSONObject s=(JSONObject)ja.get(i);
				double lat=s.getDouble("x");
				double lon=s.getDouble("y");
				Orphan orphan=new Orphan("USER",lat,lon);
				orphans.add(orphan);
			}

	}
	private void parseOrphans(JSONObject result) throws JSONException 
	{
			if (!result.has("orphans"))
				return;
			JSONArray ja=result.getJSONArray("orphans");
			int size=ja.length();	
			for (int i=0;i<size;i++)
			{
				JSONObject s=(JSONObject)ja.get(i);
				double lat=s.getDouble("x");
				double lon=s.getDouble("y");
				String name=s.getString("name");
				Orphan orphan=new Orphan(name,lat,lon);
				orphans.add(orphan);
			}
	}

	
	/**
	 * Builds a polyline from predictedPathF when the SAVGOL config flag is on and that key exists,
	 * otherwise from predictedPath, and adds the vehicle's current position at the nearer end of
	 * the path. Any exception ends the build quietly, and the polyline is returned as far as it
	 * got.
	 */
	private PolylineOptions parsePredictedPath(JSONObject result, DataManager vdata) 
	{
		
		JSONArray path;
		PolylineOptions predicted = new PolylineOptions();
		try {
	
		
		int sk=result.getInt("selectedKey");
		MyPoint sp=null;
		// sp stays null when selectedKey is 0 or the vehicle is not in the map.
		if (sk>0 && vdata.vehicles.containsKey(sk))
			sp=vdata.vehicles.get(sk).Pos;
		if (Firebase.getConfigBool("SAVGOL") && result.has("predictedPathF"))
			path=(JSONArray)result.get("predictedPathF");
		else
			path=(JSONArray)result.get("predictedPath");
	
		int size=path.length();
		
		predicted.width(lineWidth);

		JSONObject ob=(JSONObject)path.get(0);
        
		double fa=ob.getDouble("x");
		double fo=ob.getDouble("y");

		
		ob=(JSONObject)path.get(size-1);
	
		double la=ob.getDouble("x");
		double lo=ob.getDouble("y");
		
		MyPoint first = new MyPoint(fa,fo);
		MyPoint last  = new MyPoint(la,lo);
		
		double distF = GeoTools.Distance (sp, first);
		double distL = GeoTools.Distance (sp, last);
		
		// If the vehicle is nearer the first point, or equally near, it is put before the path;
		// otherwise after it, so the line joins the vehicle to its closer end.
		if (distF <= distL)
			predicted.add(new LatLng(sp.x,sp.y));
		
		for (int i=0;i<size;i++)
		{
			ob=(JSONObject)path.get(i);
            double x=ob.getDouble("x");
            double y=ob.getDouble("y");	
	 		if (x!=0 && y!=0)
                    predicted.add(new LatLng(x, y));
	
		}
		
		if (distF > distL)
			predicted.add(new LatLng(sp.x,sp.y));
		
		} catch (Exception ex) {}
		
		return predicted;
	}
}
