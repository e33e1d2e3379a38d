package biz.garvoza.examples.sdk;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;

import biz.garvoza.fminterface.FMBaseActivity;
import biz.garvoza.fminterface.drivefragment.AMapSDKCommonRGInfoFragment;
import biz.garvoza.navi.DrivingHabit;
import biz.garvoza.newanavi.list.poiDataItemDetailList;

/**
 * Example host of the navigation SDK: it initializes the engine, shows the SDK's guidance
 * fragment and routes from the current position to a goal.
 */
public class SdkHostActivity extends FMBaseActivity {
    public static final String GUIDANCE_TAG = "sdk_guidance";

    /** initFatosNaviEngine's result: 1 when the engine is ready, else the SDK shows why not. */
    public int engineResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            engineResult = initFatosNaviEngine();
        } catch (IOException e) {
            engineResult = -1;
        }
        if (engineResult == 1) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AMapSDKCommonRGInfoFragment(), GUIDANCE_TAG)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The SDK's release: trip, receivers, map handles, voice and GPS service.
        releaseFatosAuto();
        super.onDestroy();
    }

    /** Routes from the current position to the goal; guidance starts when the route arrives. */
    public void routeTo(String name, double lon, double lat) {
        poiDataItemDetailList goal = new poiDataItemDetailList();
        goal.setGoalPosName(name);
        goal.setCoordX(Double.toString(lon));
        goal.setCoordY(Double.toString(lat));
        goal.setFrontCoordX(Double.toString(lon));
        goal.setFrontCoordY(Double.toString(lat));
        route(goal);
    }

    /** The months ("<year>년<month>월", newest first) of which the engine has driving statistics. */
    public ArrayList<String> drivingHabitMonths() {
        return DrivingHabit.getDriveHabitMonthList();
    }
}
