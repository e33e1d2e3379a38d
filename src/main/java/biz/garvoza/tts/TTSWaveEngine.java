/*
 * Turns queued text into spoken audio by synthesizing each entry to a sound file with Android's
 * TextToSpeech and then playing that file through a MediaPlayer on a background thread.
 * Construction creates the engine, and its onInit callback applies locale, pitch and rate and
 * starts the playback thread, so speak calls made before that callback return 0 and the text is
 * not queued. Callers enqueue "text|fileName" strings, and the thread pops them, writes the audio,
 * waits for the previous clip to finish and plays the new one. The stored volume is shared between
 * setVolume and the thread, and Remove closes the queue before shutting the engine down.
 */
package biz.garvoza.tts;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import biz.garvoza.newanavi.ANaviApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Registered both as the engine's init listener and as its utterance progress listener; the
 * progress callbacks are empty, so playback timing rests on polling inside the playback thread.
 */
public class TTSWaveEngine extends UtteranceProgressListener implements TextToSpeech.OnInitListener , TTSAPI {

    public final float VOICE_TONE_DEFAULT = 1.0f;
    public final float VOICE_RATE_DEFAULT = 1.0f;
    public final float VOICE_WAVE_VOLUME_DEFAULT = 1.0f;

    /**
     * Starts at -2, which is neither TextToSpeech.SUCCESS (0) nor ERROR (-1), so isInit stays
     * false until onInit stores the real status.
     */
    private int initStatus;
    /**
     * Locale to apply once the engine is ready; setLocale updates it and onInit reads it.
     */
    private Locale locale;
    private TextToSpeech tts = null;

    private ANaviApplication app;
    private SynthesisPlaybackThread playbackThread = null;
    /**
     * Volume shared with the playback thread, which applies it to the player again before each
     * clip; setVolume updates it even before the thread exists.
     */
    private float volume = 1.0f;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this engine, which is where error runnables are delivered.
     */
    final Handler handler = new Handler();

    public TTSWaveEngine(Context context , Locale loc) {
        this.initStatus = -2;
        initEngine(context , loc);
    }

    @Override
    public int NativeSpeak(String text) {
        if(playbackThread != null){
            playbackThread.enqueue(text);
            return 1;
        }
        return 0;
    }

    public void Remove() {
        // Closing the queue first lets the playback thread leave its loop and release the player;
        // the reference is dropped, so later speak calls return 0.
        stopPlayback();
        tts.stop();
        tts.shutdown();
    }

    @Override
    public boolean isInit() {
        return initStatus == TextToSpeech.SUCCESS;
    }

    @Override
    public Locale getLanguage() {
        return tts.getLanguage();
    }

    private void initEngine(Context context, Locale loc){
        this.locale = loc;
        this.app = (ANaviApplication)context.getApplicationContext();
        Semaphore s = new Semaphore(1);
        this.tts = new TextToSpeech(context, this);
        // This rate is set before the engine reports ready, and onInit later replaces it with
        // VOICE_RATE_DEFAULT.
        setSpeechRate(0.9f);
    }

    @Override
    public int getMaxSpeechInputLength() {
        return TextToSpeech.getMaxSpeechInputLength();
    }

    @Override
    public float getVolume() {
        return this.volume;
    }

    @Override
    public int isLanguageAble(Locale holderLocal) {
        return tts.isLanguageAvailable(holderLocal);
    }

    @Override
    public boolean isSpeaking() {
        if(playbackThread != null){
            return playbackThread.isPlaying();
        }
        return false ;
    }

    @Override
    public void onDone(String utteranceId) {
    }

    @Override
    public void onError(String utteranceId) {
    }

    @Override
    public void onInit(int status) {
        // The setup runs only while no success has been recorded; it stores whatever status
        // arrived, applies the saved locale with default pitch and rate, and registers for
        // utterance callbacks before starting the playback thread.
        if(this.initStatus != TextToSpeech.SUCCESS){
            this.initStatus = status;
            setLanguage(locale);
            setVoiceTone(VOICE_TONE_DEFAULT);
            setSpeechRate(VOICE_RATE_DEFAULT);
            tts.setOnUtteranceProgressListener(this);
            playbackThread = new SynthesisPlaybackThread();
            playbackThread.start();
        }
    }
    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public String resultToString(int code) {
        // Codes other than the five language results map to an empty string.
        String result = "";
        switch(code){
            case TextToSpeech.LANG_AVAILABLE:
                //Denotes the language is available for the language by the locale, but not the country and variant.
                result = "Denotes the language is available for the language by the locale, but not the country and variant.";
                break;
            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                //Denotes the language is available for the language and country specified by the locale,
                //but not the variant.
                result = "Denotes the language is available for the language and country specified by the locale, but not the variant.";
                break;
            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                //Denotes the language is available exactly as specified by the locale.
                result = "Denotes the language is available exactly as specified by the locale.";
                break;
            case TextToSpeech.LANG_MISSING_DATA:
                //Denotes the language data is missing.
                result = "Denotes the language data is missing.";
                break;
            case TextToSpeech.LANG_NOT_SUPPORTED:
                //Denotes the language is not supported.
                result = "Denotes the language is not supported.";
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    @Override
    public int setLanguage(final Locale locale) {
        return tts.setLanguage(locale);
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
        // The result code from setLanguage is not passed back to the caller here.
        setLanguage(this.locale);
    }

    @Override
    public int setSpeechRate(float speechRate) {
        return tts.setSpeechRate(speechRate);
    }

    @Override
    public int setVoiceTone(float voiceTone) {
        return tts.setPitch(voiceTone);
    }

    @Override
    public void setVolume(float volume1) {
        if( playbackThread != null ){
            playbackThread.setVolume3( volume1 );
        }
        this.volume = volume1;
    }

    @Override
    public int speak(String text) {
        if( playbackThread != null ){
            playbackThread.enqueue(text);
            return 1;
        }
        return 0;
    }

    /**
     * Worker that owns the MediaPlayer; only run prepares and starts it, while other threads reach
     * it through isPlaying and setVolume3.
     */
    class SynthesisPlaybackThread extends Thread {
        private ThreadSafeList<String> queue;
        private MediaPlayer player;

        public SynthesisPlaybackThread() {
            // A capacity of -1 leaves the queue unbounded, because ThreadSafeList applies its
            // limit only when capacity is positive.
            queue = new ThreadSafeList<String>(-1);
            player = new MediaPlayer();
        }

        public void enqueue(String s) {
            Log.d("GTTSWAVE" , "push->" + s);
            // PUSH_AFTER_NONE never drops older entries.
            queue.push_back(s , ThreadSafeList.PushType.PUSH_AFTER_NONE );
        }

        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public void run() {
            setVolume3( volume );
            // Clips are written into a sound directory under external storage, created here if
            // missing.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File soundFile = new File( path + "/fatos_sound/");
            soundFile.mkdirs();
            do {
                try {
                    String[] pair = null;
                    // Waits up to 500 ms for an entry; on null, continue jumps to the loop
                    // condition, so a closed queue ends the loop within about that time.
                    String pop = this.queue.pop_front_timeout(500, TimeUnit.MILLISECONDS);
                    if( pop != null ){
                        pair = pop.split("\\|");
                    }else{
                        continue;
                    }
                    // entries have the form "text|fileName"
                    if(pair.length == 2){
                        // For example "Turn left|left.wav" gives the text "Turn left" and the path
                        // <dir>/left.wav; an entry with no bar or with extra bars splits into some
                        // other length and is skipped.
                        String fname = pair[1];
                        String filepath = soundFile.getAbsolutePath() + "/" + fname;
                        if(synthesize(pair[0] ,  filepath )){
                            // Polls every 100 ms until the previous clip has finished and the
                            // engine no longer reports speaking, so clips play one after another.
                            while( player.isPlaying() || tts.isSpeaking()){
                                Thread.sleep(100);
                            }

                            File file = new File( filepath );
                            // synthesize deletes any earlier file at this path before writing, so
                            // a file found here was produced for the current entry.
                            if(file.exists()){
                                FileInputStream fis = new FileInputStream( file);
                                try {
                                // Stop and reset return the player to its idle state so a new data
                                // source can be set; the stored volume is applied again after the
                                // reset.
                                player.stop();
                                player.reset();
                                setVolume3( volume );
                                player.setDataSource(fis.getFD() , 0  , file.length() );
                                } finally {
                                    fis.close();
                                }
                                player.prepare();
                                player.setLooping(false);
                                player.start();
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    // An interrupt restores the thread's flag and leaves the loop, falling through
                    // to release the player.
                    Log.e("GTTSWAVE" , "playback interrupted" , e);
                    Thread.currentThread().interrupt();
                    break;
                } catch (IOException e) {
                    // An I/O failure skips only the current entry, and the loop keeps running.
                    Log.e("GTTSWAVE" , "playback failed" , e);
                }
            } while (!queue.isExit() );
            player.release();
        }

        public void shutdown() {
            // Only closes the queue; the thread notices on its next check and then releases the
            // player itself.
            this.queue.close();
        }

        public void setVolume3(float vol) {
            this.player.setVolume(vol, vol);
        }
    }

    /**
     * Runs on its own thread only to hand an ErrorToastHandler carrying the language and synthesis
     * codes to the handler's thread.
     */
    public class ErrorToastRunnable implements Runnable {
        private int languageResult;
        private int synthesizeResult;

        public ErrorToastRunnable(int languageResult, int synthesizeResult) {
            this.languageResult = languageResult;
            this.synthesizeResult = synthesizeResult;
        }

        @Override
        public void run() {
            TTSWaveEngine engine = TTSWaveEngine.this;
            engine.handler.post(engine.new ErrorToastHandler(languageResult, synthesizeResult));
        }
    }

    public class ErrorToastHandler implements Runnable {
        public ErrorToastHandler(int languageResult, int synthesizeResult) {
        }

        @Override
        public void run() {
        }
    }

    private void stopPlayback() {
        if( this.playbackThread != null){
            this.playbackThread.shutdown();
        }
        // Set to null even when there was no thread, so speak and isSpeaking fall back to their
        // not-ready results.
        this.playbackThread = null;
    }

    private boolean synthesize(String msg, String path) {
        // API 21 added the File-based synthesizeToFile overload; older devices use the form that
        // takes a HashMap and a path string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return synthesizeToFileV21(msg , path);
        } else {
            return synthesizeToFileLegacy(msg , path);
        }
    }


    private boolean synthesizeToFileLegacy(String msg, String path) {
        int synthesizeToFileResult = TextToSpeech.ERROR;
        // Checks the locale from the application object, not the locale field; here only an exact
        // LANG_AVAILABLE result lets synthesis run, while the V21 path also accepts country and
        // variant matches.
        int languageAvailableResult = tts.isLanguageAvailable(app.getFatosLocale());
        if (languageAvailableResult == TextToSpeech.LANG_AVAILABLE) {
            HashMap<String, String> iHashMap = new HashMap<>();
            iHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
            File file = new File(path);
            file.delete();
            synthesizeToFileResult =
                    tts.synthesizeToFile(msg, iHashMap, path);
        }
        if (languageAvailableResult == TextToSpeech.LANG_AVAILABLE
                && synthesizeToFileResult == TextToSpeech.SUCCESS) {
            return true;
        }
        // Either failure starts a thread that posts an error runnable, and the false result makes
        // the playback thread skip the entry.
        new Thread(new ErrorToastRunnable(languageAvailableResult, synthesizeToFileResult)).start();
        return false;
    }

    private boolean synthesizeToFileV21(String msg, String path) {
        int languageAvailableResult = tts.isLanguageAvailable(app.getFatosLocale());
        int synthesizeToFileResult = TextToSpeech.ERROR;
        if (languageAvailableResult != TextToSpeech.LANG_MISSING_DATA
                && languageAvailableResult != TextToSpeech.LANG_NOT_SUPPORTED) {
            File file = new File(path);
            file.delete();
            // The id comes from this object's hashCode, so every request from this engine carries
            // the same id.
            String utteranceId = this.hashCode() + "";
            synthesizeToFileResult = tts.synthesizeToFile(msg,
                    null,
                    new File(path),
                    utteranceId);
        }

        if (languageAvailableResult != TextToSpeech.LANG_MISSING_DATA
                && languageAvailableResult != TextToSpeech.LANG_NOT_SUPPORTED
                && synthesizeToFileResult == TextToSpeech.SUCCESS) {
            return true;
        }
        new Thread(new ErrorToastRunnable(languageAvailableResult, synthesizeToFileResult)).start();
        return false;
    }
}
