/*
 * Creates a test for a given TestType through the base creator and then configures it by type.
 * Single tests are handed to the TestConfigurator, some with a pro flag. Combined types become a
 * Composite whose stages come from one of the fixed type arrays. Composites and indoor wrappers
 * get this creator back, so their inner tests go through the same path, and Vkontakte tests get a
 * SpeedtestRunner built on it. Types with no case are returned as created, without configuration.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import config.TestConfigurator;

import result.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.Youtube;

import tests.TypeListProvider;

public class TestCreator extends BaseTestCreator<BaseParseTest<? extends TestResult>> {
    /**
     * Stage lists for the combined types; each starts with ping, download and upload, and the
     * video variants add YouTube and/or Vkontakte, plain or pro.
     */
    private static final TestType BASIC_TYPES[] = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD};
    private static final TestType VIDEO_TYPES[] = new TestType[]{TestType.PING,
            TestType.DOWNLOAD,
            TestType.UPLOAD,
            TestType.YOUTUBE,
            TestType.VKONTAKTE};
    private static final TestType VIDEO_PRO_TYPES[] = new TestType[]{TestType.PING,
            TestType.DOWNLOAD,
            TestType.UPLOAD,
            TestType.YOUTUBE_PRO,
            TestType.VKONTAKTE_PRO};
    private static final TestType VKONTAKTE_TYPES[] = new TestType[]{TestType.PING,
            TestType.DOWNLOAD,
            TestType.UPLOAD,
            TestType.VKONTAKTE};
    private static final TestType VKONTAKTE_PRO_TYPES[] = new TestType[]{TestType.PING,
            TestType.DOWNLOAD,
            TestType.UPLOAD,
            TestType.VKONTAKTE_PRO};
    private static final TestType YOUTUBE_TYPES[] = new TestType[]{TestType.PING,
            TestType.DOWNLOAD,
            TestType.UPLOAD,
            TestType.YOUTUBE};
    private static final TestType YOUTUBE_PRO_TYPES[] = new TestType[]{TestType.PING,
            TestType.DOWNLOAD,
            TestType.UPLOAD,
            TestType.YOUTUBE_PRO};
    /**
     * Supplies the per-type settings; shared by every test this creator configures.
     */
    private final TestConfigurator configurator;

    public TestCreator(TestConfigurator configurator, MapImageWrapper<BaseParseTest<? extends TestResult>> map) {
        super(map);

        this.configurator = configurator;
    }

    @Override
    public BaseParseTest<? extends TestResult> createTest(TestType testType) {
        // A null from the base creator is passed straight back, before any cast in configureTest
        // can fail on it.
        BaseParseTest<? extends TestResult> out = super.createTest(testType);
        if (out == null) {
            return null;
        }

        // The returned value is ignored, so configuration has to take effect on out itself.
        configureTest(testType, out);

        // Indoor wrappers need this creator so the tests they build get the same configuration.
        if (out instanceof IndoorMeasurementWrapper) {
            ((IndoorMeasurementWrapper)out).setTestCreator(this);
        }

        return out;
    }

    /**
     * Gives the composite both its stage type list and this creator, so each listed type, for
     * example FULL giving PING then DOWNLOAD then UPLOAD, is built with the configuration logic
     * below.
     */
    private Composite configureComposite(Composite composite, TestType types[]) {
        composite.setTestProvider(new TypeListProvider<>(types));
        composite.setTestCreator(this);
        return composite;
    }

    /**
     * The pro flag is passed through to the configurator; the runner wraps this creator so the
     * speed tests inside the Vkontakte test are built the same way.
     */
    private Vkontakte configureVkontakte(Vkontakte vkontakte, boolean pro) {
        configurator.configure(vkontakte, pro);
        vkontakte.setTestCreator(new SpeedtestRunner(this));
        return vkontakte;
    }

    /*
     *    / configure test section
     */

    private BaseParseTest<? extends TestResult> configureTest(TestType testType,
                                                              BaseParseTest<? extends TestResult> test) {
        // Each case casts to the class the base creator is expected to return for that type; a
        // mismatch would throw ClassCastException. For example FULL_AND_YOUTUBE_PRO builds a
        // composite of PING, DOWNLOAD, UPLOAD and YOUTUBE_PRO.
        switch (testType) {
            case PING:
                return configurator.configure((Latency)test);
            case DOWNLOAD:
                return configurator.configure((Download)test);
            case UPLOAD:
                return configurator.configure((Upload)test);
            case FULL:
                return configureComposite((Composite)test, BASIC_TYPES);
            case FULL_AND_VIDEO:
                return configureComposite((Composite)test, VIDEO_TYPES);
            case FULL_AND_VIDEO_PRO:
                return configureComposite((Composite)test, VIDEO_PRO_TYPES);
            case FULL_AND_YOUTUBE:
                return configureComposite((Composite)test, YOUTUBE_TYPES);
            case FULL_AND_YOUTUBE_PRO:
                return configureComposite((Composite)test, YOUTUBE_PRO_TYPES);
            case FULL_AND_VKONTAKTE:
                return configureComposite((Composite)test, VKONTAKTE_TYPES);
            case FULL_AND_VKONTAKTE_PRO:
                return configureComposite((Composite)test, VKONTAKTE_PRO_TYPES);
            case STREAMING:
                return configurator.configure((Streaming)test, false);
            case STREAMING_PRO:
                return configurator.configure((Streaming)test, true);
            case VKONTAKTE:
                return configureVkontakte((Vkontakte)test, false);
            case VKONTAKTE_PRO:
                return configureVkontakte((Vkontakte)test, true);
            case YOUTUBE:
                return configurator.configure((Youtube)test, false);
            case YOUTUBE_PRO:
                return configurator.configure((Youtube)test, true);
            // Types such as COMPOSITE or UNKNOWN fall here and keep only whatever setup the base
            // creator gave them.
            default:
                return test;
        }
    }

    /*
     * / configure test section
     */
}
