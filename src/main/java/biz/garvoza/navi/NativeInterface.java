/*
 * Static forwarding layer over NativeNavi that also remembers whether the native instance exists.
 * CreateInstance loads the native libraries before creating the instance and sets the flag only on
 * success. DestroyInstance clears the flag, and IsInstance reports it. InitTTS and SetTTSCallback
 * make the same native call.
 */
package biz.garvoza.navi;

import android.content.Context;

import biz.garvoza.tts.TTSNaviCallBack;

public class NativeInterface {

	private static boolean initialized = false;
	
	public static boolean CreateInstance(Context context) {
		NativeNavi.loadLibraries(context);
		
		if (NativeNavi.nativeCreateInstance()) {
			initialized = true;
			return true;
		}
		
		return false;
	}
	
	public static void DestroyInstance() {
		NativeNavi.nativeDestroyInstance();
		initialized = false;
	}
	
	public static boolean SetCallback(NaviCallback callback) {
		return NativeNavi.nativeSetCallback(callback);
	}

	public static boolean InitAudio(NaviAudioHelper audioHelper) {
		return NativeNavi.nativeInitAudio(audioHelper);
	}

	public static void DestroyAudio() {
		NativeNavi.nativeDestroyAudio();
	}
	
	public static boolean InitTTS(TTSNaviCallBack ttsCallback) {
		return NativeNavi.nativeSetTTSCallback(ttsCallback);
	}
	
	public static boolean SetTTSCallback(TTSNaviCallBack ttsCallback) {
		return NativeNavi.nativeSetTTSCallback(ttsCallback);
	}
	
	public static boolean IsInstance() {
		return initialized;
	}
}
