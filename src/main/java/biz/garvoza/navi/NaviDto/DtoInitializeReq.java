package biz.garvoza.navi.NaviDto;

/**
 * Field names follow NaviInterface.Initialize. Its callers pass, in order: screen width and
 * height, the world X/Y of the last position, 0, the data path, the user data path, the app
 * version, two flags, the service type, the device model, the encoded device key and the phone
 * number.
 */
public class DtoInitializeReq extends DtoBasicReq {

    public int nMapDbIndex;
    public int nSearchDbIndex;
    public int nNetworkDbIndex;
    public int nEtcDbIndex;
    public int nAppIndex;
    public String strAppName;
    public String strUserId;
    public String strDeviceId;
    public boolean bUseGps;
    public boolean bUseSensor;
    public int nLanguageCode;
    public String strServiceDir;
    public String strServiceUrl;
    public String strCacheDir;

    public DtoInitializeReq(int nMapDbIndex, int nSearchDbIndex, int nNetworkDbIndex, int nEtcDbIndex,
                            int nAppIndex, String strAppName, String strUserId, String strDeviceId,
                            boolean bUseGps, boolean bUseSensor, int nLanguageCode,
                            String strServiceDir, String strServiceUrl, String strCacheDir) {
        super(FuncType.eFuncType_Initialize.getValue(), "Initialize");
        this.nMapDbIndex = nMapDbIndex;
        this.nSearchDbIndex = nSearchDbIndex;
        this.nNetworkDbIndex = nNetworkDbIndex;
        this.nEtcDbIndex = nEtcDbIndex;
        this.nAppIndex = nAppIndex;
        this.strAppName = strAppName;
        this.strUserId = strUserId;
        this.strDeviceId = strDeviceId;
        this.bUseGps = bUseGps;
        this.bUseSensor = bUseSensor;
        this.nLanguageCode = nLanguageCode;
        this.strServiceDir = strServiceDir;
        this.strServiceUrl = strServiceUrl;
        this.strCacheDir = strCacheDir;
    }
}
