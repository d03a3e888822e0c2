// Stand-in for the Google Places SDK's autocomplete (Google's server is not here). The intent it builds names an
// action that no activity here handles: whoever answers it (a test, as the user would) returns RESULT_OK with the
// picked Place under EXTRA_PLACE. The request travels as extras: mode, fields and the bounds
// (south, west, north, east).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public class Autocomplete {
    public static final String ACTION = "com.google.android.libraries.places.widget.AUTOCOMPLETE";
    public static final String EXTRA_PLACE = "place";

    public static Place getPlaceFromIntent(Intent intent) {
        return (Place) intent.getSerializableExtra(EXTRA_PLACE);
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION);

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field f : fields)
                names.add(f.name());
            intent.putExtra("mode", mode.name()).putStringArrayListExtra("fields", names);
        }

        public IntentBuilder setLocationRestriction(RectangularBounds bounds) {
            intent.putExtra("bounds", new double[]{bounds.getSouthwest().latitude, bounds.getSouthwest().longitude,
                    bounds.getNortheast().latitude, bounds.getNortheast().longitude});
            return this;
        }

        public Intent build(Context context) {
            return intent;
        }
    }
}
