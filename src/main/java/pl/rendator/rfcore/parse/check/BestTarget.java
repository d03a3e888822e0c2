/*
 * Stores a test record that picks the lowest-latency server target and persists the choice through
 * Parse fields. execute first gets target groups from the "targetsMulti" cloud function, sending
 * location, cell and operator data. It skips this when the list is marked valid, and falls back to
 * Target.SERVERS on an empty result or an error. toTest wraps the groups in a TargetTestSet and
 * attaches it to the MultiTest. The set tests groups in order and stops after the first group with
 * a success. fromTest scans that last group's results, stores the best target and its rtt, and
 * builds a readable summary. The executed flag, set under this object's lock, makes setTargets a
 * no-op once execute has begun.
 */
package pl.rendator.rfcore.parse.check;

import androidx.core.util.Pair;

import com.parse.ParseClassName;

import lib.rf.core.cloud.CloudFunctions;
import lib.rf.core.factory.ObjectFactory;
import lib.rf.core.location.GeoLocation;
import lib.rf.core.log.Logger;
import lib.rf.core.test.DistanceTest;
import lib.rf.core.test.MultiTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.ParseProperty.DefaultValue;
import pl.rendator.rfcore.parse.ParseProperty.DoubleField;
import pl.rendator.rfcore.parse.ParseProperty.IntField;
import pl.rendator.rfcore.parse.ParseProperty.ObjectField;
import pl.rendator.rfcore.parse.ParseProperty.StringField;

@ParseClassName(BestTarget.PARSE_CLASS_NAME)
public class BestTarget extends BaseParseTest<MultiTest<DistanceTest>> {

    public static final String PARSE_CLASS_NAME = "BestTarget";

    private final ObjectField bestTarget = new ObjectField(this, "bestTarget");

    private final DoubleField bestDistance = new DoubleField(new DefaultValue(-1D), this, "bestDistance");

    /**
     * -1 marks an unset LAC, and fetchTargets then leaves the "lac" parameter out. The same holds
     * for cid below.
     */
    private final IntField lacProperty = new IntField(new DefaultValue(-1), this, "lac");

    private final IntField cidProperty = new IntField(new DefaultValue(-1), this, "cid");

    private final StringField operatorProperty = new StringField(this, "operator");

    /**
     * Stays null until fetchTargets or setTargets fills it. attachTargets ignores a null list.
     */
    private List<List<Target>> targets = null;

    /**
     * When true, execute skips the network call and uses whatever targets were already set.
     */
    private boolean targetListValid = false;

    private GeoLocation location = null;

    /**
     * True only when the cloud call returned usable groups. It is false after falling back to the
     * built-in servers.
     */
    private boolean targetsFetched = false;

    /**
     * Reset at the start of every fromTest scan and set once a successful result is found.
     */
    private boolean bestTargetFetched = false;

    private boolean executed = false;

    private String info = "";

    /**
     * Created in attachTargets. fromTest returns early while it is still null.
     */
    private TargetTestSet testSet;

    private void fetchTargets() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("version", 2);

        // Reads the field once, so the null check and the three reads below all use the same
        // object.
        final GeoLocation location = this.location;
        if (location != null) {
            params.put("longitude", location.getLongitude());
            params.put("latitude", location.getLatitude());
            params.put("accuracy", location.getAccuracy());
        }

        final int lac = lacProperty.get();
        if (lac != -1) {
            params.put("lac", lacProperty.get());
        }

        final int cid = cidProperty.get();
        if (cid != -1) {
            params.put("cid", cidProperty.get());
        }

        final String operator = operatorProperty.get();
        if (operator != null) {
            params.put("operator", operatorProperty.get());
        }

        try {
            // The timeout argument is 1000 * 10 = 10000. Any exception here, including a failed
            // call, goes to the catch block, which also uses the default servers.
            final List<List<Target>> rawTargetGroups = (List<List<Target>>) CloudFunctions.call("targetsMulti", params, 1000 * 10);
            if (rawTargetGroups != null && rawTargetGroups.size() > 0) {
                Logger.debug(TAG, "Fetched targets:  " + rawTargetGroups.size());

                final List<List<Target>> targetGroups = new ArrayList<List<Target>>();
                // Every raw group yields a group, even one whose entries are all null. Such empty
                // groups are stepped over later by advanceGroup.
                for (List<Target> rawTargetGroup : rawTargetGroups) {
                    final List<Target> targetList = new ArrayList<Target>();
                    targetGroups.add(targetList);
                    for (final Target target : rawTargetGroup) {
                        if (target == null)
                            continue;

                        // Each target is refreshed from its backing object before it is kept.
                        target.refreshFromObject();
                        targetList.add(target);
                    }
                }

                if (targetGroups.size() > 0) {
                    storeTargets(targetGroups, true);
                    return;
                }
            } else {
                Logger.warn(TAG, "Fetched zero targets!");
            }

            // Reached when the call returns null or an empty list.
            useDefaultTargets();
        } catch (Exception e) {
            Logger.error(TAG, "Fetching targets failed: " + Logger.getStackTrace(e));
            useDefaultTargets();
        }
    }

    private void useDefaultTargets() {
        this.storeTargets(Target.SERVERS, false);
    }

    /**
     * With null targets, neither the test nor any earlier testSet is changed.
     */
    private void attachTargets(MultiTest<DistanceTest> test, List<List<Target>> targets) {
        if (targets != null) {
            testSet = new TargetTestSet(targets);
            test.setTests(testSet);
        }
    }

    private void storeTargets(List<List<Target>> targets, boolean fetched) {
        this.targets = targets;
        this.targetsFetched = fetched;
    }

    public BestTarget() {
    }

    public static ObjectFactory<BestTarget> createFactory() {
        return BaseParseTest.createTestFactory(BestTarget.class, PARSE_CLASS_NAME);
    }

    @Override
    public MultiTest<DistanceTest> createTest() {
        return new MultiTest<DistanceTest>();
    }

    @Override
    public void execute() {
        if (!targetListValid)
            fetchTargets();

        // From this point setTargets is ignored. The flag is set under the same lock that
        // setTargets takes.
        synchronized (this) {
            executed = true;
        }

        // Calls the base class readiness check, not this class's isReady, which always returns
        // true.
        if (super.isReady()) {
            super.execute();
        } else {
            Logger.error(TAG, "Multitest not ready");
        }
    }

    @Override
    public void fromTest(MultiTest<DistanceTest> test) {
        super.fromTest(test);

        if (testSet == null)
            return;

        final StringBuilder b = new StringBuilder();
        Target target = null;
        double bestRtt = -1d;
        bestTargetFetched = false;
        // The results hold only the group tested last, because the iterator clears them whenever
        // it moves to a new group.
        for (Pair<Target, DistanceTest> result : testSet.getResults()) {
            if (result == null)
                continue;

            Target candidate = result.first;
            DistanceTest distanceTest = result.second;
            b.append(candidate.getName()).append(": ");

            // The average is read before the success check, but it is only used on the success
            // path.
            double rtt = result.second.getRttAvg();
            if (!distanceTest.getSuccess()) {
                b.append("ERR - ").append(distanceTest.getErrorMessage()).append("\n");
            } else {
                // A successful test with a negative average is written to the summary but never
                // becomes the best target.
                if (rtt < 0) {
                    b.append("ERR - Ping < 0");
                    continue;
                }

                // The raw value is divided by 1E06 for display. For example, 12500000 prints as
                // "12.50 ms".
                b.append(String.format("%.2f ms\n", rtt / 1E06));

                // bestTargetFetched starts false on each collection, so the first successful result
                // is taken even though bestRtt starts at -1. After that, only a strictly smaller rtt
                // replaces it, so ties keep the earlier target.
                if (!bestTargetFetched || bestRtt > rtt) {
                    bestTargetFetched = true;
                    target = candidate;
                    bestRtt = rtt;
                }
            }
        }

        // When no result succeeded, this stores a null target and a distance of -1.
        bestTarget.set(target);
        bestDistance.set(bestRtt);
        info = b.toString();
    }

    @Override
    public TestType getType() {
        return TestType.BEST_TARGET;
    }

    @Override
    public boolean isReady() {
        // Always true, so callers treat this test as ready before any targets exist.
        return true;
    }

    public Target getBestTarget() {
        return bestTarget.get();
    }

    public boolean getBestTargetFetched() {
        return bestTargetFetched;
    }

    public String getInfo() {
        return info;
    }

    public List<List<Target>> getTargets() {
        return targets;
    }

    public boolean getTargetsFetched() {
        return targetsFetched;
    }

    /**
     * The long is narrowed to int, so values outside the int range wrap around.
     */
    public void setCid(long cid) {
        cidProperty.set((int) cid);
    }

    public void setLac(int lac) {
        lacProperty.set(lac);
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    public void setOperator(String operator) {
        operatorProperty.set(operator);
    }

    public void setTargetListValid(boolean valid) {
        targetListValid = valid;
    }

    /**
     * Shares the lock with execute, so a call can't slip in between the check of executed and its
     * setting.
     */
    public synchronized void setTargets(List<List<Target>> targets) {
        if (executed)
            return;

        this.targets = targets;
    }

    @Override
    public void toTest(MultiTest<DistanceTest> test) {
        super.toTest(test);

        attachTargets(test, targets);
    }

    /**
     * Runs distance tests group by group; once a group yields a successful
     * result no further groups are tested. Results hold only the last tested group.
     */
    private static class TargetTestSet implements Iterable<DistanceTest> {
        private final List<List<Target>> groups;
        /**
         * One list is shared by every iterator from this set and is cleared whenever a new group
         * begins.
         */
        private final List<Pair<Target, DistanceTest>> results;

        public TargetTestSet(List<List<Target>> groups) {
            this.groups = groups;
            this.results = new ArrayList<Pair<Target, DistanceTest>>();
        }

        public List<Pair<Target, DistanceTest>> getResults() {
            return results;
        }

        @Override
        public Iterator<DistanceTest> iterator() {
            return new Iterator<DistanceTest>() {
                final Iterator<List<Target>> groupIterator = groups.iterator();
                Iterator<Target> targetIterator = null;

                private boolean hasSuccessfulResult() {
                    for (Pair<Target, DistanceTest> pair : results) {
                        DistanceTest test = pair.second;
                        if (test.getSuccess())
                            return true;
                    }

                    return false;
                }

                // Clears the previous results and moves to the next non-empty group. It returns
                // false once no group is left.
                private boolean advanceGroup() {
                    while (groupIterator.hasNext()) {
                        results.clear();
                        final List<Target> group = groupIterator.next();
                        targetIterator = group.iterator();
                        if (targetIterator.hasNext())
                            return true;
                    }

                    return false;
                }

                @Override
                public boolean hasNext() {
                    // A started group is always finished before success is checked. For
                    // [[A,B],[C]], both A and B are handed out. Then C follows only if no result
                    // of A or B succeeded.
                    if (targetIterator != null && targetIterator.hasNext())
                        return true;

                    // Looks only at tests already handed out in the current group.
                    if (hasSuccessfulResult())
                        return false;

                    return advanceGroup();
                }

                @Override
                public DistanceTest next() {
                    // Calling next without hasNext also moves to a new group, but it skips the
                    // success check.
                    if (targetIterator == null || !targetIterator.hasNext()) {
                        if (!advanceGroup())
                            throw new NoSuchElementException();
                    }

                    Target target = targetIterator.next();
                    // Each target supplies its own DistanceTest, and the pair is recorded before
                    // the test is returned to the caller.
                    DistanceTest distanceTest = target.getDistanceTest();
                    results.add(new Pair<Target, DistanceTest>(target, distanceTest));
                    return distanceTest;
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }
}
