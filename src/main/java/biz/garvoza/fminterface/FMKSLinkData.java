package biz.garvoza.fminterface;

/**
 * The standard (KS) link the car is on, with the car's WGS84 position.
 */
public class FMKSLinkData {
    public long id;
    public double fLonX;
    public double fLatY;
}
