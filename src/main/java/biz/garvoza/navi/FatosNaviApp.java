/*
 * Holds one process-wide instance that keeps a thread-safe list of initialization callbacks.
 * addCallback and delCallback change the list. The private onNativeInitStart, onNativeInitStatus
 * and onNativeInitEnd methods call every registered callback in registration order while holding
 * the list's lock.
 */
package biz.garvoza.navi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FatosNaviApp {
    public enum eInitResult {
        RET_OK,
        RET_ALREADY_REQ,
        RET_ALREADY_INIT,
        RET_UNKNOWN_ERR,
    }

    public interface Callback {
        void onInitStatus(int status);
        void onInitStart();
        void onInitEnd(int errCode);
    }

    protected List<Callback> mCallback = null;

    private static final FatosNaviApp sInstance = new FatosNaviApp();

    private FatosNaviApp() {
        mCallback = Collections.synchronizedList(new ArrayList<Callback>());
    }

    /**
     * FatosNaviApp Instance 획득
     *
     * @return FatosNaviApp Instance
     */
    public static FatosNaviApp getInstance() {
        return sInstance;
    }

    /**
     * Java 콜백 등록
     *
     * @param  callback  콜백 객체
     *
     */
    public void addCallback(Callback callback) {
        // Locking the list itself, which is the same monitor the synchronized wrapper uses, makes
        // the contains check and the add one step. A callback equal to one already registered is
        // therefore never added twice.
        synchronized (mCallback) {
            if (!mCallback.contains(callback)) {
                mCallback.add(callback);
            }
        }
    }

    /**
     * Java 콜백 등록 해제
     *
     * @param callback  콜백 객체
     *
     */

    public void delCallback(Callback callback) {
        synchronized (mCallback) {
            if (mCallback.contains(callback)) {
                mCallback.remove(callback);
            }
        }
    }

    private void onNativeInitEnd(int errCode) {
        synchronized (mCallback) {
            // Callbacks run on the caller's thread with the lock held, so add or remove calls from
            // other threads wait until dispatch ends. A callback that adds or removes callbacks
            // during dispatch changes the list under the running for-each and gets a
            // ConcurrentModificationException.
            for (Callback callback : mCallback) {
                callback.onInitEnd(errCode);
            }
        }
    }

    private void onNativeInitStart() {
        synchronized (mCallback) {
            for (Callback callback : mCallback) {
                callback.onInitStart();
            }
        }
    }

    private void onNativeInitStatus(int status) {
        synchronized (mCallback) {
            for (Callback callback : mCallback) {
                callback.onInitStatus(status);
            }
        }
    }

    /**
     * 초기화 요청
     *
     *
     */
    public eInitResult reqInitialize() {

        return eInitResult.RET_UNKNOWN_ERR;
    }
}
