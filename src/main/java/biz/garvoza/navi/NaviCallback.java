/*
 * Passes route events to an OnRouteListener and route-mode changes to an Android Handler. Each
 * private on* method forwards to the listener only if one is set. updateRouteGuidance stores the
 * mode under lock and posts statusNotifier, which sends the handler one message describing the
 * current mode.
 */
package biz.garvoza.navi;

import android.os.Handler;
import android.os.Message;

import biz.garvoza.navi.rgdata.RgDataContext;

public class NaviCallback {
    public interface OnRouteListener {
        void OnInitializeStatus(int status, String statusStr);
        void OnRouteStart(int routeResult, int routeType, String strMsg, boolean isGuidance);
        void OnRouteResult(int routeType, int routeResult, RgDataContext rgContext, boolean isGuidance);
        void OnRouteComplete();
        void OnRouteCancel();
        void OnRouteViaComplete(String strMsg);
    }

    public static final int NAVI_ROUTE_TYPE_DEFAULT = 0;		// Response를 위한 디폴트
    public static final int NAVI_ROUTE_TYPE_REROUTE = 1;		// 재탐색
    public static final int NAVI_ROUTE_TYPE_PERIODIC = 2;		// 주기

    public static final String TAG = "AMAP";

    public static final int NAVI_ROUTE_GUIDANCE = 0;
    public static final int NAVI_ROUTE_SIMULATION = 1;

    /**
     * Guarded by lock: true for guidance, false for simulation.
     */
    private boolean routeGuidance = false;
    private Handler handler;
    private Object lock = new Object();

    private OnRouteListener listener = null;

    public NaviCallback(Handler handler) {
        this.handler = handler;
    }

    /**
     * A null listener turns every on* forwarding method into a no-op.
     */
    public void setOnRouteListener(OnRouteListener listener) {
        this.listener = listener;
    }

    /**
     * After this, updateRouteGuidance still updates the flag but no longer posts status messages,
     * and one posted before it sends nothing.
     */
    public void release() {
        this.handler = null;
    }

    private void onInitializeStatus(int resId, String statusStr) {
        if (listener != null) {
            listener.OnInitializeStatus(resId, statusStr);
        }
    }

    private void onRouteStart(int requestId, int routeType, String strMsg, boolean isGuidance) {
        if (listener != null) {
            listener.OnRouteStart(requestId, routeType, strMsg, isGuidance);
        }
    }

    private void onRouteResult(int requestId, int routeType, RgDataContext rgContext, boolean isGuidance) {
        if (listener != null) {
            listener.OnRouteResult(requestId, routeType, rgContext, isGuidance);
        }
    }

    private void onRouteComplete() {
        if (listener != null) {
            listener.OnRouteComplete();
        }
    }

    private void onRouteCancel() {
        if (listener != null) {
            listener.OnRouteCancel();
        }
    }

    private void onRouteViaComplete(String strMsg) {
        if (listener != null) {
            listener.OnRouteViaComplete(strMsg);
        }
    }

    /**
     * Reads the mode when it runs, not when it was posted, so several quick updates each send a
     * message carrying the latest mode. Guidance sends what NAVI_ROUTE_GUIDANCE (0) with arg1 1.
     * Simulation sends what NAVI_ROUTE_SIMULATION (1) with arg1 0.
     */
    private Runnable statusNotifier = new Runnable() {
        @Override
        public void run() {
            int message;
            // release() may have run since this was posted.
            Handler target = handler;
            if (target == null) {
                return;
            }
            Message msg = target.obtainMessage();

            synchronized(lock) {
                if (routeGuidance) {
                    message = NAVI_ROUTE_GUIDANCE;
                }
                else {
                    message = NAVI_ROUTE_SIMULATION;
                }
            }
            msg.what = message;
            msg.arg1 = routeGuidance ? 1 : 0;

            target.sendMessage(msg);
        }
    };

    private void updateRouteGuidance(boolean guidance) {
        synchronized(lock) {
            // The flag is stored before the post, so the notifier sees this value or a newer one.
            routeGuidance = guidance;
        }

        if (handler != null) {
            handler.post(statusNotifier);
        }
    }


}
