/*
 * A snapshot of traffic figures: total and mobile received and transmitted amounts labelled "Mb",
 * transmit and receive speeds labelled "Mbps", and a creation time in milliseconds. The numbers
 * are stored as given; no unit conversion happens here. of() copies the totals and speeds into a
 * new instance and stamps the current wall-clock time. create() returns an instance with untouched
 * labelled values and a timestamp of 0. toString joins the six labelled values and ends with a
 * newline.
 */
package pl.rendator.rfcore.signal;

import java.util.Date;

import labeled.LabeledLong;

import traffic.TrafficSpeeds;
import traffic.TrafficTotals;

/**
 * Wrapper bean for network related signals
 */
public class TrafficCounters {

    /**
     * Stays 0 for instances built with create(); only of() sets it.
     */
    private long timestampMillis;
    private final LabeledLong totalRx = new LabeledLong("Total Rx","Mb");
    private final LabeledLong totalTx = new LabeledLong("Total Tx","Mb");
    private final LabeledLong mobileRx = new LabeledLong("Mobile Rx","Mb");
    private final LabeledLong mobileTx = new LabeledLong("Mobile Tx","Mb");
    private final LabeledLong speedTx = new LabeledLong("Speed Tx","Mbps");
    private final LabeledLong speedRx = new LabeledLong("Speed Rx","Mbps");

    private TrafficCounters() {}

    public static TrafficCounters of(TrafficTotals totals, TrafficSpeeds speeds) {
        TrafficCounters counters = create();
        // Wall-clock time, equal to System.currentTimeMillis(), so it follows changes to the
        // device clock.
        counters.timestampMillis = new Date().getTime();
        counters.totalRx.set(totals.getTotalRx());
        counters.totalTx.set(totals.getTotalTx());
        counters.mobileRx.set(totals.getMobileRx());
        counters.mobileTx.set(totals.getMobileTx());
        // Transmit speed is copied before receive speed, the same order toString uses.
        counters.speedTx.set(speeds.getSpeedTx());
        counters.speedRx.set(speeds.getSpeedRx());
        return counters;
    }

    public static TrafficCounters create() {
        return new TrafficCounters();
    }

    public LabeledLong getMobileRx() {
        return mobileRx;
    }

    public LabeledLong getSpeedRx() {
        return speedRx;
    }

    public LabeledLong getTotalRx() {
        return totalRx;
    }

    public LabeledLong getMobileTx() {
        return mobileTx;
    }

    public LabeledLong getSpeedTx() {
        return speedTx;
    }

    public LabeledLong getTotalTx() {
        return totalTx;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // No separators are added between entries; how each one reads depends on LabeledLong's own
        // toString.
        builder.append(totalRx);
        builder.append(totalTx);
        builder.append(mobileRx);
        builder.append(mobileTx);
        builder.append(speedTx);
        builder.append(speedRx);
        builder.append("\n");
        return builder.toString();
    }
}
