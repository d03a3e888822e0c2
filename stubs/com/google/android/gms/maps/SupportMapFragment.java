// Stand-in for the Google Maps SDK class of the same name (com.google.android.gms.maps.SupportMapFragment).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** Shows a plain View; the GoogleMap it hands out keeps what the app adds and draws nothing. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(requireContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            View view = getView();
            // Without a view yet the callback is dropped; the SDK holds it until ready.
            if (view == null) return;
            if (map == null) map = new GoogleMap(view);
            callback.onMapReady(map);
        });
    }
}
