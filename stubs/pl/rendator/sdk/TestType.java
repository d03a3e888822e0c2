// Stand-in for the measurement SDK's test type (the SDK is not served). A test broadcast carries its type as a
// Serializable extra under EXTRA; one without it is UNKNOWN.
package pl.rendator.sdk;

public enum TestType {
    UNKNOWN, COMPOSITE;

    public static final String EXTRA = "pl.rendator.sdk.TEST_TYPE";
}
