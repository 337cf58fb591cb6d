/*
 * A Robolectric shadow for Geocoder: it reports itself present and resolves any position to the
 * city and country code that a test puts in the static fields.
 */
package com.king.world.linkto.sports.watch.kw50;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The phone's geocoder for a run: every position lies in the one city set here (Robolectric's answers nothing). */
@Implements(Geocoder.class)
public class OneCityGeocoder {

    /**
     * Static and shared by every test in the JVM: a test sets city and countryCode, and the values
     * remain until something changes them.
     */
    public static String city, countryCode;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // With no city set, the lookup finds nothing, as an empty list.
        if (city == null) {
            return Collections.emptyList();
        }
        // The address keeps the queried coordinates, so callers see their own position with the
        // chosen locality.
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality(city);
        address.setCountryCode(countryCode);
        return Collections.singletonList(address);
    }
}
