// Stand-in for the measurement SDK's speed test manager (the SDK is not served): it reads the test type of a test
// broadcast; it has no tests of its own, so a sequence ends as soon as it is run and the loop settings are only kept.
package pl.rendator.sdk;

import android.content.Intent;
import android.view.ViewGroup;

class SpeedtestManager implements ISpeedtestManager {
    private RunTestType runTestType = RunTestType.ALL;
    private boolean loopCountEnabled, loopStarted, minDistanceEnabled;
    private long loopCount, loopInterval, minDistance;

    @Override
    public TestType getTestType(Intent intent) {
        TestType type = (TestType) intent.getSerializableExtra(TestType.EXTRA);
        return type == null ? TestType.UNKNOWN : type;
    }

    @Override
    public boolean run() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void registerTestView(ViewGroup viewGroup) {
    }

    @Override
    public void unregisterTestView(ViewGroup viewGroup) {
    }

    @Override
    public void setPingOnly(boolean isPingOnly) {
        runTestType = isPingOnly ? RunTestType.PING_ONLY : RunTestType.ALL;
    }

    @Override
    public boolean isPingOnly() {
        return runTestType == RunTestType.PING_ONLY;
    }

    @Override
    public RunTestType getRunTestType() {
        return runTestType;
    }

    @Override
    public void setRunTestType(RunTestType testType) {
        runTestType = testType;
    }

    @Override
    public void setTestLoopCountEnabled(boolean isEnabled) {
        loopCountEnabled = isEnabled;
    }

    @Override
    public boolean isTestLoopCountEnabled() {
        return loopCountEnabled;
    }

    @Override
    public void setTestLoopCount(int loopsCount) {
        loopCount = loopsCount;
    }

    @Override
    public long getTestLoopCount() {
        return loopCount;
    }

    @Override
    public boolean startTestLoop() {
        loopStarted = true;
        return true;
    }

    @Override
    public void stopTestLoop() {
        loopStarted = false;
    }

    @Override
    public boolean isTestLoopStarted() {
        return loopStarted;
    }

    @Override
    public void setTestLoopInterval(int interval) {
        loopInterval = interval;
    }

    @Override
    public long getTestLoopInterval() {
        return loopInterval;
    }

    @Override
    public void setTestLoopMinDistance(int distance) {
        minDistance = distance;
    }

    @Override
    public long getTestLoopMinDistance() {
        return minDistance;
    }

    @Override
    public void setTestLoopMinDistanceEnabled(boolean isEnabled) {
        minDistanceEnabled = isEnabled;
    }

    @Override
    public boolean isTestLoopMinDistanceEnabled() {
        return minDistanceEnabled;
    }
}
