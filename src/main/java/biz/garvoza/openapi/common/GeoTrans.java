/*
 * Converts points between WGS84 longitude/latitude and KATEC grid metres, always passing through
 * WGS84 longitude/latitude in degrees. KATEC input is unprojected on Bessel and then datum-shifted
 * to WGS84. KATEC output is shifted back to Bessel and then projected. Every method is static and
 * stateless, and every result is a new GeoPoint.
 */
package biz.garvoza.openapi.common;

/**
 * Coordinate conversion between WGS84 longitude/latitude (GEO) and KATEC metres, the Korean
 * Transverse Mercator grid on the Bessel 1841 ellipsoid (origin 38N 128E, scale 0.9999, false
 * easting 400000 m, false northing 600000 m). The datum shift between Bessel and WGS84 is a
 * three-parameter geocentric translation.
 */
public class GeoTrans {
    /**
     * Only these two system ids are accepted by convert, and any other value throws
     * IllegalArgumentException.
     */
    public static final int GEO = 0;
    public static final int KATEC = 1;

    // WGS84 ellipsoid
    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_F = 1.0 / 298.257223563;
    // Bessel 1841 ellipsoid
    private static final double BESSEL_A = 6377397.155;
    private static final double BESSEL_F = 1.0 / 299.1528128;
    // Bessel (Korea) to WGS84 geocentric translation, metres
    private static final double DX = -146.43;
    /**
     * wgs84ToBessel applies the same translation with every sign negated.
     */
    private static final double DY = 507.89;
    private static final double DZ = 681.46;
    // KATEC projection
    private static final double LAT0 = Math.toRadians(38.0);
    private static final double LON0 = Math.toRadians(128.0);
    private static final double K0 = 0.9999;
    private static final double FALSE_EASTING = 400000.0;
    /**
     * A point at the projection origin maps exactly onto these offsets. besselToKatec at 128E, 38N
     * gives aa = 0 and an arc difference of 0, so it returns (400000, 600000).
     */
    private static final double FALSE_NORTHING = 600000.0;

    /**
     * Converts p from system `from` to system `to` (GEO or KATEC) and returns a new point.
     */
    public static GeoPoint convert(int from, int to, GeoPoint p) {
        GeoPoint geo;
        switch (from) {
            case GEO:
                // A GEO to GEO conversion still returns a new point with the same values, never p
                // itself.
                geo = new GeoPoint(p.getX(), p.getY());
                break;
            case KATEC:
                geo = besselToWgs84(katecToBessel(p));
                break;
            default:
                // from is checked before any work, but an invalid to is only detected after the
                // input has been converted.
                throw new IllegalArgumentException("unknown coordinate system " + from);
        }
        switch (to) {
            case GEO:
                return geo;
            case KATEC:
                return besselToKatec(wgs84ToBessel(geo));
            default:
                throw new IllegalArgumentException("unknown coordinate system " + to);
        }
    }

    /**
     * Gives the meridian arc length in metres from the equator to latitude phi in radians, as a
     * series truncated at e2 cubed. Northings are measured from meridianArc at LAT0.
     */
    private static double meridianArc(double e2, double a, double phi) {
        double e4 = e2 * e2, e6 = e4 * e2;
        return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));
    }

    /** Transverse Mercator inverse: KATEC metres to Bessel longitude/latitude in degrees. */
    private static GeoPoint katecToBessel(GeoPoint p) {
        double a = BESSEL_A;
        double e2 = BESSEL_F * (2 - BESSEL_F);
        double ep2 = e2 / (1 - e2);
        // This is the footpoint arc length: the arc at the origin plus the northing offset with
        // the scale factor removed.
        double m = meridianArc(e2, a, LAT0) + (p.getY() - FALSE_NORTHING) / K0;
        // mu is the rectifying latitude, which the series below corrects to the footpoint latitude
        // phi1.
        double mu = m / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
        double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
        double sin1 = Math.sin(phi1), cos1 = Math.cos(phi1), tan1 = Math.tan(phi1);
        double c1 = ep2 * cos1 * cos1;
        double t1 = tan1 * tan1;
        double w = 1 - e2 * sin1 * sin1;
        double n1 = a / Math.sqrt(w);
        double r1 = a * (1 - e2) / Math.pow(w, 1.5);
        // d is the easting offset from the central meridian divided by the scaled radius at phi1.
        // It drives both the latitude and the longitude series.
        double d = (p.getX() - FALSE_EASTING) / (n1 * K0);
        double lat = phi1 - (n1 * tan1 / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lon = LON0 + (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos1;
        // Longitude comes first in the result, matching GeoPoint's x.
        return new GeoPoint(Math.toDegrees(lon), Math.toDegrees(lat));
    }

    /** Transverse Mercator forward: Bessel longitude/latitude in degrees to KATEC metres. */
    private static GeoPoint besselToKatec(GeoPoint p) {
        double a = BESSEL_A;
        double e2 = BESSEL_F * (2 - BESSEL_F);
        double ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(p.getY());
        double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
        double n = a / Math.sqrt(1 - e2 * sin * sin);
        double t = tan * tan;
        double c = ep2 * cos * cos;
        // aa is the longitude difference from 128E in radians, scaled by the cosine of the
        // latitude.
        double aa = (Math.toRadians(p.getX()) - LON0) * cos;
        double m = meridianArc(e2, a, phi);
        double x = FALSE_EASTING + K0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120);
        double y = FALSE_NORTHING + K0 * (m - meridianArc(e2, a, LAT0) + n * tan * (aa * aa / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720));
        return new GeoPoint(x, y);
    }

    private static GeoPoint besselToWgs84(GeoPoint p) {
        return shiftDatum(p, BESSEL_A, BESSEL_F, WGS84_A, WGS84_F, DX, DY, DZ);
    }

    private static GeoPoint wgs84ToBessel(GeoPoint p) {
        return shiftDatum(p, WGS84_A, WGS84_F, BESSEL_A, BESSEL_F, -DX, -DY, -DZ);
    }

    /**
     * Longitude/latitude (degrees, height 0) on one ellipsoid to the other: through geocentric
     * coordinates, translated by (dx, dy, dz).
     */
    private static GeoPoint shiftDatum(GeoPoint p, double aFrom, double fFrom, double aTo, double fTo,
                                       double dx, double dy, double dz) {
        double lon = Math.toRadians(p.getX());
        double lat = Math.toRadians(p.getY());
        double e2From = fFrom * (2 - fFrom);
        // Height is taken as 0, so the geocentric position comes from the prime vertical radius
        // alone.
        double n = aFrom / Math.sqrt(1 - e2From * Math.sin(lat) * Math.sin(lat));
        double x = n * Math.cos(lat) * Math.cos(lon) + dx;
        double y = n * Math.cos(lat) * Math.sin(lon) + dy;
        double z = n * (1 - e2From) * Math.sin(lat) + dz;

        double e2 = fTo * (2 - fTo);
        double pr = Math.sqrt(x * x + y * y);
        // The starting latitude treats the height as 0 on the target ellipsoid.
        double phi = Math.atan2(z, pr * (1 - e2));
        // A fixed ten refinements run with no convergence test. Each one recomputes the radius and
        // height from the latest latitude.
        for (int i = 0; i < 10; i++) {
            double nn = aTo / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
            // h is nonzero because the translation moves the point off the target ellipsoid's
            // surface. It is used only to refine phi, and the result drops it.
            double h = pr / Math.cos(phi) - nn;
            phi = Math.atan2(z, pr * (1 - e2 * nn / (nn + h)));
        }
        return new GeoPoint(Math.toDegrees(Math.atan2(y, x)), Math.toDegrees(phi));
    }
}
