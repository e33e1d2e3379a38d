package biz.garvoza.config;

import android.util.Log;

/**
 * @brief 로그 출력 클래스
 */
public class FatosLogLib {
	
	/**
	 * Private, and nothing here sets it to true, so every method returns before calling Log.
	 */
	private static boolean enabled = false;
	
	/**
	 * @breif Debug 
	 * @param TAG : TAG (어떤 내용출력 하는 지)
	 * @param msg : 출력할 Debug 내용 
	 */
	public static void d(String TAG,String msg ){
		if(!enabled){
			return;
		}
		Log.d(TAG, msg);

	}

	/**
	 * @brief Error 로그 출력 (error가 발생했을 경우)
	 * @param TAG : TAG (어떤 내용출력 하는 지)
	 * @param msg : 에러 내용 
	 */
	public static void e(String TAG,String msg ){
		if(!enabled){
			return;
		}
		Log.e(TAG, msg);

	}
	
	/**
	 * @brief 기본 TAG 로 Error 로그 출력
	 * @param msg : 에러 내용
	 */
	public static void e(String msg ){
		if(!enabled){
			return;
		}
		
	    Log.e("fatosLog",msg);

	}
	
	public static void d(String msg ){
		if(!enabled){
			return;
		}
	    Log.d("fatosLog",msg);
	}
	
	public static void d(String TAG, Class<?> obj, String msg ){
		if(!enabled){
			return;
		}
		// When logging is enabled, obj must be non-null, since getName() is called on it.
		Log.d(TAG, obj.getName() + "." + msg);

	}
	
	
}
