/*
 * Stores an x and y coordinate pair given to the constructor.
 */
package com.synetro.gdzieonjest.models;

public class SharedCar{
    public double x;
    public double y;

    public SharedCar(double x, double y)
    {
        this.x = x;
        this.y = y;
    }
}
