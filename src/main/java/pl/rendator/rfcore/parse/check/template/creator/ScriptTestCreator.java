/*
 * Builds a test from a JSON script and then applies the script's settings on top of the defaults
 * set up by the base creator. If the requested type is UNKNOWN, the type comes from the script's
 * "testType" name or, failing that, from the presence of a "stages" array. After creation,
 * postWait applies to every type. Ping count and step time, video quality lists and composite
 * stage lists apply only to their own types. ScriptTestType maps the names a script may use onto
 * internal TestType values.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import logging.Logger2;

import result.TestResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.BaseVideoTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.VideoQuality;

import tests.StageListProvider;

public class ScriptTestCreator extends BaseTestCreator<BaseParseTest<? extends TestResult>> {
    private static final String TAG = "ScriptTestCreator";

    /**
     * Source of every optional setting read in createTest; missing keys leave the base creator's
     * defaults in place.
     */
    private final JSONObject script;

    public ScriptTestCreator(JSONObject script, MapImageWrapper<BaseParseTest<? extends TestResult>> map) {
        super(map);

        this.script = script;
    }

    @Override
    public BaseParseTest<? extends TestResult> createTest(TestType testType) {
        // UNKNOWN means the script decides the type. A script that names none gives no test.
        if (testType == TestType.UNKNOWN) {
            testType = parseTestType(script);
            if (testType == null) {
                return null;
            }
        }

        BaseParseTest<? extends TestResult> test = super.createTest(testType);
        // postWait is given in seconds, so 5 becomes 5000 ms; zero, negative or missing values
        // keep the default.
        int postWait = script.optInt("postWait", -1);
        if (postWait > 0) {
            test.setPostWaitMs(postWait*1000);
        }

        int param;
        JSONArray array;

        switch (testType) {
            case PING:
                Latency latency = (Latency)test;
                // -1 marks an absent key here, so an explicit -1 in the script is treated as
                // missing too.
                param = script.optInt("count", -1);
                if (param != -1) latency.setCount(param);
                param = script.optInt("stepTime", -1);
                if (param != -1) latency.setStepTime(param);
                break;
            case YOUTUBE:
            case VKONTAKTE:
                parseQualities((BaseVideoTest<?>)test, script);
                break;
            case COMPOSITE:
                Composite composite = (Composite)test;
                // The stage array goes to StageListProvider as is, so the stages come from the
                // script and not from a fixed type list.
                array = script.optJSONArray("stages");
                composite.setTestProvider(new StageListProvider(array));
                break;
        }

        return test;
    }

    /**
     * Keeps only quality names that VideoQuality recognises, in script order; without a "quality"
     * array the video test's own list is left untouched.
     */
    private void parseQualities(BaseVideoTest<?> video, JSONObject object) {
        JSONArray qualities = object.optJSONArray("quality");
        if (qualities == null) {
            return;
        }

        List<VideoQuality> out = new ArrayList<>();
        for (int i = 0; i < qualities.length(); i++) {
            String q = qualities.optString(i);
            VideoQuality val = VideoQuality.fromString(q);
            if (val != VideoQuality.UNKNOWN) {
                out.add(val);
            }
        }
        video.setRequestedVideoQualities(out);
    }

    /**
     * An explicit testType name wins; an unknown name is logged by fromName and falls through to
     * the stages check, so a script with only "stages" still yields COMPOSITE.
     */
    private TestType parseTestType(JSONObject script) {
        if (script == null) {
            return null;
        }
        String testType = script.optString("testType", null);
        if (testType != null) {
            ScriptTestType scriptTestType = ScriptTestType.fromName(testType);
            if (scriptTestType != null) {
                return scriptTestType.testType;
            }
        }
        JSONArray stages = script.optJSONArray("stages");
        if (stages != null) {
            return TestType.COMPOSITE;
        }
        return null;
    }

    /**
     * Script-facing names; note that the name COMPOSITE maps to TestType.FULL, whereas the
     * stages-only fallback in parseTestType gives TestType.COMPOSITE.
     */
    public enum ScriptTestType {
        PING(TestType.PING),
        DOWNLOAD(TestType.DOWNLOAD),
        UPLOAD(TestType.UPLOAD),
        YOUTUBE(TestType.YOUTUBE),
        COMPOSITE(TestType.FULL),
        VKONTAKTE(TestType.VKONTAKTE);

        public final TestType testType;

        ScriptTestType(TestType testType) {
            this.testType = testType;
        }

        /**
         * valueOf is case-sensitive and matches the constant names exactly, so "ping" fails, is
         * logged, and returns null.
         */
        public static ScriptTestType fromName(String name) {
            try {
                return valueOf(name);
            } catch (IllegalArgumentException ex) {
                Logger2.warn(TAG, "Unknown script test type " + name);
                return null;
            }
        }

    }
}
