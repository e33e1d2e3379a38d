/*
 * Plain data record of integer fields, a voice node info reference and an x/y pair, with no
 * behavior.
 */
package biz.garvoza.navi.rgdata;

public class SDI_SERVICE {
    public int nType;
    public int nHeight;
    public int nAngle;
    public int nDist;
    public int nMaxSpeed;
    public VOICE_NODE_INFO voiceNodeInfo;
    public int x;
    public int y;
    public int nWeight;
    public int nSectionDist;
}
