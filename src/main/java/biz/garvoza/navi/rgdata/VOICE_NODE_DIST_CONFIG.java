package biz.garvoza.navi.rgdata;

/**
 * nDist holds the two distances (m) of the band in which the voice text is spoken.
 */
public class VOICE_NODE_DIST_CONFIG {
    public int[] nDist = new int[2];
    public String szVoiceText;
    public int nType;
}
