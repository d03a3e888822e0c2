/*
 * Pairs a name, empty by default, with a list of line strings.
 */
package com.synetro.gdzieonjest.models;

import java.util.ArrayList;

public class Filter {
    public String name = "";
    public ArrayList<String> lines = new ArrayList<>();
}
