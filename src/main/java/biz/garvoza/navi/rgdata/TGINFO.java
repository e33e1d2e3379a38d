package biz.garvoza.navi.rgdata;

/**
 * Toll gate info that the guidance hands to updateTollFee.
 */
public class TGINFO {
    public int nTollate;
    public int nRemainDist;
}
