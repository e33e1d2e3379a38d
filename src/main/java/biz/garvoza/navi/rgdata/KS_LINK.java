package biz.garvoza.navi.rgdata;

/**
 * Standard (KS) link id of one route link.
 */
public class KS_LINK {
    public long id;
}
