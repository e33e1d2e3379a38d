package biz.garvoza.newanavi.evsearch;

/**
 * EV charger search filter, stored as Gson JSON. All connector types start enabled, since a
 * station is kept only when an enabled connector option matches it.
 */
public class saveEVSearchOptionList {

    public boolean m_bEnableDCChaDemo = true;
    public boolean m_bEnableDCCombo   = true;
    public boolean m_bEnableAC3       = true;
    public boolean m_bEnableCHOption  = true;

    public int m_nSearchDistIdx = 0;     // 0..2: search radius index
    public int m_nEnableEVFree  = 0;     // 0 all, 1 paid, 2 free
    public int m_nChargeStatus  = 0;     // 0 chargeable now, 1 all
}
