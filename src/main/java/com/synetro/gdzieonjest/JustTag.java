/*
 * Holds one process-wide flag, started, which begins as false.
 */
package com.synetro.gdzieonjest;

public class JustTag {

    public static boolean started = false;
}
