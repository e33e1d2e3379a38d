/*
 * Road name of one route link; RouteData.pLink holds these.
 */
package biz.garvoza.navi.rgdata;

public class LINK {
    public String szRoadName;
}
