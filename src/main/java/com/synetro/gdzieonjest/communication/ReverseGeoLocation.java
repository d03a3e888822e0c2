/*
 * Looks up a short street address for a map point on a background thread using Android's Geocoder
 * and hands it, with the caller's request number, to a callback on the UI thread. The result is
 * the first address line cut at its first comma, or an empty string when nothing is found or the
 * lookup fails.
 */
package com.synetro.gdzieonjest.communication;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ReverseGeoLocation extends AsyncTask<LatLng, Void, String> {
    private final ReverseGeoLocationInterface loopback;
    private final Context c;
    private final int request;
    public ReverseGeoLocation(Context c,ReverseGeoLocationInterface loopback_,int request_)
    {
        loopback=loopback_;
        this.c= c;
        request=request_;
    }

    @Override
    protected String doInBackground(LatLng... latLngs) 
    {
        // Only the first point passed to execute is used.
        LatLng latLng=latLngs[0];
        Geocoder gcd = new Geocoder(c, Locale.getDefault());


		List<Address> addresses;
		try {
			String res= "";
			
			addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
			if (addresses != null && addresses.size() > 0)
			{
				String addressLine = addresses.get(0).getAddressLine(0);
				int n = addressLine.indexOf(',');
				// The cut needs n > 0, so "Main St 5, Town" gives "Main St 5", while a line that
				// starts with a comma is kept whole.
				if (n>0)
					res= addressLine.substring(0, n);
				else
					res=addressLine;
			}

            return res;
		} catch (IOException e) 
		{
			e.printStackTrace();
			return "";
		}
    }

    @Override
    protected void onPostExecute(String adres) 
    {
        // The request number lets one callback tell apart several lookups running at once.
        loopback.onReverseGeocoded(request,adres);
    }


    public static interface ReverseGeoLocationInterface
    {
        public void onReverseGeocoded(int request,String adres);
    }
}
