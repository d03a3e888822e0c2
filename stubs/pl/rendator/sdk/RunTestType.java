// Stand-in for the measurement SDK's choice of tests to run (the SDK is not served): all tests or the ping only.
package pl.rendator.sdk;

public enum RunTestType { ALL, PING_ONLY }
