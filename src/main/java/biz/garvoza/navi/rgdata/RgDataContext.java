/*
 * Holds a set of route candidates as an array with a separate count, plus a list copy of another
 * array. applySelectRoute shrinks the set to one chosen route by moving it into slot 0 and setting
 * the count to 1. From then on, getAt returns slot 0 whatever index is asked.
 */
package biz.garvoza.navi.rgdata;

import java.util.ArrayList;

public class RgDataContext {
    public int m_nContextCount;
    public RouteData[] m_pContext = null;

    public String m_strError;

    public ArrayList<RouteData> m_lastContext = null;

    public void applySelectRoute(int RouteIndex) {
        if(m_nContextCount == 0)
            return;

        // An index at or past the count is ignored; for example, count 3 with index 3 leaves both
        // the array and the count unchanged.
        if(m_nContextCount <= RouteIndex)
            return;

        if(m_pContext == null) return;

        m_pContext[0] = m_pContext[RouteIndex];
        m_nContextCount = 1;
    }

    public RouteData getAt(int index) {
        if(m_pContext == null) return null;

        if(m_nContextCount == 1)
            index = 0;

        return m_pContext[index];
    }

    public ArrayList<RouteData> getM_lastContext() { return m_lastContext; }
    /**
     * Copies each array reference into a fresh list, replacing any earlier list; a null array
     * throws.
     */
    public void setM_lastContext(RouteData[] pContext) {
        m_lastContext = new ArrayList<RouteData>();
        for (int i = 0; i < pContext.length; i++) {
            m_lastContext.add(pContext[i]);
        }
    }

}
