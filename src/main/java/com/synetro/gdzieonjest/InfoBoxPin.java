/*
 * Info box for a pinned vehicle, inflated from a ViewStub the first time a vehicle is filled in.
 * fill looks up the vehicle by key in the data manager and shows its line name, line colours and a
 * heading; when no heading is set, it falls back to the unpin text plus the line name. A tap on
 * the card reports the stored key to ActivityMap, and the unpin control calls ActivityMap's unpin
 * handler.
 */
package com.synetro.gdzieonjest;

import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.graphics.LineColors;
import com.synetro.gdzieonjest.models.DataManager;
import com.synetro.gdzieonjest.models.VehicleData;

public class InfoBoxPin extends InfoBox implements View.OnClickListener {
    View pin = null;

    public InfoBoxPin(RelativeLayout l, DataManager data) {
        super(l, data);
        stub = l.findViewById(R.id.infoboxpin_stub);
    }

    @Override
    protected void init() {
        // A ViewStub can be inflated only once, so this flag guards against a second inflate.
        if (initiated) return;
        Log.i("InfoBox", "init " + name);
        layout = (CardView) stub.inflate();
        layout.setOnClickListener(this);
        infoboxLine = layout.findViewById(R.id.infobox_line);
        infoboxHeading = layout.findViewById(R.id.infobox_heading);
        pin = layout.findViewById(R.id.infobox_unpin);
        pin.setOnClickListener(view -> {
            ActivityMap.instance.unPinClick();
        });
        initiated = true;
    }

    @Override
    public void clear() {
        // Before init the views do not exist, so there is nothing to reset.
        if (initiated) {
            Log.i("InfoBox", "clear " + name);
            infoboxLine.setText("--");
            heading = "";
        }
    }

    @Override
    public void fill(int k, boolean vehicleDetails) {
        // The key is stored before the check, so a later card tap reports whatever was last
        // filled, even a key of zero or below.
        this.k = k;
        if (k > 0) {
            Log.i("InfoBox", "fill " + name);
            init();
            VehicleData d = data.vehicles.get(k);
            // When no vehicle is found for the key, the shown text stays unchanged.
            if (d != null) {
                infoboxLine.setText(d.name);
                LineColors.apply(infoboxLine, d.name);
                if (heading == null || heading.isEmpty())
                    infoboxHeading.setText(ActivityMap.instance.getString(R.string.unpinmap)+" "+d.name);
                else
                    infoboxHeading.setText(heading);
            }
        } else {
            clear();
        }
    }


    @Override
    public void onClick(View view) {
        ActivityMap.instance.pinnedBoxClick(k);
    }

    @Override
    public void hide() {
        super.hide();
    }
}
