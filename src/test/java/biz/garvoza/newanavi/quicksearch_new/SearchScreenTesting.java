package biz.garvoza.newanavi.quicksearch_new;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import biz.garvoza.R;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.stubs.engine.ShadowNativeNavi;

/** What the search screens' tests share: the stores' entries, the main screen's set-up, list rows. */
public final class SearchScreenTesting {
    private SearchScreenTesting() {
    }

    public static ANaviApplication app() {
        return (ANaviApplication) RuntimeEnvironment.getApplication();
    }

    public static poiDataItemDetailList place(String name, String lon, String lat) {
        poiDataItemDetailList p = new poiDataItemDetailList();
        p.setGoalPosName(name);
        p.setAddrName(name + " street");
        p.setCoordX(lon);
        p.setCoordY(lat);
        p.setPlusCount();
        return p;
    }

    /**
     * What AMapMainActivity, below every search screen, has set up before one starts: its toast,
     * the position store and the route API.
     */
    public static void mainScreenReady() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        FatosToast.CreateInstance(main.getApplicationContext(), main);
        AMapPositionManager.CreateInstance(main);
        app().createRoute();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** The names the list shows, top first. */
    public static ArrayList<String> shownNames(ListView list, int nameId) {
        layOut(list);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** The entries of the list's adapter, top first. */
    public static ArrayList<String> items(ListView list) {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getItem(i).toString());
        }
        return out;
    }

    /** Lays the list out tall enough to show every row. */
    public static void layOut(ListView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** Taps button index of the swipe menu of the shown row at position. */
    public static void swipeMenuClick(ListView list, int position, int index) {
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
        idle();
    }

    /** The text of the latest yellow FatosToast. */
    public static String yellowToast() {
        View v = ShadowToast.getLatestToast().getView();
        return ((TextView) v.findViewById(R.id.text_fatos_yellow)).getText().toString();
    }

    /** Runs the main looper until done holds; the app's own threads answer meanwhile. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** The engine stand-in, noting the route format each route is handed over in. */
    @Implements(className = "biz.garvoza.navi.NativeNavi", isInAndroidSdk = false)
    public static class RouteTypeRecorder extends ShadowNativeNavi {
        public static int type = -1;

        @Implementation
        protected static boolean nativeSetRoute(int type, boolean forDisplay, byte[] data, int len,
                                                RgDataContext ctx) {
            RouteTypeRecorder.type = type;
            return ShadowNativeNavi.nativeSetRoute(type, forDisplay, data, len, ctx);
        }
    }
}
