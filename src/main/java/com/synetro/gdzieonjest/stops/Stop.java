/*
 * Holds one stop or place read from a data file: its position, name, direction, parent id and
 * comma-separated line list, which the constructor also turns into a set.
 */
package com.synetro.gdzieonjest.stops;

import com.synetro.gdzieonjest.models.MyPoint;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Stop {
    public MyPoint pos;

    // specified in the json file
    public String name;
    public String lineList;
    public String direction;

    // built (line list converted to set)
    public Set<String> lines;

    public Stop(MyPoint pos,String name, String lineList,String direction, String parent_id) {
        this.pos=pos;
        this.name=name;
        this.lineList=lineList;
        this.direction=direction;
        // Duplicates collapse and spaces are kept, so "4, 4" gives "4" and " 4"; an empty list
        // gives a set holding only the empty string.
        lines= new HashSet<String>(Arrays.asList(this.lineList.split( "," )));
        this.parentId = parent_id;
    }
    public String parentId;
}
