package biz.garvoza.navi.rgdata;

/**
 * One route as the engine fills it (nativeSetRoute). Counts give the used length of each array.
 */
public class RouteData {
    public int nLength;                 // total length (m)
    public int nTime;                   // total time (s)

    public int nServiceLinkCount;
    public SERVICE_LINK[] pServiceLink;

    public int nKSLinkCount;
    public KS_LINK[] pKSLink;

    public int nLinkCount;
    public LINK[] pLink;
}
