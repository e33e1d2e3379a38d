package biz.garvoza.tts;

import java.util.Locale;

/**
 * Common surface of the speech engines; TTSEngine forwards each call to the engine it chose.
 */
public interface TTSAPI {
    int NativeSpeak(String text);
    int speak(String text);
    boolean isInit();
    Locale getLanguage();
    int getMaxSpeechInputLength();
    float getVolume();
    void setVolume(float volume);
    int isLanguageAble(Locale locale);
    boolean isSpeaking();
    String resultToString(int result);
    int setLanguage(Locale locale);
    void setLocale(Locale locale);
    int setSpeechRate(float speechRate);
    int setVoiceTone(float pitch);
}
