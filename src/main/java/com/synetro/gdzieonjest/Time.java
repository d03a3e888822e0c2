/*
 * Returns the current Unix time in whole seconds, dropping the milliseconds.
 */
package com.synetro.gdzieonjest;

public class Time {
	
	public static long NOW() {
		return System.currentTimeMillis() / 1000L;
	}
}
