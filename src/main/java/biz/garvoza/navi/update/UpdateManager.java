/*
 * Starts map data downloads in a native engine and relays each progress report to one listener.
 * startMapDownload clears the cancel state, stores the listener and hands the engine the
 * UpdateCallback with the method name onUpdateStatus. Each report becomes a mapDownloadResult that
 * is posted to the handler. The posted runnable sends it on as a message, and handleMessage passes
 * it, under a lock, to handleDownloadResult. That method calls onData when the error code is 0 and
 * onError otherwise. The handler is bound to the thread that builds the manager, so delivery
 * happens on that thread's looper.
 */
package biz.garvoza.navi.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;

public class UpdateManager {

    /**
     * Request type codes, passed through unchanged to the native request as requestType.
     */
    public static final int MAP_DOWNLOAD_ALL = 0;
    public static final int MAP_DOWNLOAD_BASEMAP = 1;
    public static final int MAP_DOWNLOAD_SEARCH = 2;
    public static final int MAP_DOWNLOAD_RP = 3;
    public static final int MAP_DOWNLOAD_ANDO = 4;
    public static final int MAP_DOWNLOAD_VOICE = 5;
    public static final int MAP_DOWNLOAD_APP = 6;
    public static final int MAP_DOWNLOAD_COMPLEX = 7;
    /**
     * Serializes result delivery from handleMessage; handleDownloadResult also synchronizes on the
     * manager itself.
     */
    private Object lock = new Object();

    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only update messages are handled; any other what value falls through the switch
                // and is dropped.
                case UpdateCallback.MAP_UPDATE_RESUlT_UPDATE: {
                    synchronized (lock) {
                        mapDownloadResult ret = (mapDownloadResult) msg.obj;
                        handleDownloadResult(ret);
                    }
                }
                break;
            }
        }
    }

    public interface MapUpdateListenerCallback {
        void onData(mapDownloadResult ret);
        void onError(int errCode);
    }

    private UpdateHandler mHandler;
    private MapUpdateListenerCallback listener;

    private UpdateCallback callback;

    /**
     * The no-argument Handler binds to the calling thread's looper. Because the constructor calls
     * this method, the manager must be created on a thread that has a looper.
     */
    public void initMapUpdate() {
        mHandler = new UpdateHandler();
        callback = new UpdateCallback(mHandler);
    }

    public UpdateManager(Context con) {
        ANaviApplication app = (ANaviApplication) con.getApplicationContext();

        //initialize map update
        initMapUpdate();
    }

    public void setUserCancel(boolean bCancel) {
        if(callback != null)
            callback.onUserCancel(bCancel);
    }

    /**
     * The listener field is replaced on every call, so any later report goes to the most recent
     * listener. The return value is whatever the native request returns.
     */
    public int startMapDownload(int requestType, long online, MapUpdateListenerCallback ohMapUpdate) {
        setUserCancel(false);
        this.listener = ohMapUpdate;
        // The engine is given the callback object and the method name to invoke on it, so that
        // method's name and signature must stay in step with this string.
        return NativeNavi.nativeRequestUpdate(requestType, online, callback, "onUpdateStatus");
    }

    /**
     * An errorCode of 0 counts as success; any other value is reported only as its code through
     * onError.
     */
    private synchronized void handleDownloadResult(mapDownloadResult result) {
        if (result != null
                && result.errorCode == 0
        ) {
            listener.onData(result);
        } else {
            listener.onError(result.errorCode);
        }
    }

    /**
     * One progress report: request type, index, saved size, current packet size, section total
     * size and an error code. The error code defaults to 0, which the manager treats as success.
     */
    public static class mapDownloadResult {
        private int reqType;
        private int index;
        private long savedSize;
        private long nowPacketSize;
        private long sectionTotalSize;
        private int errorCode = 0;

        public void setResult(int reqType, int index, long savedSize, long nowPacketSize, long sectionTotalSize) {

            this.reqType = reqType;
            this.index = index;
            this.savedSize = savedSize;
            this.nowPacketSize = nowPacketSize;
            this.sectionTotalSize = sectionTotalSize;

        }

        public int getReqType() {
            return reqType;
        }

        public void setReqType(int reqType) {
            this.reqType = reqType;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public long getnSavedSize() {
            return savedSize;
        }

        public void setnSavedSize(long savedSize) {
            this.savedSize = savedSize;
        }

        public long getnNowPacketSize() {
            return nowPacketSize;
        }

        public void setnNowPacketSize(long nowPacketSize) {
            this.nowPacketSize = nowPacketSize;
        }

        public long getnSectionTotalSize() {
            return sectionTotalSize;
        }

        public void setnSectionTotalSize(long sectionTotalSize) {
            this.sectionTotalSize = sectionTotalSize;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

    }

    /**
     * Object handed to the native engine. It turns each status call into a fresh result and
     * forwards that result to the handler.
     */
    public static class UpdateCallback {
        private Handler mHandler;
        private mapDownloadResult downloadResult = new mapDownloadResult();
        MapUpdateCallbackRunnable runnable = new MapUpdateCallbackRunnable();
        public static final int MAP_UPDATE_RESUlT_ERROR = 0;
        public static final int MAP_UPDATE_RESUlT_UPDATE = 1;

        private void onUserCancel(boolean bCancel) {
        }

        public UpdateCallback(Handler handler) {
            mHandler = handler;
        }

        /**
         * Called by the engine (by this name, see startMapDownload) for each download step; the
         * result reaches the manager on the handler's thread.
         */
        public void onUpdateStatus(int reqType, int index, long savedSize, long nowPacketSize,
                                   long sectionTotalSize, int errorCode) {
            // A new result object per call, so reports still waiting in the queue never share
            // mutable state.
            mapDownloadResult result = new mapDownloadResult();
            result.setResult(reqType, index, savedSize, nowPacketSize, sectionTotalSize);
            result.setErrorCode(errorCode);
            // Two hops through the handler's queue: the posted runnable runs on the handler's
            // thread and then enqueues the message that handleMessage reads.
            mHandler.post(new MapUpdateCallbackRunnable(result));
        }

        /**
         * Carries one result. run wraps it in a message tagged MAP_UPDATE_RESUlT_UPDATE, which is
         * the only what value the manager's handleMessage acts on.
         */
        public class MapUpdateCallbackRunnable implements Runnable {
            private mapDownloadResult downloadResult;

            public MapUpdateCallbackRunnable() {
            }

            public MapUpdateCallbackRunnable(mapDownloadResult downloadResult) {
                this.downloadResult = downloadResult;
            }

            public void MapUpdateCallbackRunnable(mapDownloadResult downloadResult) {
                this.downloadResult = downloadResult;
            }

            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = MAP_UPDATE_RESUlT_UPDATE;
                msg.obj = downloadResult;
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }

            public void setDownloadResult(mapDownloadResult downResult) {
                this.downloadResult = downResult;
            }
        }

    }

}
