/*
 * Keeps one process-wide text-to-speech facade that passes every TTSAPI call to a single backend,
 * either a system TTS engine or a wave engine. TTSMODE is fixed at its default when the
 * constructor runs, so the system engine is the one built. CreateInstance must run before
 * getInstance returns anything, and RemoveInstance shuts the backend down and clears the
 * singleton. NativeSpeak is the path that rewrites text before speaking it: it skips the language
 * check on three device models and sends broadcasts on those same models, while speak hands text
 * to the engine unchanged.
 */
package biz.garvoza.tts;

import android.content.Context;
import android.content.Intent;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;

import java.util.Locale;

public class TTSEngine implements TTSAPI {

    public final int TTSMODE_ORI = 0;
    public final int TTSMODE_WAV = 1;
    /**
     * TTSMODE is an instance field, and the constructor reads it before anything could change it,
     * so its default TTSMODE_ORI picks the system engine.
     */
    public int TTSMODE = TTSMODE_ORI;

    private Context context = null;
    private TTSSystemEngine systemEngine = null;
    private TTSWaveEngine waveEngine = null;
    private TTSAPI engine = null;
    private static TTSEngine instance;  // 인스턴스 변수
    /**
     * Only the first call creates the engine. Later calls, even with a different locale, are
     * ignored until RemoveInstance clears the singleton.
     */
    public static void CreateInstance(Context ctx, Locale locale) {
        synchronized(TTSEngine.class) {
            if(instance == null) {
                instance = new TTSEngine(ctx, locale);
            }
        }
    }
    public static void RemoveInstance() {
        synchronized(TTSEngine.class) {
            if(instance != null) {
                instance.releaseEngines();
                instance = null;
            }
        }
    }
    /**
     * Each backend's Remove runs before its reference is cleared. After this, engine is null, so
     * the delegating methods must not be called on this instance.
     */
    private void releaseEngines() {
        if (systemEngine != null)
            systemEngine.Remove();
        if (waveEngine != null)
            waveEngine.Remove();
        systemEngine = null;
        waveEngine = null;
        engine = null;
    }
    /**
     * Returns null before CreateInstance and after RemoveInstance.
     */
    public static TTSEngine getInstance() { return instance; }

    private TTSEngine(Context ctx, Locale locale){
        context = ctx;
        engine = null;
        ANaviApplication naviApp = (ANaviApplication)ctx.getApplicationContext();
        if(TTSMODE == TTSMODE_ORI){
            systemEngine = new TTSSystemEngine(ctx, locale);
            engine = systemEngine;
        }else{
            waveEngine = new TTSWaveEngine(ctx, locale);
            engine = waveEngine;
        }
    }

    public int getMaxSpeechInputLength(){
        return engine.getMaxSpeechInputLength();
    }
    public int NativeSpeak(String text) {
        // On the three device models listed, this language check is skipped. Elsewhere, a negative
        // availability code (missing data or not supported) makes the method return 0 without
        // speaking.
        if(!android.os.Build.MODEL.equals("AN-300D") && !android.os.Build.MODEL.equals("M2C-8100") && !android.os.Build.MODEL.equals("M2C-7100")) {
            if (engine.isLanguageAble(getLanguage()) < 0) {
                // 현재 선택된 언어를 지원하지 않으면 호출 되지 않습니다.
                return 0;
            }
        }

        if (text == null || text.isEmpty())
            return 0;

        // The text is uppercased before the "IC" replacement, so any case matches, including
        // inside words. For example, "Pick/ic" becomes "PICK,IC", and then both "IC" substrings
        // are replaced by the TTS_IC string resource.
        text = text.replaceAll("/", ",").toUpperCase(); // Convert forward slash to comma
        // IC와 관련된 예외처리
        String temp = context.getString(R.string.TTS_IC);
        text = text.replaceAll("IC", temp);

        // On those same models, the rewritten text is broadcast in the "data" extra, a play-status
        // request is broadcast after it, and the text is then still spoken by the local engine.
        if(android.os.Build.MODEL.equals("AN-300D") || android.os.Build.MODEL.equals("M2C-8100") || android.os.Build.MODEL.equals("M2C-7100")) {
            Intent notifyIntentRequest = new Intent();
            notifyIntentRequest.setAction("tts.fatos.intent.action.REQUEST_TTS");
            notifyIntentRequest.putExtra("data",text);
            context.sendBroadcast(notifyIntentRequest);
            Intent notifyIntentReqState = new Intent();
            notifyIntentReqState.setAction("tts.fatos.intent.action.REQUEST_GET_PLAY_STATUS");
            context.sendBroadcast(notifyIntentReqState);
        }

        return engine.speak(text);
    }
    /**
     * Unlike NativeSpeak, this sends the text to the engine without the language check or any
     * rewriting.
     */
    public int speak(String text) {
        return engine.speak(text);
    }
    public float getVolume(){
        return engine.getVolume();
    }
    public void setVolume(float volume) {
        engine.setVolume(volume);
    }
    public boolean isSpeaking() {
        return engine.isSpeaking();
    }
    public boolean isInit() {
        return engine.isInit();
    }
    public String resultToString(int result) {
        return engine.resultToString(result);
    }
    public Locale getLanguage() {
        return engine.getLanguage();
    }
    public void setLocale(Locale locale) {
        engine.setLocale(locale);
    }
    public int setLanguage(Locale locale) {
        return engine.setLanguage(locale);
    }
    public int setVoiceTone(float pitch) {
        return engine.setVoiceTone(pitch);
    }
    public int setSpeechRate(float speechRate) {
        return engine.setSpeechRate(speechRate);
    }
    public int isLanguageAble(Locale loc){
        return  engine.isLanguageAble(loc);
    }
}
