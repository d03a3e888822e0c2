/*
 * Vehicle details filled in by RadarResponse from the reply's vehicleData block.
 */
package com.synetro.gdzieonjest.communication;

public class VehicleInfo 
{
	public int capacity,seats,lowFloor,ac;
	public String plate,desc,type,side;
}
