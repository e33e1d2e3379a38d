// Part of the local replacement servers: the platform's geocoding service, which the host lacks
// (Robolectric's own shadow of Geocoder answers nothing). A Robolectric shadow of
// android.location.Geocoder, named in robolectric.properties (which puts it in place of
// Robolectric's): getFromLocation answers the address of the nearest place of places.json within
// 300 m, as the engine stand-in's GeoCode does, else nothing; in Korean for a Korean Geocoder, else
// in English, the two languages the data has. A place's province is the admin area, its district
// the sub-locality and its neighbourhood the thoroughfare (Seoul, a province, has no locality).
package biz.garvoza.stubs.server;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(Geocoder.class)
public class ShadowGeocoder {
    @RealObject
    private Geocoder real;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        Places.Place place = Places.naming(lon, lat);
        if (place == null) {
            return Collections.emptyList();
        }
        Locale locale = ReflectionHelpers.getField(real, "mLocale");
        String[] parts = locale.getLanguage().equals("ko") ? place.addr : place.addrEn;
        Address address = new Address(locale);
        address.setAdminArea(parts[0]);
        address.setSubLocality(parts[1]);
        address.setThoroughfare(parts[2]);
        return Collections.singletonList(address);
    }
}
