/*
 * Wraps Android's TextToSpeech and plays texts strictly one at a time. speak and NativeSpeak only
 * enqueue text onto a background SpeechQueueThread, and that thread exists only after onInit has
 * run. The thread takes one text at a time, waits until the engine stops speaking, then sets the
 * speech rate for the locale language and speaks with QUEUE_FLUSH. Remove stops and shuts down
 * TextToSpeech and closes the queue, which lets the thread's loop end.
 */
package biz.garvoza.tts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import biz.garvoza.newanavi.ANaviApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TTSSystemEngine implements TTSAPI, TextToSpeech.OnInitListener{

    private Locale locale;
    public final float VOICE_TONE_DEFAULT = 1.0f;
    public final float VOICE_RATE_KO = 0.95f;
    public final float VOICE_RATE_EN = 0.95f;
    private TextToSpeech tts = null;
    /**
     * -2 equals neither TextToSpeech.SUCCESS (0) nor ERROR (-1), so isInit stays false until
     * onInit stores the real status.
     */
    private int initStatus = -2;
    private SpeechQueueThread speakThread = null;

    private ANaviApplication app;

    public TTSSystemEngine(Context context, Locale locale){

        this.locale = locale;
        this.app = (ANaviApplication)context.getApplicationContext();

        // The TextToSpeech engine reports back asynchronously through onInit on this object, and
        // the speech thread is created only there.
        tts = new TextToSpeech(context, this, "com.google.android.tts");
        initStatus = -2;

        if (locale.getLanguage().equals("ko"))
            setSpeechRate(VOICE_RATE_KO);
        else
            setSpeechRate(VOICE_RATE_EN);
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public void setVolume(float volume) {

    }

    // Queues texts and speaks them one after another once the engine is idle
    class SpeechQueueThread extends Thread{
        private ThreadSafeList<String> pendingTexts = new ThreadSafeList<String>(-1);

        public void enqueue(String txt) {
            pendingTexts.push_back(txt, ThreadSafeList.PushType.PUSH_AFTER_NONE);
        }

        /**
         * Each pop waits at most 500 ms, so the loop regularly rechecks isExit and ends soon after
         * shutdown closes the list. An interrupt is printed and the loop carries on.
         */
        public void run(){
            String text;
            do {
                try {
                    text = pendingTexts.pop_front_timeout(500L, TimeUnit.MILLISECONDS);
                    if (text != null) {
                        // This polls every 250 ms until the current utterance ends, because
                        // speakUtterance uses QUEUE_FLUSH and would otherwise cut off speech that
                        // is still playing.
                        while (isSpeaking())
                            Thread.sleep(250L);

                        speakUtterance(text);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }while(!pendingTexts.isExit());
        }
        public void shutdown(){
            pendingTexts.close();
        }
    }

    public boolean isSpeaking() {
        if(tts == null)
            return false;

        return tts.isSpeaking();
    }

    /**
     * The speech rate is reapplied before every utterance, using "ko" versus any other language of
     * the stored locale.
     */
    private void speakUtterance(String msg) {
        if (locale.getLanguage().equals("ko"))
            setSpeechRate(VOICE_RATE_KO);
        else
            setSpeechRate(VOICE_RATE_EN);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            speakLollipop(msg);
        }else{
            speakPreLollipop(msg);
        }
    }
    @SuppressWarnings("deprecation")
    private void speakPreLollipop(String msg) {
        // Availability is checked against the application's locale, not this engine's locale
        // field.
        if( tts.isLanguageAvailable(app.getFatosLocale()) != TextToSpeech.LANG_AVAILABLE ) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }).start();
        }

        HashMap<String, String> myHashAlarm = new HashMap();
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        // The legacy overload passes the utterance id through the params map, with the same fixed
        // id for every message.
        int number = tts.speak(msg, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
        if (number == TextToSpeech.ERROR) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }).start();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakLollipop(String msg) {
        if( tts.isLanguageAvailable(app.getFatosLocale()) == TextToSpeech.LANG_NOT_SUPPORTED ||
                tts.isLanguageAvailable(app.getFatosLocale()) == TextToSpeech.LANG_MISSING_DATA ) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }).start();
        }

        // The utterance id comes from this engine's hashCode, so every utterance from one engine
        // shares the same id.
        String myUtteranceID = "" + hashCode();
        int number = tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null, myUtteranceID);
        if (number == TextToSpeech.ERROR) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }).start();
        }
    }

    public int NativeSpeak(String text) {
        if (locale.getLanguage().equals("ko"))
            setSpeechRate(VOICE_RATE_KO);
        else
            setSpeechRate(VOICE_RATE_EN);

        // Before onInit, speakThread is null and the text is dropped, yet SUCCESS is still
        // returned.
        if(speakThread != null)
            speakThread.enqueue(text);

        return TextToSpeech.SUCCESS;
    }

    public int speak(String text) {
        if (locale.getLanguage().equals("ko"))
            setSpeechRate(VOICE_RATE_KO);
        else
            setSpeechRate(VOICE_RATE_EN);

        if(speakThread != null)
            speakThread.enqueue(text);

        return TextToSpeech.SUCCESS;
    }
    /**
     * TextToSpeech is stopped and shut down before the queue is closed, so any text still pending
     * reaches a shut-down engine.
     */
    public void Remove() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        stopSpeakThread();
    }
    public int isLanguageAble(Locale loc) {
        return tts.isLanguageAvailable(loc);
    }

    public Locale getLanguage() {
        return tts.getLanguage();
    }
    public int getMaxSpeechInputLength() {
        return TextToSpeech.getMaxSpeechInputLength();
    }
    public void setLocale(Locale locale) {
        this.locale = locale;
        setLanguage(locale);
    }

    final Handler handler = new Handler();

    @SuppressWarnings("deprecation")
    public int setLanguage(final Locale locale2) {
        int ret = 0;

        try{
            ret = tts.setLanguage(locale2);
        }catch(Exception e){
            e.printStackTrace();
        }

        if (this.locale.getLanguage().equals("ko"))
            setSpeechRate(VOICE_RATE_KO);
        else
            setSpeechRate(VOICE_RATE_EN);

        return ret;
    }

    public int setVoiceTone(float pitch) {
        return tts.setPitch(pitch);
    }

    public int setSpeechRate(float speechRate) {
        return tts.setSpeechRate(speechRate);
    }

    /**
     * A later callback after a successful init returns early, so the language, pitch and rate
     * setup and the speech thread are not repeated.
     */
    public void onInit(int status) {
        if(initStatus == TextToSpeech.SUCCESS)
            return;

        initStatus = status;
        setLanguage(locale);
        setVoiceTone(VOICE_TONE_DEFAULT);

        if (locale.getLanguage().equals("ko"))
            setSpeechRate(VOICE_RATE_KO);
        else
            setSpeechRate(VOICE_RATE_EN);

        // The queue thread starts only here, even when status is ERROR.
        speakThread = new SpeechQueueThread();
        speakThread.start();
    }

    /**
     * shutdown only closes the list, and the thread exits on its own within about one 500 ms pop
     * timeout.
     */
    private void stopSpeakThread() {
        if(speakThread != null)
            speakThread.shutdown();

        speakThread = null;
    }

    public boolean isInit() {
        return initStatus == TextToSpeech.SUCCESS;
    }
    /**
     * Maps the TextToSpeech language-availability codes to descriptions, and any other code gives
     * an empty string.
     */
    public String resultToString(int result)
    {
        String ret = "";
        switch(result) {
            case TextToSpeech.LANG_AVAILABLE:
                ret = "Denotes the language is available for the language by the locale, but not the country and variant.";
                break;
            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                ret = "Denotes the language is available for the language and country specified by the locale, but not the variant.";
                break;
            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                ret = "Denotes the language is available exactly as specified by the locale.";
                break;
            case TextToSpeech.LANG_MISSING_DATA:
                ret = "Denotes the language data is missing.";
                break;
            case TextToSpeech.LANG_NOT_SUPPORTED:
                ret = "Denotes the language is not supported.";
                break;
        }
        return ret;
    }

}
