/*
 * Wraps a Parse-stored "Command" record and turns its raw fields into typed values for live
 * control: an action code, a trigger condition, radio band and access-technology filters, schedule
 * limits, a script reference, a test type and test parameters. Each getX method reads its field on
 * every call and converts it, dropping unknown or unparseable entries rather than failing. The
 * getters for number and boolean fields cannot tell a missing field from a stored default, so each
 * has a matching hasX method. Callers should check hasX before calling getX when a default could
 * be confused with a real value.
 */
package pl.rendator.rfcore.parse.live;

import condition.Condition;

import app.bootstrap.AppComponent;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.parse.Script;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.sdk.v2.radio.RadioAccessTechnology;
import pl.rendator.sdk.v2.radio.RadioBand;

/**
 * Ties this subclass to the Parse class name, so fetched "Command" rows come back as Command
 * instances.
 */
@ParseClassName(Command.PARSE_CLASS_NAME)
public class Command extends ParseObject {
    public static final String PARSE_CLASS_NAME = "Command";

    /**
     * Action names stored as integers in the "action" field; any code without a match, such as 7,
     * resolves to UNKNOWN.
     */
    public enum Action {
        UNKNOWN(0),
        STOP(1),
        RESET_BANDS(2);

        private final int code;

        Action(int code) {
            this.code = code;
        }

        /**
         * Linear scan over the values, which is enough for three entries; it never returns null.
         */
        public static Action fromCode(int code) {
            for (Action action : Action.values()) {
                if (action.code == code) {
                    return action;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * Turns band names into RadioBand values; a missing array gives an empty result, and null or
     * UNKNOWN lookups are skipped, so the result may be shorter than the input.
     */
    private RadioBand[] parseRadioBands(JSONArray bands) {
        if (bands == null) {
            return new RadioBand[0];
        }

        List<RadioBand> out = new ArrayList<>();
        for (int i = 0; i < bands.length(); i++) {
            String s = bands.optString(i);
            if (s == null) {
                continue;
            }

            RadioBand b = RadioBand.forName(s);
            if (b == null || b == RadioBand.UNKNOWN) {
                continue;
            }
            out.add(b);
        }

        return out.toArray(new RadioBand[0]);
    }

    /**
     * Same filtering as parseRadioBands for access technologies, dropping names that map to
     * UNKNOWN.
     */
    private RadioAccessTechnology[] parseRadioRats(JSONArray rats) {
        if (rats == null) {
            return new RadioAccessTechnology[0];
        }

        List<RadioAccessTechnology> out = new ArrayList<>();
        for (int i = 0; i < rats.length(); i++) {
            String s = rats.optString(i);
            if (s == null) {
                continue;
            }

            RadioAccessTechnology r = RadioAccessTechnology.forName(s);
            if (r == RadioAccessTechnology.UNKNOWN) {
                continue;
            }
            out.add(r);
        }

        return out.toArray(new RadioAccessTechnology[0]);
    }

    /**
     * A stored code that matches no action, including 0, comes back as UNKNOWN, so hasAction is
     * the only way to tell a missing action from an unknown one.
     */
    public Action getAction() {
        return Action.fromCode(getInt("action"));
    }

    /**
     * Parsing goes through the process-wide AppComponent, so that component must be set up before
     * this is called.
     */
    public Condition getCondition() {
        return AppComponent.component.getConditionParser().parse(getJSONArray("condition"));
    }

    public boolean getHighAccuracy() {
        return getBoolean("highAccuracy");
    }

    public int getLiveInterval() {
        return getInt("liveInterval");
    }

    public RadioBand[] getRadioBands() {
        return parseRadioBands(getJSONArray("radioBands"));
    }

    public RadioAccessTechnology[] getRadioRats() {
        return parseRadioRats(getJSONArray("radioRats"));
    }

    public int getScheduleInterval() {
        return getInt("scheduleInterval");
    }

    public int getScheduleMaxCount() {
        return getInt("scheduleMaxCount");
    }

    public int getScheduleMinDistance() {
        return getInt("scheduleMinDistance");
    }

    public int getScheduleRepeatInterval() {
        return getInt("scheduleRepeatInterval");
    }

    /**
     * Cast to Script; the linked object must be of that subclass.
     */
    public Script getScript() {
        return (Script)getParseObject("script");
    }

    /**
     * Converts the stored integer code through TestType.valueOf(int), not through the name-based
     * enum lookup.
     */
    public TestType getTest() {
        return TestType.valueOf(getInt("test"));
    }

    /**
     * The has check makes a missing key read as false instead of depending on how getBoolean
     * treats absent keys.
     */
    public boolean getTestLoop() {
        return has("testLoop") && getBoolean("testLoop");
    }

    /**
     * Every result is tagged with the LIVE origin; location, project and tags are copied only when
     * a testParams object exists.
     */
    public TestParams getTestParams() {
        TestParams.Builder builder = new TestParams.Builder();
        builder.setOrigin(TestOriginator.LIVE);

        JSONObject testParams = getJSONObject("testParams");
        if (testParams != null) {
            builder.setLocation(testParams.optString("location"));
            builder.setProject(testParams.optString("project"));
            builder.setTags(testParams.optString("tags"));
        }

        return builder.build();
    }

    public boolean hasAction() {
        return has("action");
    }

    public boolean hasHighAccuracy() {
        return has("highAccuracy");
    }

    public boolean hasLiveInterval() {
        return has("liveInterval");
    }

    public boolean hasRadioBands() {
        return has("radioBands");
    }

    public boolean hasRadioRats() {
        return has("radioRats");
    }

    /**
     * True if any one of the four schedule keys is present; callers still need the single checks
     * before reading each value.
     */
    public boolean hasSchedule() {
        return hasScheduleInterval() || hasScheduleMaxCount() || hasScheduleMinDistance() || hasScheduleRepeatInterval();
    }

    public boolean hasScheduleInterval() {
        return has("scheduleInterval");
    }

    public boolean hasScheduleMaxCount() {
        return has("scheduleMaxCount");
    }

    public boolean hasScheduleMinDistance() {
        return has("scheduleMinDistance");
    }

    public boolean hasScheduleRepeatInterval() {
        return has("scheduleRepeatInterval");
    }

    public boolean hasScript() {
        return has("script");
    }

    public boolean hasTest() {
        return has("test");
    }
}
