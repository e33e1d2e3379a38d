package biz.garvoza.navi;

import biz.garvoza.navi.NaviDto.DtoAuthoMakeBasicKeyReq;
import biz.garvoza.navi.NaviDto.DtoAuthoMakeBasicKeyRes;
import biz.garvoza.navi.NaviDto.DtoAuthoMakeKeyReq;
import biz.garvoza.navi.NaviDto.DtoAuthoMakeKeyRes;
import biz.garvoza.navi.NaviDto.DtoBasicReq;
import biz.garvoza.navi.NaviDto.DtoBasicRes;
import biz.garvoza.navi.NaviDto.DtoCateInfo;
import biz.garvoza.navi.NaviDto.DtoCheckAuthoBasicKeyReq;
import biz.garvoza.navi.NaviDto.DtoCheckAuthoBasicKeyRes;
import biz.garvoza.navi.NaviDto.DtoCheckAuthoKeyReq;
import biz.garvoza.navi.NaviDto.DtoCheckPartDBReq;
import biz.garvoza.navi.NaviDto.DtoGeoCodeReq;
import biz.garvoza.navi.NaviDto.DtoGeoCodeRes;
import biz.garvoza.navi.NaviDto.DtoGetAroundCateReq;
import biz.garvoza.navi.NaviDto.DtoGetAutomataStringReq;
import biz.garvoza.navi.NaviDto.DtoGetAutomataStringRes;
import biz.garvoza.navi.NaviDto.DtoGetAutomataTypeRes;
import biz.garvoza.navi.NaviDto.DtoGetComplexImageReq;
import biz.garvoza.navi.NaviDto.DtoGetDrivingHabitsFull;
import biz.garvoza.navi.NaviDto.DtoGetDrivingHabitsFullRes;
import biz.garvoza.navi.NaviDto.DtoGetDrivingHabitsInfoRes;
import biz.garvoza.navi.NaviDto.DtoGetNextAddressNameFTSReq;
import biz.garvoza.navi.NaviDto.DtoGetNextAddressNameReq;
import biz.garvoza.navi.NaviDto.DtoGetNextAddressRoadnameFtsReq;
import biz.garvoza.navi.NaviDto.DtoGetNextAddressRoadnameReq;
import biz.garvoza.navi.NaviDto.DtoGetVersionRes;
import biz.garvoza.navi.NaviDto.DtoInitializeReq;
import biz.garvoza.navi.NaviDto.DtoInitializeRes;
import biz.garvoza.navi.NaviDto.DtoInputAutomataReq;
import biz.garvoza.navi.NaviDto.DtoInputAutomataRes;
import biz.garvoza.navi.NaviDto.DtoInputLocationReq;
import biz.garvoza.navi.NaviDto.DtoInputNmeaReq;
import biz.garvoza.navi.NaviDto.DtoInputSensorReq;
import biz.garvoza.navi.NaviDto.DtoIsPlayingReq;
import biz.garvoza.navi.NaviDto.DtoIsTimeLockReq;
import biz.garvoza.navi.NaviDto.DtoPausePlayingReq;
import biz.garvoza.navi.NaviDto.DtoPoiDistInfo;
import biz.garvoza.navi.NaviDto.DtoPoiInfo;
import biz.garvoza.navi.NaviDto.DtoPreSetServiceUrlReq;
import biz.garvoza.navi.NaviDto.DtoPreSettingReq;
import biz.garvoza.navi.NaviDto.DtoResumePlayingReq;
import biz.garvoza.navi.NaviDto.DtoSearchAddressJibunAllReq;
import biz.garvoza.navi.NaviDto.DtoSearchAddressJibunFtsReq;
import biz.garvoza.navi.NaviDto.DtoSearchAddressJibunReq;
import biz.garvoza.navi.NaviDto.DtoSearchAddressJibunSanFtsReq;
import biz.garvoza.navi.NaviDto.DtoSearchAddressReq;
import biz.garvoza.navi.NaviDto.DtoSearchAddressRes;
import biz.garvoza.navi.NaviDto.DtoSearchAddressRoadnameFtsReq;
import biz.garvoza.navi.NaviDto.DtoSearchAddressRoadnameReq;
import biz.garvoza.navi.NaviDto.DtoSearchAroundReq;
import biz.garvoza.navi.NaviDto.DtoSearchNameReq;
import biz.garvoza.navi.NaviDto.DtoSearchReq;
import biz.garvoza.navi.NaviDto.DtoSearchRes;
import biz.garvoza.navi.NaviDto.DtoSetAutomataTypeReq;
import biz.garvoza.navi.NaviDto.DtoSetDistanceUnitReq;
import biz.garvoza.navi.NaviDto.DtoSetLanguageReq;
import biz.garvoza.navi.NaviDto.DtoSetPoiViewReq;
import biz.garvoza.navi.NaviDto.DtoSetSpeedUnitReq;
import biz.garvoza.navi.NaviDto.DtoSetVolumeReq;
import biz.garvoza.navi.NaviDto.DtoStopPlayingReq;
import biz.garvoza.navi.NaviDto.DtoUseGuideDBReq;
import biz.garvoza.navi.NaviDto.FuncType;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 네비게이션 컨트롤 함수가 정의된 Class<br/>
 * Mole Instance 를 생성하고 최초 데이터 구축 및 내부 데이터 업데이트를 실시한다.<br/>
 * 네비게이션 경로 안내 및 음성 출력과 같은 엔진 제어 함수를 포함한다.<br/>
 * 운전습관 정보의 저장 및 읽기, 거리/속도 단위 설정 함수가 포함된다.
 */

@SuppressWarnings("WeakerAccess")
public final class NaviInterface extends NativeInterface {

    /**
     * 자동 키 생성<br/>
     */
    public static String AuthoMakeBasicKey(String strSdkVersion, String strAppName, String strApiKey) {
        DtoAuthoMakeBasicKeyReq dtoReq = new DtoAuthoMakeBasicKeyReq(strSdkVersion, strAppName, strApiKey);
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            DtoAuthoMakeBasicKeyRes dtoRes = gson.fromJson(res, DtoAuthoMakeBasicKeyRes.class);
            // Null is returned both for no response and when bSuccess is false, so the two cases
            // cannot be told apart here.
            if (dtoRes.bSuccess) {
                return dtoRes.strKey;
            }
        }
        return null;
    }

    /**
     * 자동 인증키 생성
     */
    public static String AuthoMakeKey(String strAppName, String strKey) {
        DtoAuthoMakeKeyReq dtoReq = new DtoAuthoMakeKeyReq(strAppName, strKey);
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            DtoAuthoMakeKeyRes dtoRes = gson.fromJson(res, DtoAuthoMakeKeyRes.class);
            // As in AuthoMakeBasicKey, null covers both no response and a failed key build.
            if (dtoRes.bSuccess) {
                return dtoRes.strKey;

            }
        }
        return null;
    }

    /**
     * 자동 인증 확인(남은 기간(Day) 반환)<br/>
     * 응답이 없으면 -99 를 반환한다.
     */
    public static int CheckAuthoBasicKey(String strSdkVersion, String strAppName, String strApiKey) {
        DtoCheckAuthoBasicKeyReq dtoReq = new DtoCheckAuthoBasicKeyReq(strSdkVersion, strAppName, strApiKey);
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            DtoCheckAuthoBasicKeyRes dtoRes = gson.fromJson(res, DtoCheckAuthoBasicKeyRes.class);
            // The day count is passed through unchanged. -99 is the value used when native code
            // gives no response, so a real result of -99 would look like no response.
            return dtoRes.nDay;
        }
        return -99;
    }

    /**
     * 자동 인증키 확인
     */
    public static boolean CheckAuthoKey(String strAppName, String strKey) {
        DtoCheckAuthoKeyReq dtoReq = new DtoCheckAuthoKeyReq(strAppName, strKey);
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            DtoBasicRes dtoRes = gson.fromJson(res, DtoBasicRes.class);
            // False covers both a failed check and no response from native code.
            return dtoRes.bSuccess;
        }
        return false;
    }

    /**
     * 다운로드 받은 DB 의 무결성을 검증해준다.
     *
     * @param nDbIndex 검증할 DB 의 Index. 0~ Map, 1~ Search, 2~ Network, 3~ Etc
     * @param strDir   해당 DB 가 있는 디렉토리.
     * @return 무결성 검증 결과
     */
    public static boolean CheckPartDB(int nDbIndex, String strDir) {
        DtoCheckPartDBReq dtoReq = new DtoCheckPartDBReq(nDbIndex, strDir);
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            // nDbIndex follows the Javadoc range 0 to 3 and is sent unchecked. False means either
            // verification failed or there was no reply.
            DtoBasicRes dtoRes = gson.fromJson(res, DtoBasicRes.class);
            return dtoRes.bSuccess;
        }
        return false;
    }

    /**
     * 운전습관 정보의 원본 Data(JSONString)를 Class 형식으로 변환하여 반환한다.
     *
     * @param jsonData 운전습관 원본 데이터 (JSONString)
     */
    public static DtoGetDrivingHabitsFull ConvertDrivingHabitsDetail(String jsonData) {
        if (jsonData == null)
            return null;
        // This is a two-stage parse. The outer JSON is the DtoGetDrivingHabitsFullRes envelope,
        // and its strResult field is itself JSON text that is parsed again into
        // DtoGetDrivingHabitsFull. If strResult is absent, Gson receives a null string and the
        // method returns null.
        DtoGetDrivingHabitsFullRes dtoRes = new Gson().fromJson(jsonData, DtoGetDrivingHabitsFullRes.class);
        return new Gson().fromJson(dtoRes.strResult, DtoGetDrivingHabitsFull.class);
    }

    /**
     * 운전습관 정보의 원본 Data(JSONString)를 Class 형식으로 변환하여 반환한다.
     *
     * @param jsonData 운전습관 원본 데이터 (JSONString)
     */
    public static DtoGetDrivingHabitsFull ConvertDrivingHabitsDetailVol2(String jsonData) {
        if (jsonData == null)
            return null;
        // Unlike ConvertDrivingHabitsDetail, this expects the inner DtoGetDrivingHabitsFull JSON
        // directly, with no envelope. If the envelope is passed here, its fields do not match and
        // the result stays unfilled.
        return new Gson().fromJson(jsonData, DtoGetDrivingHabitsFull.class);
    }

    /**
     * 진행 중인 Automata 를 입력 없이 종료한다.
     */
    public static void FinishAutomataWithoutInput() {
        // DtoBasicReq carries only a FuncType value and its name, for calls that take no
        // arguments. The reply is discarded, so the caller gets no sign of whether the call took
        // effect.
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_FinishAutomataWithoutInput.getValue(),
                                             "FinishAutomataWithoutInput");
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * 좌표를 주소로 변환한다.
     *
     * @param lat 위도
     * @param lng 경도
     */
    public static String GeoCode(double lat, double lng) {
        DtoGeoCodeReq dtoReq = new DtoGeoCodeReq(lat, lng);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            DtoGeoCodeRes dtoRes = new Gson().fromJson(jsonRes, DtoGeoCodeRes.class);
            // Null means no response; a reply without strAddrName also yields null.
            return dtoRes.strAddrName;
        }
        return null;
    }

    /**
     * MAP에서 표출되어있는 카테고리 Id 를 반환한다.
     *
     * @return 월드/로컬 카테고리 정보가 배열로 반환된다. 흑백논리인 bLocal 변수 : Fales 는 월드카테고리 True 는 지역카테고리
     */
    public static ArrayList<DtoCateInfo> GetAroundCateID() {
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_GetAroundCateID.getValue(),
                                             "GetAroundCateID");
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            // The anonymous TypeToken subclass keeps the generic element type at runtime. Passing
            // ArrayList.class instead would make Gson fill the list with maps rather than
            // DtoCateInfo objects.
            Type type = new TypeToken<ArrayList<DtoCateInfo>>() {}.getType();
            return new Gson().fromJson(jsonRes, type);
        }
        // An empty list is returned only when native code gives no response. A reply of JSON null
        // still comes back from Gson as null, so callers cannot assume a non-null list.
        return new ArrayList<>();
    }

    /**
     * MAP에서 표출되어있는 지역 카테고리 Id 를 반환한다.
     *
     * @param isLocal 로컬카테고리를 가져오는 경우 True
     * @return 월드/로컬 카테고리 정보가 배열로 반환된다. 흑백논리인 bLocal 변수 : Fales 는 월드카테고리 True 는 지역카테고리
     */
    public static ArrayList<DtoCateInfo> GetAroundLocalCateID(Boolean isLocal) {
        DtoGetAroundCateReq dtoReq = new DtoGetAroundCateReq(isLocal);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            // Same element-type capture and fallback as GetAroundCateID; isLocal chooses local
            // rather than world categories.
            Type type = new TypeToken<ArrayList<DtoCateInfo>>() {}.getType();
            return new Gson().fromJson(jsonRes, type);
        }
        return new ArrayList<>();
    }

    /**
     * 현재 Automata 입력 문자열을 반환한다.
     *
     * @return 현재 Automata 문자열
     */
    public static String GetAutomataString(boolean ko) {
        DtoGetAutomataStringReq dtoReq = new DtoGetAutomataStringReq(ko);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            DtoGetAutomataStringRes dtoRes = new Gson().fromJson(jsonRes, DtoGetAutomataStringRes.class);
            return dtoRes.strAutomata;
        }
        return null;
    }

    /**
     * 현재 AutmataMode 를 반환한다.
     *
     * @return 현재 자동차/사용자 모드를 반환한다.
     */
    public static int GetAutomataType() {
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_GetAutomataType.getValue(),
                                             "GetAutomataType");
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            DtoGetAutomataTypeRes dtoValue = new Gson().fromJson(jsonRes, DtoGetAutomataTypeRes.class);
            return dtoValue.nAutomataType;
        }
        // With no response this returns 0, which SetAutomataType describes as pedestrian mode. A
        // missing reply therefore reads as pedestrian.
        return 0;
    }

    /**
     * Navi mode 에서 JunctionImage를 보여줄 때 사용<br/>
     * JunctionView의 type값(nJunctionView)<br/>
     * <br/>
     * 0, Default : JunctionView가 표출되지 않음.<br/>
     * 1, UpImage : 상행 JunctionView 표출됨.<br/>
     * 2, DownImage : 하행 JunctionView 표출됨.<br/>
     *
     * @param nJunctionView JunctionView의 type값
     * @param bDay          주야간 값
     * @return 복합이미지값
     */
    public static byte[] GetComplexImage(int nJunctionView, boolean bDay) {
        DtoGetComplexImageReq dtoReq = new DtoGetComplexImageReq(nJunctionView, bDay);
        // jsonRes holds the serialized request here, not a response. The byte-array form of the
        // native call returns the image bytes, which are passed through without any null check.
        String jsonRes = new Gson().toJson(dtoReq);
        return NativeNavi.nativeMglFunctionByteArray(jsonRes);
    }

    /**
     * 운전습관 정보를 반환한다.<br/>
     *
     * @return 운헌습관 정보가 반환된다.
     */
    public static DtoGetDrivingHabitsFullRes GetDrivingHabitsDetail() {
        DtoBasicReq dtoReq = new DtoBasicReq(
                FuncType.eFuncType_GetDrivingHabitsFull.getValue(),
                "GetDrivingHabitsFull");
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));

        if (jsonRes != null) {
            // The envelope is returned as parsed by Gson, so its strResult still holds JSON text
            // that has not been turned into DtoGetDrivingHabitsFull.
            return new Gson().fromJson(jsonRes, DtoGetDrivingHabitsFullRes.class);
        }
        return null;
    }

    /**
     * 운전습관 정보를 반환한다.
     *
     * @return 운헌습관 정보가 반환된다.
     */
    public static DtoGetDrivingHabitsInfoRes GetDrivingHabitsInfo() {
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_GetDrivingHabitsInfo.getValue(),
                                             "GetDrivingHabits");
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            DtoGetDrivingHabitsInfoRes dtoRes = new Gson().fromJson(
                    jsonRes, DtoGetDrivingHabitsInfoRes.class);
            return dtoRes;
        }
        return null;
    }

    /**
     * FindNextArea API를 이용해 다음 AddressName 리스트를 반환해준다.
     *
     * @param strAddrName ("", "한국") ("한국", "경기") ("한국 경기", "성남시 분당") 와 같은 다음 addressName을 얻고자 하는 주소명칭
     * @return 다음 AddressName 리스트
     */
    public static ArrayList<String> GetNextAddressName(String[] strAddrName) {
        DtoGetNextAddressNameReq dtoReq = new DtoGetNextAddressNameReq(strAddrName);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            // strAddrName is the chain of name parts shown in the Javadoc and is serialized as
            // given. The reply must be a JSON array of strings.
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            return new Gson().fromJson(jsonRes, type);
        }
        return new ArrayList<>();
    }

    /**
     * FindNextArea API를 이용해 다음 AddressName 리스트를 반환해준다.
     *
     * @param isFts       fts 사용 여부
     * @param strAddrName ("", "한국") ("한국", "경기") ("한국 경기", "성남시 분당") 와 같은 다음 addressName을 얻고자 하는 주소명칭
     * @return 다음 AddressName 리스트
     */
    public static ArrayList<String> GetNextAddressNameFts(String[] strAddrName, Boolean isFts) {
        DtoGetNextAddressNameFTSReq dtoReq = new DtoGetNextAddressNameFTSReq(strAddrName, isFts);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            return new Gson().fromJson(jsonRes, type);
        }
        return new ArrayList<>();
    }

    /**
     * FindNextAreaRoadname API를 이용해 다음 도로 주소 목록을 얻어온다.
     *
     * @param strAddrName1    검색할 도로 주소 cocode 첫번째 튜플 (도, 시)
     * @param strAddrName2    검색할 도로 주소 cocode 두번째 튜플 (시, 구) (시, 동)
     * @return 다음 도로명 목록
     */
    public static ArrayList<String> GetNextAddressRoadname(String strAddrName1, String strAddrName2) {
        DtoGetNextAddressRoadnameReq dtoReq = new DtoGetNextAddressRoadnameReq(strAddrName1, strAddrName2);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            return new Gson().fromJson(jsonRes, type);
        }
        return new ArrayList<>();
    }

    /**
     * FindNextAreaRoadname API를 이용해 다음 도로 주소 목록을 얻어온다.
     *
     * @param strAddrName1    검색할 도로 주소 cocode 첫번째 튜플 (도, 시)
     * @param strAddrName2    검색할 도로 주소 cocode 두번째 튜플 (시, 구) (시, 동)
     * @param bFTS            fts 검색 여부
     * @return 다음 도로명 목록
     */
    public static ArrayList<String> GetNextAddressRoadnameFts(String strAddrName1, String strAddrName2, Boolean bFTS) {
        DtoGetNextAddressRoadnameFtsReq dtoReq = new DtoGetNextAddressRoadnameFtsReq(strAddrName1, strAddrName2, bFTS);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            return new Gson().fromJson(jsonRes, type);
        }
        return new ArrayList<>();
    }

    /**
     * Map, Search, Network, Etc DB의 버전정보를 얻어온다.
     *
     * @return DB 정보
     */
    public static DtoGetVersionRes GetVersion() {
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_GetVersion.getValue(),
                                             "GetVersion");
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            // The reply is read key by key with org.json rather than mapped by Gson, so every key
            // is optional. An absent key leaves that field as DtoGetVersionRes initialized it and
            // does not fail the call.
            DtoGetVersionRes dtoRes = new DtoGetVersionRes();
            // Any JSONException in this block drops the whole result and returns null. Examples
            // are a key that is present but holds the wrong type, or a list row that is not an
            // object. A partly filled DtoGetVersionRes is never returned.
            try {
                JSONObject obj = new JSONObject(jsonRes);

                if (obj.has("nMapDate")) {
                    dtoRes.nMapDate = obj.getInt("nMapDate");
                }
                if (obj.has("nSearchDate")) {
                    dtoRes.nSearchDate = obj.getInt("nSearchDate");
                }
                if (obj.has("nNetworkDate")) {
                    dtoRes.nNetworkDate = obj.getInt("nNetworkDate");
                }
                if (obj.has("listMap")) {
                    JSONArray jListMap = obj.getJSONArray("listMap");
                    // An empty listMap array leaves dtoRes.listMap as initialized rather than
                    // setting a zero-length array. Callers therefore see the same value for an
                    // empty list as for a missing key.
                    if (jListMap != null && jListMap.length() > 0) {
                        // The array is sized to the JSON length and every slot gets a new
                        // DBVersion. No element is null, even when a row has none of the expected
                        // keys.
                        dtoRes.listMap = new DtoGetVersionRes.DBVersion[jListMap.length()];
                        for (int i = 0; i < jListMap.length(); i++) {
                            // Map
                            JSONObject row = jListMap.getJSONObject(i);
                            dtoRes.listMap[i] = new DtoGetVersionRes.DBVersion();

                            if (row.has("strName")) {
                                dtoRes.listMap[i].strName = row.getString("strName");
                            }
                            if (row.has("nCurDate")) {
                                dtoRes.listMap[i].nCurDate = row.getInt("nCurDate");
                            }
                            if (row.has("nUpdateDate")) {
                                dtoRes.listMap[i].nUpdateDate = row.getInt("nUpdateDate");
                            }
                            if (row.has("fVersion")) {
                                // fVersion is read as a double, while nCurDate, nUpdateDate and
                                // nUpdateStatus are read as ints.
                                dtoRes.listMap[i].fVersion = row.getDouble("fVersion");
                            }
                            if (row.has("bUpdate")) {
                                dtoRes.listMap[i].bUpdate = row.getBoolean("bUpdate");
                            }
                            if (row.has("nUpdateStatus")) {
                                dtoRes.listMap[i].nUpdateStatus = row.getInt("nUpdateStatus");
                            }
                        }
                    }
                }
                // listSearch follows the same rules as listMap. A key name that differs from the
                // native output is skipped without any error, so names must stay in step on both
                // sides.
                if (obj.has("listSearch")) {
                    JSONArray jListSearch = obj.getJSONArray("listSearch");
                    if (jListSearch != null && jListSearch.length() > 0) {
                        // Search
                        dtoRes.listSearch = new DtoGetVersionRes.DBVersion[jListSearch.length()];
                        for (int i = 0; i < jListSearch.length(); i++) {
                            JSONObject row = jListSearch.getJSONObject(i);
                            dtoRes.listSearch[i] = new DtoGetVersionRes.DBVersion();
                            if (row.has("strName")) {
                                dtoRes.listSearch[i].strName = row.getString("strName");
                            }
                            if (row.has("nCurDate")) {
                                dtoRes.listSearch[i].nCurDate = row.getInt("nCurDate");
                            }
                            if (row.has("nUpdateDate")) {
                                dtoRes.listSearch[i].nUpdateDate = row.getInt("nUpdateDate");
                            }
                            if (row.has("fVersion")) {
                                dtoRes.listSearch[i].fVersion = row.getDouble("fVersion");
                            }
                            if (row.has("bUpdate")) {
                                dtoRes.listSearch[i].bUpdate = row.getBoolean("bUpdate");
                            }
                            if (row.has("nUpdateStatus")) {
                                dtoRes.listSearch[i].nUpdateStatus = row.getInt("nUpdateStatus");
                            }
                        }
                    }
                }

                // listNetwork follows the same rules as listMap: optional keys, no field set for
                // an empty array, and a new DBVersion per row.
                if (obj.has("listNetwork")) {
                    JSONArray jListNetwork = obj.getJSONArray("listNetwork");
                    if (jListNetwork != null && jListNetwork.length() > 0) {
                        // Network
                        dtoRes.listNetwork = new DtoGetVersionRes.DBVersion[jListNetwork.length()];
                        for (int i = 0; i < jListNetwork.length(); i++) {
                            JSONObject row = jListNetwork.getJSONObject(i);
                            dtoRes.listNetwork[i] = new DtoGetVersionRes.DBVersion();
                            if (row.has("strName")) {
                                dtoRes.listNetwork[i].strName = row.getString("strName");
                            }
                            if (row.has("nCurDate")) {
                                dtoRes.listNetwork[i].nCurDate = row.getInt("nCurDate");
                            }
                            if (row.has("nUpdateDate")) {
                                dtoRes.listNetwork[i].nUpdateDate = row.getInt("nUpdateDate");
                            }
                            if (row.has("fVersion")) {
                                dtoRes.listNetwork[i].fVersion = row.getDouble("fVersion");
                            }
                            if (row.has("bUpdate")) {
                                dtoRes.listNetwork[i].bUpdate = row.getBoolean("bUpdate");
                            }
                            if (row.has("nUpdateStatus")) {
                                dtoRes.listNetwork[i].nUpdateStatus = row.getInt("nUpdateStatus");
                            }
                        }
                    }
                }

                // listEtc follows the same rules as listMap: optional keys, no field set for an
                // empty array, and a new DBVersion per row.
                if (obj.has("listEtc")) {
                    JSONArray jListEtc = obj.getJSONArray("listEtc");
                    if (jListEtc != null && jListEtc.length() > 0) {
                        // Etc
                        dtoRes.listEtc = new DtoGetVersionRes.DBVersion[jListEtc.length()];
                        for (int i = 0; i < jListEtc.length(); i++) {
                            JSONObject row = jListEtc.getJSONObject(i);
                            dtoRes.listEtc[i] = new DtoGetVersionRes.DBVersion();
                            if (row.has("strName")) {
                                dtoRes.listEtc[i].strName = row.getString("strName");
                            }
                            if (row.has("nCurDate")) {
                                dtoRes.listEtc[i].nCurDate = row.getInt("nCurDate");
                            }
                            if (row.has("nUpdateDate")) {
                                dtoRes.listEtc[i].nUpdateDate = row.getInt("nUpdateDate");
                            }
                            if (row.has("fVersion")) {
                                dtoRes.listEtc[i].fVersion = row.getDouble("fVersion");
                            }
                            if (row.has("bUpdate")) {
                                dtoRes.listEtc[i].bUpdate = row.getBoolean("bUpdate");
                            }
                            if (row.has("nUpdateStatus")) {
                                dtoRes.listEtc[i].nUpdateStatus = row.getInt("nUpdateStatus");
                            }
                        }
                    }
                }
                if (obj.has("appVersion")) {
                    // AppVersion
                    JSONArray jAppVersion = obj.getJSONArray("appVersion");
                    if (jAppVersion != null && jAppVersion.length() > 0) {
                        // Only the first element of appVersion is read and any further elements
                        // are ignored. An empty array leaves appVersion unset.
                        JSONObject row = jAppVersion.getJSONObject(0);
                        dtoRes.appVersion = new DtoGetVersionRes.AppVersion();
                        if (row.has("strVersionName")) {
                            dtoRes.appVersion.strVersionName = row.getString("strVersionName");
                        }
                        if (row.has("nBuildNumber")) {
                            dtoRes.appVersion.nBuildNumber = row.getInt("nBuildNumber");
                        }
                        if (row.has("bUpdate")) {
                            dtoRes.appVersion.bUpdate = row.getBoolean("bUpdate");
                        }
                        if (row.has("nUpdateStatus")) {
                            dtoRes.appVersion.nUpdateStatus = row.getInt("nUpdateStatus");
                        }
                        if (row.has("strAppFullPath")) {
                            dtoRes.appVersion.strAppFullPath = row.getString("strAppFullPath");
                        }
                    }
                }
            } catch (JSONException e) {
                // Null is returned here, the same value as for no response, so a caller cannot
                // tell a malformed reply from a missing one.
                e.printStackTrace();
                return null;
            }
            return dtoRes;
        }
        return null;
    }

    /**
     * 네비게이션 인스턴스 생성(Mole Instance 를 생성하고 최초 데이터 구축 및 내부 데이터 업데이트를 실시한다.)
     *
     * @param nMapDbIndex     지도DB Index
     * @param nSearchDbIndex  검색지도 Index
     * @param nNetworkDbIndex Network DB Index
     * @param nEtcDbIndex     Etc DB Index
     * @param nAppIndex       인증과 관련된 App Idx
     * @param strAppName      인증과 관련된 App Name
     * @param userId          userId
     * @param strDeviceId     폰 고유 값
     * @param bUseGps         GPS 사용 여부
     * @param bUseSensor      방향 센서 사용 여부
     * @param LanguageCode    언어 코드
     * @param strServiceDir   서비스 메인 폴더
     * @param strServiceUrl   Service를 위한 Main URL
     * @param strCacheDir     캐시 파일을 저장할 폴더
     * @return 설정 성공 시 0 반환. 에러 발생 시 에러코드 반환. 응답이 없으면 -99 반환.
     */
    public static int Initialize(int nMapDbIndex, int nSearchDbIndex, int nNetworkDbIndex, int nEtcDbIndex,
                                 int nAppIndex, String strAppName, String userId, String strDeviceId,
                                 boolean bUseGps, boolean bUseSensor, int LanguageCode,
                                 String strServiceDir, String strServiceUrl, String strCacheDir) {
        DtoInitializeReq dtoReq = new DtoInitializeReq(nMapDbIndex, nSearchDbIndex, nNetworkDbIndex, nEtcDbIndex,
                                                       nAppIndex, strAppName, userId, strDeviceId, bUseGps,
                                                       bUseSensor, LanguageCode, strServiceDir,
                                                       strServiceUrl, strCacheDir);
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            DtoInitializeRes dtoRes = gson.fromJson(res, DtoInitializeRes.class);
            // 0 means success and any other nErrCode is an error reported by native code. -99
            // marks no response, as the Javadoc states.
            return dtoRes.nErrCode;
        }
        return -99;
    }

    /**
     * 현재위치와 차량의 바라보는방향을 기준으로 차량 주행을 할 수 있다.(Sensor Mode 일 경우)
     *
     * @param lat      현재 위치 x
     * @param lng      현재 위치 y
     * @param fHeading Noth(=0)을 기준으로 한 시계방향의 각도(Degree about true north)
     * @return GuideAction 코드
     */
    public static int InputAutomata(int lat, int lng, int fHeading) {
        // lat, lng and fHeading are ints here, unlike the doubles used by GeoCode and
        // SearchAround.
        DtoInputAutomataReq dtoReq = new DtoInputAutomataReq(lat, lng, fHeading);
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            DtoInputAutomataRes dtoRes = gson.fromJson(res, DtoInputAutomataRes.class);
            // 0 is returned when there is no response, so a GuideAction code of 0 and a missing
            // reply look the same to the caller.
            return dtoRes.nActionCodes;
        }
        return 0;
    }

    /**
     * 현재 위치 정보를 전송한다. (Roadmatching)
     */
    public static void InputLocation(String provider, boolean isOnlyGpsValid, boolean isGpsPositionValid, boolean isGpsOrientationValid, long Time, double x, double y, double extraDouble, float speed, float fHeading, float fAccuracy, int gpsStatus) {
        // Any reply is discarded. Several neighbouring parameters share a type (three booleans,
        // then floats), so a swapped argument still compiles; order must match
        // DtoInputLocationReq.
        DtoInputLocationReq dtoReq = new DtoInputLocationReq(provider, isOnlyGpsValid, isGpsPositionValid, isGpsOrientationValid, Time, x, y, extraDouble, speed, fHeading, fAccuracy, gpsStatus);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * GPS NMEA Sentence의 실시간 전송
     */
    public static void InputNmea(String strNmea) {
        DtoInputNmeaReq dtoReq = new DtoInputNmeaReq(strNmea);
        // The sentence is sent as given and any reply is ignored.
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * 실시간 방향센서값 전송.(현재 자북 방향을 기준으로 전달)
     */
    public static void InputSensor(float heading) {
        DtoInputSensorReq dtoReq = new DtoInputSensorReq(heading);
        // The heading is forwarded unchanged; the Javadoc says it is relative to magnetic north.
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * Automata 가 한글 입력 모드인지 확인한다.
     */
    public static boolean IsAutomataKoreanMode() {
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_IsAutomataKoreanMode.getValue(),
                                             "IsAutomataKoreanMode");
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            DtoBasicRes dtoRes = gson.fromJson(res, DtoBasicRes.class);
            // The answer travels in the generic bSuccess field of DtoBasicRes. False is also
            // returned when there is no response.
            return dtoRes.bSuccess;
        }
        return false;
    }

    /**
     * 네비게이션 인스턴스 생성 여부를 확인함(true면 생성 됨)
     */
    public static boolean IsInitialize() {
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_IsInitialize.getValue(),
                                             "IsInitialize");
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            DtoBasicRes dtoRes = gson.fromJson(res, DtoBasicRes.class);
            // False is returned both when no instance exists and when native code does not answer.
            return dtoRes.bSuccess;
        }
        return false;
    }

    /**
     * Tts 플레이 상태
     */
    public static boolean IsPlaying(int playId) {
        DtoIsPlayingReq dtoReq = new DtoIsPlayingReq(playId);
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            DtoBasicRes dtoRes = gson.fromJson(res, DtoBasicRes.class);
            // False covers both a stopped playId and no response.
            return dtoRes.bSuccess;
        }
        return false;
    }

    /**
     * TimeLock 제어를 위한 함수
     *
     * @param nHour    시
     * @param nMinute  분
     * @param nSeconds 초
     */
    public static boolean IsTimeLock(int nHour, int nMinute, int nSeconds) {
        DtoIsTimeLockReq dtoReq = new DtoIsTimeLockReq(nHour, nMinute, nSeconds);
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            DtoBasicRes dtoRes = gson.fromJson(res, DtoBasicRes.class);
            // The result is read from bSuccess, and false is also the no-response value.
            return dtoRes.bSuccess;
        }
        return false;
    }

    /**
     * Tts 일시 정지
     */
    public static void PausePlaying(int playId) {
        DtoPausePlayingReq dtoReq = new DtoPausePlayingReq(playId);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * ServiceURL 설정
     */
    public static boolean PreSetServiceUrl(String strUrl) {
        DtoPreSetServiceUrlReq dtoReq = new DtoPreSetServiceUrlReq(strUrl);
        Gson gson = new Gson();
        String res = NativeNavi.nativeMglFunction(gson.toJson(dtoReq));
        if (res != null) {
            // False covers both a rejected URL and no response.
            return gson.fromJson(res, DtoBasicRes.class).bSuccess;
        }
        return false;
    }

    /**
     * 사전 설정 값을 전달한다.
     *
     * @param nSettingIdx   설정 인덱스
     * @param strSettingVal 설정 값
     */
    public static void PreSetting(int nSettingIdx, String strSettingVal) {
        DtoPreSettingReq dtoReq = new DtoPreSettingReq(nSettingIdx, strSettingVal);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * 네비게이션의 데이터를 제거한다.
     */
    public static void Release() {
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_Release.getValue(),
                                             "Release");
        // The reply is ignored. Calls that need an instance must come after Initialize and before
        // this.
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * 운전습관 정보를 초기화한다.
     */
    public static void ResetDrivingHabits() {
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_ResetDrivingHabits.getValue(),
                                             "ResetDrivingHabits");
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * 저장되어 있는 InfoData 초기화
     */
    public static void ResetInfoData() {
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_ResetInfoData.getValue(),
                                             "ResetInfoData");
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * Tts 재생
     */
    public static void ResumePlaying(int playId) {
        DtoResumePlayingReq dtoReq = new DtoResumePlayingReq(playId);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * 키워드로 검색한다.
     *
     * @param strKeyword 검색할 Keyword
     * @param bMapCentre 지도 중심 기준 검색 여부
     * @return json 형태의 검색 결과를 return
     */
    public static String Search(String strKeyword, Boolean bMapCentre) {
        DtoSearchReq dtoReq = new DtoSearchReq(strKeyword, bMapCentre);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {

            DtoSearchRes dtoRes = new Gson().fromJson(jsonRes, DtoSearchRes.class);
            // strResult is returned as raw JSON text; null means no response.
            return dtoRes.strResult;
        }
        return null;
    }

    /**
     * 주소검색 (JIBUN, ROADNAME) 결과를 json String 으로 반환해준다.<br/>
     *
     * @return json 형태의 검색 결과를 return
     */
    public static String SearchAddress(String strKeyword) {
        DtoSearchAddressReq dtoReq = new DtoSearchAddressReq(strKeyword);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            DtoSearchAddressRes dtoRes = new Gson().fromJson(jsonRes, DtoSearchAddressRes.class);
            // strResult is returned as raw JSON text; null means no response.
            return dtoRes.strResult;
        }
        return null;
    }

    /**
     * SearchAddressJibun 정밀 검색 API<br/>
     *
     * @param strDong       동
     * @param strLi         리
     * @param strSan        산 검색 추가
     * @param nPage         page : 조회할 페이지 번호(from 1)
     * @param nCount        count : 한 페이지에 보여줄 결과의 갯수
     * @param bIgnoreLength 길이 제한 무시 여부
     */
    public static ArrayList<DtoPoiInfo> SearchAddressJibun(String strDong, String strLi, String strSan, int nPage, int nCount, boolean bIgnoreLength) {
        DtoSearchAddressJibunReq dtoReq = new DtoSearchAddressJibunReq(strDong, strLi, strSan, nPage, nCount, bIgnoreLength);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            // Every jibun and roadname search below parses the reply as an array of DtoPoiInfo.
            // Each returns an empty list only for no response and passes nPage and nCount through
            // unchecked.
            Type typeJibun = new TypeToken<ArrayList<DtoPoiInfo>>() {}.getType();
            return new Gson().fromJson(jsonRes, typeJibun);
        }
        return new ArrayList<>();
    }

    /**
     * 정밀검색API 동 목록 조회<br/>
     *
     * @param strSido             검색할 City
     * @param strSigungu          검색할 시군구
     * @param strDong             검색할 동
     * @param nPage               page : 조회할 페이지 번호(from 1)
     * @param nCount              count : 한 페이지에 보여줄 결과의 갯수
     */
    public static ArrayList<DtoPoiInfo> SearchAddressJibunAll(String strSido, String strSigungu, String strDong, int nPage, int nCount) {
        DtoSearchAddressJibunAllReq dtoReq = new DtoSearchAddressJibunAllReq(strSido, strSigungu, strDong, nPage, nCount);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            Type typeJibun = new TypeToken<ArrayList<DtoPoiInfo>>() {}.getType();
            return new Gson().fromJson(jsonRes, typeJibun);
        }
        return new ArrayList<>();
    }

    /**
     * SearchAddressJibun FTS 검색 API<br/>
     *
     * @param strDong       동
     * @param strLi         리
     * @param strSan        산 검색 추가
     * @param nPage         page : 조회할 페이지 번호(from 1)
     * @param nCount        count : 한 페이지에 보여줄 결과의 갯수
     * @param bIgnoreLength 길이 제한 무시 여부
     */
    public static ArrayList<DtoPoiInfo> SearchAddressJibunFts(String strDong, String strLi, String strSan, int nPage, int nCount, boolean bIgnoreLength) {
        DtoSearchAddressJibunFtsReq dtoReq = new DtoSearchAddressJibunFtsReq(strDong, strLi, strSan, nPage, nCount, bIgnoreLength);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            Type typeJibun = new TypeToken<ArrayList<DtoPoiInfo>>() {}.getType();
            return new Gson().fromJson(jsonRes, typeJibun);
        }
        return new ArrayList<>();
    }

    /**
     * SearchAddressJibun 산 FTS 검색 API
     *
     * @param strDong       동
     * @param strLi         리
     * @param strSan        strSan : 산 검색 추가
     * @param nPage         page : 조회할 페이지 번호(from 1)
     * @param nCount        count : 한 페이지에 보여줄 결과의 갯수
     * @param bRoadname     도로명 검색 여부
     * @param bIgnoreLength 길이 제한 무시 여부
     */
    public static ArrayList<DtoPoiInfo> SearchAddressJibunSanFts(String strDong, String strLi, String strSan, int nPage, int nCount, boolean bRoadname, boolean bIgnoreLength) {
        DtoSearchAddressJibunSanFtsReq dtoReq = new DtoSearchAddressJibunSanFtsReq(strDong, strLi, strSan, nPage, nCount, bRoadname, bIgnoreLength);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            Type typeJibun = new TypeToken<ArrayList<DtoPoiInfo>>() {}.getType();
            return new Gson().fromJson(jsonRes, typeJibun);
        }
        return new ArrayList<>();
    }

    /**
     * SearchAddressRoadname 도로주소명칭 조회 (.road)<br/>
     *
     * @param strCity    검색할 City
     * @param strGu      검색할 구
     * @param strRoad    검색할 도로명
     * @param nBuilt     검색할 건물번호
     * @param nBuiltSe   건물번호(주소) 구분
     * @param nPage      조회할 페이지 번호
     * @param nCount     한 페이지에 보여줄 결과의 갯수
     * @return 검색 결과 목록
     */
    public static ArrayList<DtoPoiInfo> SearchAddressRoadname(String strCity, String strGu, String strRoad, int nBuilt, int nBuiltSe, int nPage, int nCount) {
        DtoSearchAddressRoadnameReq dtoReq = new DtoSearchAddressRoadnameReq(strCity, strGu, strRoad, nBuilt, nBuiltSe, nPage, nCount);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            Type typeJibun = new TypeToken<ArrayList<DtoPoiInfo>>() {}.getType();
            return new Gson().fromJson(jsonRes, typeJibun);
        }
        return new ArrayList<>();
    }

    /**
     * SearchAddressRoadname 도로주소명칭 조회 (.road) FTS 검색 API<br/>
     *
     * @param strCity    검색할 City
     * @param strGu      검색할 구
     * @param strRoad    검색할 도로명
     * @param nBuilt     검색할 건물번호
     * @param nBuiltSe   건물번호(주소) 구분
     * @param nPage      조회할 페이지 번호
     * @param nCount     한 페이지에 보여줄 결과의 갯수
     * @param bBuilding  건물 검색 여부
     */
    public static ArrayList<DtoPoiInfo> SearchAddressRoadnameFts(String strCity, String strGu, String strRoad, int nBuilt, int nBuiltSe, int nPage, int nCount, boolean bBuilding) {
        DtoSearchAddressRoadnameFtsReq dtoReq = new DtoSearchAddressRoadnameFtsReq(strCity, strGu, strRoad, nBuilt, nBuiltSe, nPage, nCount, bBuilding);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            Type typeJibun = new TypeToken<ArrayList<DtoPoiInfo>>() {}.getType();
            return new Gson().fromJson(jsonRes, typeJibun);
        }
        return new ArrayList<>();
    }

    /**
     * 좌표 주변의 카테고리 장소를 검색한다.
     *
     * @param nCateId 검색할 카테고리 Id
     * @param lat     위도
     * @param lng     경도
     * @param nRadius 검색 반경 (m)
     * @param nPage   페이지 번호
     * @param nSize   페이지 내 개수
     */
    public static ArrayList<DtoPoiDistInfo> SearchAround(int nCateId, double lat, double lng, int nRadius, int nPage, int nSize) {
        DtoSearchAroundReq dtoReq = new DtoSearchAroundReq(nCateId, lat, lng, nRadius, nPage, nSize);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            // The reply is parsed as DtoPoiDistInfo, not DtoPoiInfo, so its shape differs from the
            // other search methods.
            Type type = new TypeToken<ArrayList<DtoPoiDistInfo>>() {}.getType();
            return new Gson().fromJson(jsonRes, type);
        }
        return new ArrayList<>();
    }

    /**
     * NonArea Search API 사용
     */
    public static ArrayList<DtoPoiInfo> SearchName(String strName, int nDistance, int nSearchType) {
        DtoSearchNameReq dtoReq = new DtoSearchNameReq(strName, nDistance, nSearchType);
        String jsonRes = NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
        if (jsonRes != null) {
            Type type = new TypeToken<ArrayList<DtoPoiInfo>>() {}.getType();
            return new Gson().fromJson(jsonRes, type);
        }
        return new ArrayList<>();
    }

    /**
     * Both suppressions only silence inspections about the empty body. Every argument is ignored
     * and no native call is made.
     */
    @SuppressWarnings({"EmptyMethod", "RedundantSuppression"})
    public static void SetWpsWGS84(double lng, double lat, double fHeading, double accuracy) {
        // 아무 동작도 하지 않는다.
    }

    /**
     * 자동/사용자 타입 설정
     *
     * @param nAutomataType 자동차/사용자 타입 <br/>
     *                      0: PEDESTRIAN(보행자 모드) 1: CAR(자동차 모드) ->DtoConfiguration.enum_AutomataType
     */
    public static void SetAutomataType(int nAutomataType) {
        DtoSetAutomataTypeReq dtoReq = new DtoSetAutomataTypeReq(nAutomataType);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * 거리단위 설정
     */
    public static void SetDistanceUnit(int nDistUnit) {
        DtoSetDistanceUnitReq dtoReq = new DtoSetDistanceUnitReq(nDistUnit);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * 언어 설정(SearchDB 에 대한 언어 값도 설정해 준다.) InitializeInstance 이후에 사용해야 한다.
     */
    public static void SetLanguage(int nLangType, String strLanguage, int nCountry) {
        // strLanguage must not be null, because equals is called on it. When the language is
        // anything other than "ko" and nCountry is 47, the requested nLangType is replaced by 0.
        // For example, ("en", 47) with nLangType 3 sends 0, while ("ko", 47) or ("en", 1) send
        // nLangType unchanged.
        if (!strLanguage.equals("ko") && nCountry == 47) {
            nLangType = 0;
        }

        // Only nLangType reaches native code; strLanguage and nCountry are used solely for the
        // override above.
        DtoSetLanguageReq dtoReq = new DtoSetLanguageReq(nLangType);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * 주변의 카테고리를 설정해준다.MAP에 표출되어 있는 카테고리를 설정한다.
     *
     * @param bAdd            카테고리 추가 시 True, 카테고리 삭제 시 False
     * @param pnCate          카테고리 배열
     * @param pnCategoryCount 카테고리 배열 길이길이
     */
    public static void SetPoiView(boolean bAdd, int[] pnCate, int[] pnCategoryCount) {
        // pnCategoryCount is an array, not a single int. Both arrays go into the request exactly
        // as given.
        DtoSetPoiViewReq dtoReq = new DtoSetPoiViewReq(bAdd, pnCate, pnCategoryCount);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * 속도단위 설정
     */
    public static void SetSpeedUnit(int nSpeedUnit) {
        DtoSetSpeedUnitReq dtoReq = new DtoSetSpeedUnitReq(nSpeedUnit);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * Navi 보이스 명령 볼륨 설정<br/>
     *
     * @param nVolume 볼륨 값
     */
    public static void SetVolume(int nVolume) {
        DtoSetVolumeReq dtoReq = new DtoSetVolumeReq(nVolume);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * Tts 재생 멈춤<Br/>
     */
    public static void StopPlaying(int nPlayId) {
        DtoStopPlayingReq dtoReq = new DtoStopPlayingReq(nPlayId);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * AutomataMode 를 전환한다.
     */
    public static void ToggleAutomataMode() {
        DtoBasicReq dtoReq = new DtoBasicReq(FuncType.eFuncType_ToggleAutomataMode.getValue(),
                                             "ToggleAutomataMode");
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }

    /**
     * Guide DB 사용 유무 설정
     */
    public static void UseGuideDB(boolean bUsed) {
        DtoUseGuideDBReq dtoReq = new DtoUseGuideDBReq(bUsed);
        NativeNavi.nativeMglFunction(new Gson().toJson(dtoReq));
    }
}
