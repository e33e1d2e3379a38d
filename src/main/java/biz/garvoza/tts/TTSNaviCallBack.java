/*
 * Serves as the TTS callback object handed to the native navigation layer through
 * NativeInterface.InitTTS. Native code calls its IsPlaying, Play and SetVolume methods, which
 * forward to the TTSEngine singleton, so TTSEngine.CreateInstance must run first. RemoveInstanace
 * tears down native audio and drops the singleton.
 */
package biz.garvoza.tts;

import android.content.Context;

import biz.garvoza.navi.NativeInterface;

// 네비가 호출하여 음성 재생을 위한 클래스 입니다
public class TTSNaviCallBack {
    private static volatile TTSNaviCallBack instance = null;
    /**
     * Uses double-checked locking on a volatile field, so InitTTS registers one instance even when
     * several threads race to create it.
     */
    public static TTSNaviCallBack CreateInstance(Context activity)
    {
        if(instance == null)
        {
            synchronized(TTSNaviCallBack.class)
            {
                if(instance == null) {
                    instance = new TTSNaviCallBack();
                    NativeInterface.InitTTS(instance);
                }
            }
        }
        return instance;
    }
    public static TTSNaviCallBack GetInstance(Context activity)
    {
        CreateInstance(activity);
        return instance;
    }
    public static void RemoveInstanace() {
        synchronized(TTSNaviCallBack.class) {
            if(instance != null) {
                NativeInterface.DestroyAudio();
                instance=null;
            }
        }
    }

    public TTSNaviCallBack(){
    }

    public boolean IsPlaying() {
        return TTSEngine.getInstance().isSpeaking();
    }

    /**
     * Returns true only when NativeSpeak returns a nonzero value. A return of 0 from the language
     * or empty-text checks gives false.
     */
    public boolean Play(String text){
        int ret = TTSEngine.getInstance().NativeSpeak(text);
        if(ret != 0)
            return true;

        return false;
    }

    public void Pause() {

    }
    public void Resume() {

    }
    public void Stop() {

    }

    /**
     * The long volume is widened to float for TTSEngine.setVolume, and true is returned regardless
     * of what the engine does with it.
     */
    public boolean SetVolume(long n){
        TTSEngine.getInstance().setVolume(n);
        return true;
    }
}
