package biz.garvoza.navi.rgdata;

/**
 * One guidance point of a route: its info, its position and its voice nodes (either may be null).
 */
public class SERVICE_LINK {
    public SERVICE_LINK_INFO slinkInfo;
    public VERTEX32 wpGP;
    public VOICE_NODE_INFO voiceNode;
}
