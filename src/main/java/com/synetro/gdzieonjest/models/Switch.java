/*
 * Wraps a single line string with no behaviour of its own.
 */
package com.synetro.gdzieonjest.models;

public class Switch{
     public String line;
}
