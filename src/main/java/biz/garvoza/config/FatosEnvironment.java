package biz.garvoza.config;

import android.content.Context;
import android.content.res.AssetManager;

import biz.garvoza.navi.NativeNavi;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 환경설정 클래스
 */
public class FatosEnvironment {
	
	private static FatosEnvironment sharedInstance = null;
	
	public Context mContext = null;
	
	/**
	 * initWithEnvironment must run before any getter or setter. Until then settings is null, and
	 * every accessor throws NullPointerException, which is not caught.
	 */
	public static FatosEnvironment sharedObject() {
		if(sharedInstance == null){
			sharedInstance = new FatosEnvironment();
		}
		
		return sharedInstance;
	}
	
	private FatosEnvironment(){
		
	}
	
	/**
	 * @brief 아래의 내용은 json 파일로 관리함.
	 */
	private JSONObject settings = null;
	
	/**
	 * @brief JSONObject 입력 함수. 
	 * @param key : JSONObject 에 입력될 Key
	 * @param value : JSONObject 에 입력될 value
	 * @return JSONObject 입력 함수가 성공했는지 여부. 
	 */
	private boolean putInt(String key, int value) {
		// Returns false only on JSONException. The change stays in memory; none of the setters
		// persist it, so saveEnvironment must be called to store it and pass it to native code.
		boolean result = false;
		try {
			settings.put(key, value);
			result = true;
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}		
		return result;
	}
	
	private boolean putBoolean(String key, boolean value) {
		boolean result = false;
		try {
			settings.put(key, value);
			result = true;
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}		
		return result;
	}
	
	/**
	 * A missing key or a non-int value logs the trace and returns 0, so 0 also means "unset".
	 */
	private int getInt(String key){
		int result = 0;
		try {
			result = settings.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @brief 차량 아이콘 데이터 
	 */
	public int getCarType() {
		return getInt("cartype");
	}
	
	/**
	 * @brief 차량 아이콘 설정 
	 * @param carType:차량 아이콘
	 */
	public void setCarType(int carType) {
		putInt("cartype",carType);
	}

	/**
	 * @brief 자동카메라 설정 상태
	 */
	public boolean getAutoCurrentPos(){
		// A missing key gives true here, whereas getBoolean gives false.
		return getBooleanOrDefault("auto_current_pos", true);
	}
	
	/**
	 * @brief 자동카메라 설정
	 * @param bAutoCurrentPos:자동 카메라 모드
	 */
	public void setAutoCurrentPos(boolean bAutoCurrentPos){
		putBoolean("auto_current_pos", bAutoCurrentPos);	
	}		
	
	/**
	 * @brief GPS 포인트 표시 여부 가져오기 
	 */
	public boolean getDrawGpsPoint(){
		return getBoolean("draw_gps_point");
	}
	
	/**
	 * @brief GPS 포인트 표시 여부 설정 
	 * @param bDrawGpsPoint : GPS 포인트 표시 여부
	 */
	public void setDrawGpsPoint(boolean bDrawGpsPoint){
		putBoolean("draw_gps_point", bDrawGpsPoint);	
	}	
	
	/**
	 * @brief SDI 선 표시 여부 가져오기 
	 */
	public boolean getDrawSDILine(){
		return getBooleanOrDefault("draw_sdi_line", true);
	}

	/**
	 * @brief SDI 선 표시 여부 설정
	 * @param drawSDILine : SDI 선 표시 여부
	 */
	public void setDrawSDILine(boolean drawSDILine){
		putBoolean("draw_sdi_line", drawSDILine);
	}
	
	/**
	 * @brief 3D 데이터 가져오기
	 */
	public boolean getDem(){
		return getBoolean("dem");
	}
	
	/**
	 * @brief 3D 데이터 설정
	 * @param dem : 3D 모드 
	 */
	public void setDem(boolean dem){
		putBoolean("dem", dem);
	}
	
	/**
	 * @brief 차량 버튼 선택 데이터 가져오기(커스토마이징)
	 */
	public int getCarvata(){
		return getInt("carvata");
	}
	
	/**
	 * @brief 차량 버튼 선택 데이터 설정(커스토마이징)
	 * @param carvata : 차량 버튼 데이터 등록 
	 */
	public void setCarvata(int carvata){
		putInt("carvata",carvata);
	}
	
	/**
	 * @brief 고속 데이터 가져오기
	 */
	public int getFuel(){
		return getInt("fuel");
	}
	
	/**
	 * @brief 고속 데이터 설정(커스토마이징)
	 * @param highway : 고속 데이터 버튼 
	 */
	public void setFuel(int highway){
		putInt("fuel", highway);
	}

	/**
	 * @brief 하이패스 설정 데이터 가져오기
	 */
	public boolean getHipass(){
		return getBoolean("hipass");
	}

	/**
	 * @brief 하이패스 설정 데이터 설정
	 * @param hipass : 하이패스 사용 여부
	 */
	public void setHipass(boolean hipass){
		putBoolean("hipass", hipass);
	}
	
	/**
	 * @brief 언어 설정 데이터 가져오기
	 */
	public int getLanguage(){
		return getInt("language");
	}
	
	/**
	 * @brief 언어 설정 데이터 설정
	 * @param lang : 언어 데이터 
	 */
	public void setLanguage(int lang){
		putInt("language", lang);
	}
	
	/**
	 * @brief 음성 가이드 데이터 가져오기
	 */
	public int getGuidevoice(){
		return getInt("guidevoice");
	}
	
	/**
	 * @brief 음성 가이드 데이터 설정
	 * @param guide : 음성 가이드 설정
	 */
	public void setGuidevoice(int guide){
		putInt("guidevoice", guide);
	}
	
	/**
	 * @brief 지도 색상 설정 데이터 가져오기
	 */
	public int getMapColor(){
		return getInt("mapcolor");
	}
	
	/**
	 * @brief 지도 색상 설정 데이터 설정
	 * @param mapColor : 적용할 지도 색상 
	 */
	public void setMapColor(int mapColor){
		putInt("mapcolor",mapColor);
	}
	
	/**
	 * @brief 키보드 종류 설정 데이터 가져오기
	 */
	public int getKeyboardType(){
		int keyboardType  = 0;
		keyboardType = getInt("keyboard_type");
		return keyboardType;
	}
	
	/**
	 * @brief 키보드 종류 설정 데이터 설정
	 * @param keyboardType : 적용할 키보드 종류 
	 */
	public void setKeyboardType(int keyboardType){
		putInt("keyboard_type",keyboardType);
	}
	
	/**
	 * @brief 운전석 설정 데이터 가져오기
	 */
	public int getSeatPosition(){
		int seatPosition  = 0;
		seatPosition = getInt("seat_position");
		return seatPosition;
	}
	
	/**
	 * @brief 운전석 설정 데이터 설정
	 * @param seatPosition  : 적용할 운전석 설정 
	 */
	public void setSeatPosition(int seatPosition){
		putInt("seat_position",seatPosition);
	}
	
	/**
	 * @brief 모의 GPS 사용 여부 가져오기
	 */
	public boolean getSimulGps(){
		return getBoolean("simul_gps");
	}
	
	/**
	 * @brief 모의 GPS 사용 여부 설정
	 * @param simulGps 모의 GPS 사용 여부
	 */
	public void setSimulGps(boolean simulGps){
		putBoolean("simul_gps",simulGps);
	}
	
	/**
	 * @brief 경로선 색상 가져오기
	 */
	public int getPathLineColor(){
		return getInt("pathlinecolor");
	}
	
	/**
	 * @brief 경로선 색상 설정
	 * @param pathlinecolor : 경로선 색상 설정
	 */
	public void setPathLineColor(int pathlinecolor){
		putInt("pathlinecolor",pathlinecolor);
	}
	
	/**
	 * @brief 스마트 주행 모드 설정 데이터 가져오기
	 */
	public boolean getSmartDrivingMode(){
		return getBoolean("smart_driving_mode");
	}
	
	/**
	 * @brief 스마트 주행 모드 설정 데이터 설정
	 * @param smartDrivingMode : 현재 스마트 주행 설정 데이터 
	 */
	public void setSmartDrivingMode(boolean smartDrivingMode){
		putBoolean("smart_driving_mode",smartDrivingMode);
	}

	/**
	 * @brief 경로 탐색 방식(재탐색 or 근거리 탐색) 설정 데이터 가져오기
	 */
	public int getRediscover(){
		return getInt("rediscover");
	}
	
	/**
	 * @brief 경로 탐색 방식(재탐색 or 근거리 탐색) 설정 데이터 설정
	 * @param rediscover : 적용할 설정 데이터 
	 */
	public void setRediscover(int rediscover){
		putInt("rediscover",rediscover);
	}
	
	/**
	 * @brief 경유지 표시 설정 데이터 가져오기
	 */
	public int getWayPoint(){
		return getInt("way_point");
	}
	
	/**
	 * @brief 경유지 표시 설정 데이터 설정
	 * @param way : 적용할 경유지 설정
	 */
	public void setWayPoint(int way){
		putInt("way_point",way);
	}

	/**
	 * @brief 거리 기준 데이터 가져오기
	 */
	public int getDistance(){
		return getInt("distance");
	}
	
	/**
	 * @brief 거리 기준 데이터 설정
	 * @param distance : 적용할 거리 기준값
	 */
	public void setDistance(int distance){
		putInt("distance",distance);
	}
	
	/**
	 * @brief 이동 속도 기준 데이터 가져오기
	 */
	public int getSpeed(){
		return getInt("speed");
	}
	
	/**
	 * @brief 이동 속도 기준 데이터 설정
	 * @param speed : 적용할 이동 속도 기준값
	 */
	public void setSpeed(int speed){
		putInt("speed",speed);
	}
	
	/**
	 * @brief 네비게이션 옵션 목록 가져오기
	 */
	public ArrayList<Boolean> getNavigationOptions(){
		return getBooleanList("navigation_options");
	}
	
	/**
	 * @brief 네비게이션 옵션 목록 등록
	 * @param navigationOptions : 등록할 옵션 설정 
	 */
	public void setNavigationOptions(ArrayList<Boolean> navigationOptions)
	{
		putBooleanList("navigation_options", navigationOptions);
	}

	/**
	 * @brief 동작 상태 설정값 가져오기
	 */
	public ArrayList<Boolean> getOperationState(){
		return getBooleanList("operation_state");
	}
	
	/**
	 * @brief 동작 상태 설정값 설정
	 * @param operationState : 등록할 동작 상태 설정값
	 */
	public void setOperationState(ArrayList<Boolean> operationState)
	{
		putBooleanList("operation_state", operationState);
	}
	
	/**
	 * @brief 편의 상태 설정값 가져오기
	 */
	public ArrayList<Boolean> getFacility(){
		return getBooleanList("facility");
	}
	
	/**
	 * @brief 편의 상태 설정값 설정
	 * @param facility : 등록할 편의 상태 설정값 
	 */
	public void setFacility(ArrayList<Boolean> facility)
	{
		putBooleanList("facility", facility);
	}
	
	/**
	 * @brief 카메라 설정값 가져오기
	 */
	public ArrayList<Boolean> getCamera(){
		return getBooleanList("camera");
	}
	
	/**
	 * @brief 카메라 설정값 설정
	 * @param camera : 등록할 카메라 설정값 
	 */
	public void setCamera(ArrayList<Boolean> camera)
	{
		putBooleanList("camera", camera);
		
	}

	
	///////////common 데이터 제이슨 파일에서 읽어들임
	
	public void initWithEnvironment(Context context)
	{
		mContext = context;
		
		// A stored preference wins over the asset, and the asset is read only when the stored
		// string is empty. If the stored JSON fails to parse, settings is left unchanged and the
		// asset is not consulted.
		String path = PreferencesUtil.getPreferencesString(mContext, "environment_default");
		if(path != null && !path.isEmpty())
		{
			try {
				settings = new JSONObject(path);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			BufferedInputStream inputStream = null;
			try {
				AssetManager as = context.getResources().getAssets();
				inputStream = new BufferedInputStream(as.open("environment_default.json"));		
				ByteArrayOutputStream buf=new ByteArrayOutputStream();   
				       
				// Copies the asset byte by byte. buf.toString() decodes with the platform default
				// charset, which is UTF-8 on Android.
				int result =inputStream.read();   
				while(result != -1) {   
					byte b = (byte) result;   
					buf.write(b);   
					result = inputStream.read();   
				} 
				
				path = buf.toString();
				
				// The asset text is cached, so later calls take the preference branch instead of
				// reopening the asset.
				PreferencesUtil.setPreferencesString(mContext, "environment_default", path);
				settings = new JSONObject(path);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if(inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Runs on both branches. It rewrites the preference and pushes the JSON to native code, or
		// does nothing if settings is still null.
		saveEnvironment();
	}
	
	public void saveEnvironment()
	{
		if(settings == null)
			return;
		
		if(settings.equals(""))
			return;
		
		String path = settings.toString();
		// The preference is written before native code receives the same full JSON text, so both
		// hold identical settings after this call.
		PreferencesUtil.setPreferencesString(mContext, "environment_default", path);
		
		NativeNavi.SetEnvironment(path);
	}
	
	//json에서는 list 배열은 저장불가
	private boolean putBooleanList(String key,ArrayList<Boolean> arrayList) {
		// A null list throws NullPointerException, which is not caught. An empty list stores an
		// empty array, and elements keep their index order.
		boolean result = false;
		try {
			JSONArray jArr= new JSONArray();
			for(int i=0;i<arrayList.size();i++){
				jArr.put(i,arrayList.get(i));
			}
			settings.put(key,jArr);
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	//json List 얻어오기
	private ArrayList<Boolean> getBooleanList(String key){
		// Never returns null. A missing key yields an empty list, and a non-boolean element stops
		// the copy, leaving the elements read before it.
		ArrayList<Boolean> result = new ArrayList<Boolean>();
		
		try {
			JSONArray jArr = settings.getJSONArray(key);
			for(int i=0;i<jArr.length();i++){
				result.add(jArr.getBoolean(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * A missing key or a non-boolean value returns false after logging the trace.
	 */
	private boolean getBoolean(String key){
		boolean result = false;
		try {
			result = settings.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private boolean getBooleanOrDefault(String key,boolean defValue){
		boolean result = defValue;
		
		// optBoolean also accepts the strings "true" and "false". It returns defValue when the key
		// is missing or the value cannot be converted.
		result = settings.optBoolean(key, defValue);
		
		return result;
	}	
}
