/*
 * Engine request SearchAround for category nCateId within nRadius of a point, paged by nPage and
 * nSize; unlike DtoGeoCodeReq, latitude comes before longitude here, so argument order differs
 * between the two.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchAroundReq extends DtoBasicReq {

    public int nCateId;
    public double dLatitude;
    public double dLongitude;
    public int nRadius;
    public int nPage;
    public int nSize;

    public DtoSearchAroundReq(int nCateId, double dLatitude, double dLongitude, int nRadius, int nPage, int nSize) {
        super(FuncType.eFuncType_SearchAround.getValue(), "SearchAround");
        this.nCateId = nCateId;
        this.dLatitude = dLatitude;
        this.dLongitude = dLongitude;
        this.nRadius = nRadius;
        this.nPage = nPage;
        this.nSize = nSize;
    }
}
