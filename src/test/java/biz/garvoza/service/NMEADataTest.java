/*
 * Gives NMEAData a GnssStatus with two GPS satellites and a fix that carries an hdop extra, then
 * reads the sentences getRawInfo builds from them. It splits the output on CRLF and checks that
 * the first sentence is a GSA listing both satellite numbers and the second is a GGA with fix
 * quality, satellite count and hdop. The last GnssStatus set is the one the sentences count.
 */
package biz.garvoza.service;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The NMEA sentences GPSService builds from a fix when the platform sends none. */
@RunWith(RobolectricTestRunner.class)
public class NMEADataTest {
    @Test
    public void theSentencesCountTheSatellitesOfTheLastGnssStatus() {
        Context context = RuntimeEnvironment.getApplication();
        NMEAData nmea = new NMEAData((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // After the constellation, each call gives the satellite number (5, then 12), signal,
        // elevation and azimuth, then the ephemeris, almanac and used-in-fix flags.
        nmea.setGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 40, 30, 100, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 20, 30, 200, true, true, false, false, 0, false, 0)
                .build());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        Bundle extras = new Bundle();
        // The hdop goes in through the location's extras under "hdop"; the 1.5 must come back in
        // the GGA sentence.
        extras.putFloat("hdop", 1.5f);
        fix.setExtras(extras);

        // Sentences are separated by CRLF, with GSA first and GGA second.
        String[] sentences = nmea.getRawInfo(fix).split("\r\n");
        // GSA: two satellites (too few for a fix) and their numbers; GGA: fix quality 1, 2 satellites, hdop.
        assertTrue(sentences[0], sentences[0].startsWith("$GPGSA,A,1,5,12,,"));
        // "E" is the longitude hemisphere for 126.978 east, so the fields after it are fix
        // quality, satellite count and hdop.
        assertTrue(sentences[1], sentences[1].contains("E,1,2,1.5,"));
    }
}
