/*
 * Receives the outcome of the route search started by FindPathTask. On success it stores the route
 * data in the application, resets the last result and asks the owning FMInterface to apply it. On
 * failure it sends an FME_ERROR_ROUTE message to resultHandler2 if that handler exists, and for
 * error code 1 it also shows a toast first.
 */
package biz.garvoza.fminterface;

import android.os.Bundle;
import android.os.Message;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.splash.FatosToast;

import java.io.ByteArrayOutputStream;

class RouteCallback implements ANaviApplication.RouteListenerCallback {
    final FindPathTask findPathTask;

    RouteCallback(FindPathTask findPathTask) {
        this.findPathTask = findPathTask;
    }

    @Override
    public void onRouteStart() {
    }

    // Route 경로를 찾기 성공 시 결과 반환 이벤트
    @Override
    public void onRouteData(final ByteArrayOutputStream baos, final boolean isLocalRoutingResult) {
        // The data is stored and the last result set to -1 before applyRouteResult runs, so that
        // step sees the new route.
        FMInterface.naviApp.setRouteData(baos, isLocalRoutingResult);
        FMInterface.naviApp.setM_nLastRpResult(-1, isLocalRoutingResult);
        findPathTask.routePathThread.fmInterface.applyRouteResult(isLocalRoutingResult);
    }

    // Route 경로를 찾기 실패 시 결과 반환 이벤트
    @Override
    public void onErrorCode(final int resultNumber) {
        // Only code 1 shows the toast; every code, 1 included, produces the same error message.
        if (resultNumber == 1)	{

            FatosToast.ShowFatosYellow(FMInterface.appContext.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));

            if(findPathTask.routePathThread.fmInterface.resultHandler2 != null) {
                // obtainMessage returns a Message already targeted at this handler, so sendMessage
                // delivers it there.
                Message errorMsg = findPathTask.routePathThread.fmInterface.resultHandler2.obtainMessage();
                Bundle b = new Bundle();
                b.putString("result", "FME_ERROR_ROUTE");
                errorMsg.setData(b);
                findPathTask.routePathThread.fmInterface.resultHandler2.sendMessage(errorMsg);
            }
        }
        else {
            if(findPathTask.routePathThread.fmInterface.resultHandler2 != null) {
                Message errorMsg = findPathTask.routePathThread.fmInterface.resultHandler2.obtainMessage();
                Bundle b = new Bundle();
                b.putString("result", "FME_ERROR_ROUTE");
                errorMsg.setData(b);
                findPathTask.routePathThread.fmInterface.resultHandler2.sendMessage(errorMsg);
            }
        }
    }
};
