package biz.garvoza.navi;

/**
 * Result of a route request: the raw route bytes, whether they came from the local engine, and
 * the error code (0 on success).
 */
public class RouteResult {
    public byte[] buffer;
    public boolean bisLocalRp;
    public int errorCode;
}
