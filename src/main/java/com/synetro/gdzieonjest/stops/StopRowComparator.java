/*
 * Orders rows by expected minute, which is curTime plus its when its is 0 or more, else schedule;
 * with curTime 600, its 5 (605) sorts after schedule 603.
 */
package com.synetro.gdzieonjest.stops;

import java.util.Comparator;

class StopRowComparator implements Comparator< StopRow> {
    @Override
    public int compare(StopRow a, StopRow b) {

        int as = a.schedule;
        if ( a.its >= 0) { as = BusStopData.curTime + a.its; }

        int bs = b.schedule;
        if ( b.its >= 0) { bs = BusStopData.curTime + b.its; }

        return Integer.compare(as, bs);
    }
}
