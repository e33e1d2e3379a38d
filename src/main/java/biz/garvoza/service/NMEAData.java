/*
 * Builds NMEA 0183 sentences (GSA, GGA, GLL and RMC) from an Android Location, for the case where
 * the receiver delivers no real NMEA. getRawInfo first refreshes the satellite ID list. From N on
 * the list comes from the GnssStatus handed in through setGnssStatus; before N it comes from the
 * LocationManager's legacy GpsStatus. getRawInfo then joins the four sentences, each ending in
 * "*", an XOR checksum and CRLF. setGPSOnline decides whether RMC reports valid (A) or void (V).
 */
package biz.garvoza.service;

import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class NMEAData {
    private LocationManager locationManager = null;
    private int satelliteCount = 0;
    private float rateOfClimb = 0;
    /**
     * Satellite IDs as strings, rebuilt on every getRawInfo call; GSA lists at most the first 12.
     */
    private final ArrayList<String> satellitePrns = new ArrayList<String>();
    private boolean gpsOnline = false;
    private GnssStatus gnssStatus = null;

    /**
     * Static, so it is shared by every caller of GetInvalidGPRMC, which empties it before each
     * use.
     */
    private static StringBuilder sentenceBuffer = new StringBuilder();

    public NMEAData(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public static String GetInvalidGPRMC() {
        sentenceBuffer.setLength(0);

        sentenceBuffer.append("$GPRMC,043105.71,V,,,,,,,290711,,,N*74\r\n");
        // The returned text therefore ends with the sentence's CRLF followed by the platform line
        // separator.
        sentenceBuffer.append(java.lang.System.getProperty("line.separator"));

        return (sentenceBuffer.toString());
    }

    private void updateSatellites() {
        // getGpsStatus throws for apps targeting S and later; from N on the satellites come from
        // the GnssStatus that GPSService hands in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // With no GnssStatus handed in yet, the list stays empty and satelliteCount becomes 0.
            satellitePrns.clear();
            for (int i = 0; gnssStatus != null && i < gnssStatus.getSatelliteCount(); i++)
                satellitePrns.add(Integer.toString(gnssStatus.getSvid(i)));
            satelliteCount = satellitePrns.size();
            return;
        }
        Iterator<GpsSatellite> iterator = locationManager.getGpsStatus(null).getSatellites().iterator();
        if (!satellitePrns.isEmpty())
            satellitePrns.clear();

        while (iterator.hasNext()) {
            GpsSatellite satellite = iterator.next();
            satellitePrns.add(Integer.toString(satellite.getPrn()));
        }
        satelliteCount = satellitePrns.size();
    }

    public void setGnssStatus(GnssStatus gnssStatus) {
        this.gnssStatus = gnssStatus;
    }

    public void setTimeStamp(long utcSeconds, int nanoSeconds) {
    }

    private String buildGga(Location location) { // build GGA NMEA sentence
        String rawNmea;
        // SS formats milliseconds, so for 04:31:05.710 UTC the result is "043105.710", and
        // substring(0, 9) trims it to "043105.71".
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss.SS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = GregorianCalendar.getInstance();
        long timeDiff = c.get(c.ZONE_OFFSET) + c.get(c.DST_OFFSET);
        c.setTimeInMillis(location.getTime());
        rawNmea = "$GPGGA,"
                + sdf.format(c.getTime()).substring(0, 9) + ",";

        rawNmea += formatPosition(location);
        // Fix quality is always 1; the satellite count comes from the last updateSatellites call.
        rawNmea += "1," + satelliteCount;
        if (null != location.getExtras()) {
            float hdop = location.getExtras().getFloat("hdop");
            // hdop may be absent from the extras; fall back to 2.0
            if (0 == hdop) {
                hdop = (float) 2.0;
            }

            // If the Location has no extras, the HDOP field is left empty.
            rawNmea += "," + hdop + ","; // hdop
        }
        else {
            rawNmea += ",,";
        }
        // Altitude is in metres; geoid separation and differential fields are left empty.
        rawNmea += location.getAltitude() + ",M,,M,,," ;
        // The checksum covers everything from "$" up to the "*" appended here; checksum skips the
        // "$" itself.
        rawNmea = rawNmea + "*" + checksum(rawNmea) + "\r\n";
        return rawNmea;
    }

    private String buildGll(Location location) { // build GLL NMEA sentence
        // The position comes before the time in GLL, and the status is always A.
        String rawNmea = "$GPGLL," + formatPosition(location);

        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss.SS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = GregorianCalendar.getInstance();
        long timeDiff = c.get(c.ZONE_OFFSET) + c.get(c.DST_OFFSET);
        c.setTimeInMillis(location.getTime());

        rawNmea += sdf.format(c.getTime()).substring(0, 9) + ",A";
        rawNmea = rawNmea + "*" + checksum(rawNmea) + "\r\n";
        return rawNmea;
    }

    private String buildGsa(Location location) { // build GSA NMEA sentence
        String rawNmea = "$GPGSA,";
        rawNmea += "A,";

        // Mode 2 for exactly three satellites, 3 for more than three, and 1 otherwise (fewer
        // than three).
        if (satelliteCount == 3) {
            rawNmea += "2";
        }
        else if (satelliteCount > 3) {
            rawNmea += "3";
        }
        else {
            rawNmea += "1";
        }

        // Twelve ID slots. Example: with 2 satellites the slots read ",ID1,ID2" followed by ten
        // empty fields; beyond 12 satellites the rest are left out.
        for (int i = 0; i < 12; i++) {
            if (i < satelliteCount) {
                if (null != satellitePrns.get(i)) {
                    rawNmea += "," + satellitePrns.get(i);
                }
            }
            else {
                rawNmea += ",";
            }
        }
        // DOP fields come from the extras and are left empty without them. A missing key reads as 0.
        if (null != location.getExtras()) {
            float pdop = location.getExtras().getFloat("pdop");
            float hdop = location.getExtras().getFloat("hdop");
            float vdop = location.getExtras().getFloat("vdop");
            rawNmea += "," + pdop;
            rawNmea += "," + hdop;
            rawNmea += "," + vdop;
        }
        else {
            rawNmea += ",,,";
        }

        rawNmea = rawNmea + "*" + checksum(rawNmea) + "\r\n";
        return rawNmea;
    }

    private String buildRmc(Location location) { // build RMC NMEA sentence
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // m/s × 3.6 gives km/h, and ÷ 1.852 gives knots. Example: 10 m/s → 36 km/h → about 19.44
        // knots.
        float speed = location.getSpeed() * 3.6F;
        speed /= 1.852F;


        long timeStamp = location.getTime();

        String rawNmea;
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss.SS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = GregorianCalendar.getInstance();
        long timeDiff = c.get(c.ZONE_OFFSET) + c.get(c.DST_OFFSET);
        c.setTimeInMillis(timeStamp);
        rawNmea = "$GPRMC," + sdf.format(c.getTime()).substring(0, 9)
                + ",";

        if (gpsOnline) {
            rawNmea += "A,";
        }
        else {
            rawNmea += "V,";
        }
        // Writes ddmm.mmmm, the whole degrees followed by the fraction times 60. Example: 37.5 →
        // "37" + "30.0000".
        rawNmea += String.format("%02d",
                (int) Math.abs(latitude))
                + new DecimalFormat("00.0000", new DecimalFormatSymbols(Locale.ENGLISH)).format((Math
                .abs(latitude)
                - ((int) Math.abs(latitude)))
                * 60.0) + ",";

        // A latitude of exactly 0 is written as S, and likewise a longitude of 0 as W.
        if (latitude > 0) {
            rawNmea += "N,";
        }
        else {
            rawNmea += "S,";
        }
        rawNmea += String.format("%03d",
                (int) Math.abs(longitude))
                + new DecimalFormat("00.0000", new DecimalFormatSymbols(Locale.ENGLISH))
                .format((Math.abs(longitude) - ((int) Math.abs(longitude)))
                * 60.0) + ",";

        if (longitude > 0) {
            rawNmea += "E,";
        }
        else {
            rawNmea += "W,";
        }
        rawNmea += speed + ",";
        rawNmea += String.format(Locale.ENGLISH, "%f", location.getBearing()) + ",";
        // The same UTC calendar is reused for the date, so the time and date fields agree.
        sdf.applyPattern("ddMMyy");
        rawNmea += sdf.format(c.getTime()) + ",";
        // Adds the empty magnetic-variation fields.
        rawNmea += ",";

        rawNmea = rawNmea + "*" + checksum(rawNmea) + "\r\n";
        return rawNmea;
    }

    public String getRateOfClimb() {
        return "U=" + rateOfClimb;
    }

    public String getRawInfo(Location location) {
        // Must run first, because GSA and GGA read satelliteCount and the ID list it fills.
        updateSatellites();
        return buildGsa(location) +
                buildGga(location) +
                buildGll(location) +
                buildRmc(location);
    }

    public void setGPSOnline(boolean gpsOnline) {
        this.gpsOnline = gpsOnline;
    }


    public void setmRateOfClimb(float rateOfClimb) {
        this.rateOfClimb = rateOfClimb;
    }

    /**
     * Shared by GGA and GLL. It returns lat, N/S, lon, E/W, each followed by a comma; example:
     * longitude 127.25 → "12715.0000,E,".
     */
    private static String formatPosition(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        String position = "";
        position += String.format(Locale.ENGLISH, "%02d", (int) Math.abs(latitude))
                + new DecimalFormat("00.0000", new DecimalFormatSymbols(Locale.ENGLISH)).format((Math.abs(latitude)
                - ((int) Math.abs(latitude)))
                * 60.0) + ",";
        if (latitude > 0) {
            position += "N,";
        }
        else {
            position += "S,";
        }
        position += String.format("%03d", (int) Math.abs(longitude)) + new DecimalFormat("00.0000", new DecimalFormatSymbols(Locale.ENGLISH)).format((Math.abs(longitude) - ((int) Math.abs(longitude))) * 60.0) + ",";
        if (longitude > 0) {
            position += "E,";
        }
        else {
            position += "W,";
        }
        return position;
    }

    private static String checksum(String nmeaMessage) {
        char checkSum = 0;
        for (int i = 0; i < nmeaMessage.length(); i++) {
            // Skip the $
            if (nmeaMessage.charAt(i) == '$') {
                continue;
            }
            // XOR the checksum with this character's value
            checkSum ^= nmeaMessage.charAt(i);
        }
        // Return the checksum formatted as a two-character hexadecimal
        return Integer.toString((checkSum & 0xff) + 256, 16).substring(1).toUpperCase(Locale.ENGLISH);
    }
}
