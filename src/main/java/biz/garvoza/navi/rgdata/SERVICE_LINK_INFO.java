package biz.garvoza.navi.rgdata;

/**
 * nType is the turn code (50 destination, 43 toll gate, 101-200 via points); nLength (m) and
 * nTime (s) cover this link; sLinkIndex points into RouteData.pLink.
 */
public class SERVICE_LINK_INFO {
    public int nType;
    public int nLength;
    public int nTime;
    public String szStringText;
    public int nAngleIndex;
    public int sLinkIndex;
}
