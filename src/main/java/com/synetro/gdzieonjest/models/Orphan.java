/*
 * Plain mutable holder of a name and a point; the constructor only assigns the fields and checks
 * nothing.
 */
package com.synetro.gdzieonjest.models;

/**
 * A named point of the getPositions reply (orphans and users). x is latitude and y is longitude.
 */
public class Orphan {
    public String name;
    public double x;
    public double y;

    public Orphan(String name, double x, double y) {
        this.name = name;
        this.x = x;
        this.y = y;
    }
}
