/*
 * Names each kind of check with a fixed integer code, which can be converted to the constant and
 * back.
 */
package pl.rendator.rfcore.check.manager;

public enum TestType {
    UNKNOWN(0),
    PING(1),
    FULL(2),
    YOUTUBE(3),
    FULL_AND_YOUTUBE(4),
    YOUTUBE_PRO(5),
    FULL_AND_YOUTUBE_PRO(6),
    VKONTAKTE(7),
    FULL_AND_VKONTAKTE(8),
    VKONTAKTE_PRO(9),
    FULL_AND_VKONTAKTE_PRO(10),
    FULL_AND_VIDEO(11),
    FULL_AND_VIDEO_PRO(12),
    FEEDBACK(13);

    TestType(int value) {
        mValue = value;
    }

    /**
     * Scans all constants in order; an unmatched code such as 14 or -1 yields UNKNOWN instead of
     * null or an exception.
     */
    public static TestType valueOf(int value) {
        for (TestType v: values()) {
            if (v.mValue == value) {
                return v;
            }
        }
        return UNKNOWN;
    }

    public  int toInt() {
        return mValue;
    }
    private int mValue;
}
