/*
 * Picks a segment color from its speed, distance/1000*3600/segmentTime: above 18 gives green,
 * above 8 yellow, otherwise red; e.g. 500 over 60 gives 30, green.
 */
package com.synetro.gdzieonjest;

import com.synetro.gdzieonjest.graphics.AndroidColors;

class TrackGenerator {

    static int getColor(int alpha, int segmentTime, double distance) {



        double speed = (distance / 1000) * 3600 / ((float) segmentTime);
        if (speed > 18d) {
            return AndroidColors.green(8, 255);
        } else if (speed > 8d) {
            return AndroidColors.yellow(6, 255);
        } else {
            return AndroidColors.red(6, 255);
        }
    }
}
