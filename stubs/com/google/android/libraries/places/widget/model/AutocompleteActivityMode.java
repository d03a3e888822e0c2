// Stand-in for the Google Places SDK's AutocompleteActivityMode (Google's server is not here).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { OVERLAY }
