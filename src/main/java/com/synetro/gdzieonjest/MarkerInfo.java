/*
 * Builds one vehicle's marker data from a JSON object. angle, k, x, y and name are required, while
 * the other keys are read only when present. Fields that are not read keep their declared
 * defaults.
 */
package com.synetro.gdzieonjest;

import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.models.Switch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkerInfo {
		public int angle = -100;
		public int key = 0;
		public MyPoint Pos = null;
		public String name = "";
		public String brigade = "";
		public String meta;
		public boolean predicted = false;
		public int distanceToUser = -1;
		public boolean movingAway = false;
		public ArrayList<Switch> switches = new ArrayList<Switch>();

		public MarkerInfo(JSONObject info) {
			// Fields are filled in order, so if one read throws, the earlier fields keep their
			// parsed values and the rest keep their defaults.
			try {
				this.angle = info.getInt("angle");
				this.key = info.getInt("k");

				double x = info.getDouble("x");
				double y = info.getDouble("y");
				this.Pos = new MyPoint(x, y);

				this.name = info.getString("name");
				if (info.has("b"))
					this.brigade = info.getString("b");
				if (info.has("meta"))
					this.meta = info.getString("meta");
				if (info.has("predicted"))
					this.predicted = info.getBoolean("predicted");
				if (info.has("distanceToUser"))
					this.distanceToUser = info.getInt("distanceToUser");
				if (info.has("movingAway"))
					this.movingAway = info.getBoolean("movingAway");

				if (info.has("switches")) {
					JSONArray switchArray = info.getJSONArray("switches");
					// Keeps only the first switch per line name. For example, lines A, B, A yield
					// two switches, A then B.
					Set<String> linesMet = new HashSet<String>();

					for (int j=0; j < switchArray.length(); j++) {
						// Each array element must be a JSON object with a "line" string.
						String line = ((JSONObject)switchArray.get(j)).getString("line");
						if (!linesMet.contains(line)) {
							Switch theSwitch = new Switch();
							theSwitch.line = line;

							switches.add(theSwitch);
							linesMet.add(line);
						}
					}
				}
			}
			catch (Exception e) {
			}
		}
	}
