package biz.garvoza.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @brief AppPrerences 설정 클래스
 */
public class PreferencesUtil {
	
	/**
	 * @brief AppPreference 에 저장된 Key 값을 이용해서 String Type 설정값 가져오기 
	 * @param context : 컨텍스트
	 * @param key : preference key
	 * @return
	 */
	public static String getPreferencesString(Context context, String key){
		context.getSharedPreferences("pref", 0);
		// Every helper uses the same "pref" file with mode 0 (MODE_PRIVATE). A missing key yields
		// "", so callers cannot tell an unset key from a stored empty string.
		return context.getSharedPreferences("pref", 0).getString(key, "");
	}
	
	/**
	 * @brief String Type 설정값 적용 
	 * @param context : 컨텍스트
	 * @param key : 설정할 key
	 * @param value : 설정할 값
	 */
	public static void setPreferencesString(Context context, String key, String value){
		SharedPreferences.Editor editor = context.getSharedPreferences("pref", 0).edit();
		editor.putString(key, value);
		// commit() writes synchronously and blocks the caller until the disk write finishes. Its
		// success result is ignored.
		editor.commit();
	}
	
	/**
	 * @brief AppPreference 에 저장된 Key 값을 이용해서 Integer 설정값 가져오기 
	 * @param context : 컨텍스트
	 * @param key : preference key
	 * @return 
	 */
	public static int getPreferencesInteger(Context context, String key){
		context.getSharedPreferences("pref", 0);
		// A missing key yields 0, indistinguishable from a stored zero.
		return context.getSharedPreferences("pref", 0).getInt(key, 0);
	}
	
	/**
	 * @brief Integer Type 설정값 적용 
	 * @param context : 컨텍스트
	 * @param key : 설정할 key
	 * @param value : 설정할 값
	 */
	public static void setPreferencesInteger(Context context, String key, int value){
		SharedPreferences.Editor editor = context.getSharedPreferences("pref", 0).edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
