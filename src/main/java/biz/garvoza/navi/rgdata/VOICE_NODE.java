/*
 * Wraps a distance config and a use flag; it reads the config's two distances as min and max (e.g.
 * 300 and 100 give 100 and 300) and returns its voice text.
 */
package biz.garvoza.navi.rgdata;

public class VOICE_NODE {
    public VOICE_NODE_DIST_CONFIG cfg;
    public boolean bUse;

    public int getMaxDist() {
        return Math.max(cfg.nDist[0], cfg.nDist[1]);
    }

    public int getMinDist() {
        return Math.min(cfg.nDist[0], cfg.nDist[1]);
    }

    public String getVoiceText() {
        return cfg.szVoiceText;
    }
}
