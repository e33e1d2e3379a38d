package biz.garvoza.navi.rgdata;

/**
 * Direction signs ahead: nCount signs in arrDirectionSign, nDist (m) to them (-1 without a route).
 * The array is allocated up front; its entries are filled by the caller.
 */
public class DIRECTION_SIGN_INFO {
    public static final int MAX_DIRECTION_SIGN = 8;

    public int nCount;
    public int nDist;
    public SUB_DIRECTION_SIGN_INFO[] arrDirectionSign = new SUB_DIRECTION_SIGN_INFO[MAX_DIRECTION_SIGN];
}
