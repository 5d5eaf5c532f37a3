// Stand-in for the legacy Places API (not served): a picked place.
package com.google.android.gms.location.places;

public interface Place {
    CharSequence getAddress();
}
