package biz.garvoza.navi.rgdata;

public class VOICE_NODE_INFO {
    public int nCount;
    public VOICE_NODE[] pVoiceNode;

    /**
     * Null for an index at or past nCount.
     */
    public VOICE_NODE getVoiceNode(int index) {
        if (pVoiceNode == null || index >= nCount || index >= pVoiceNode.length)
            return null;
        return pVoiceNode[index];
    }
}
