/*
 * Calls the search helpers of newanavi/manager against the local servers and checks the reply each
 * posts to a handler and the results it leaves in the application. The servers start once per
 * class. Each test gets the application with its language refreshed and a fresh HandlerReplies,
 * whose next() gives the Bundle of the posted reply. The application's result lists are read only
 * after next() has returned. Static switches a test sets are cleared again in finally blocks.
 */
package biz.garvoza.newanavi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import biz.garvoza.HandlerReplies;
import biz.garvoza.config.ErrorMessage;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.list.evSearchDataItemDetailList;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.stubs.server.LocalServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The searches of newanavi/manager, answered by the local replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerSearchTest {
    // The app's default position, in central Seoul.
    private static final double LON = 126.9850103;
    private static final double LAT = 37.5650745;

    private ANaviApplication app;
    private HandlerReplies replies;

    @BeforeClass
    public static void servers() {
        LocalServers.start();
    }

    @Before
    public void setUp() {
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        // The language is refreshed before each test. The address checks accept either the Korean
        // or the English name, so either setting passes.
        app.updateLanguage();
        replies = new HandlerReplies();
    }

    /**
     * Runs an EV search of km kilometres around the default position and returns the station IDs
     * in the order the application lists them. The search centre is read from the saved world
     * coordinates, so both are set first. Each station must lie within km times 1000 metres by
     * AMapEVSearchUtil.distance, which takes latitude before longitude. Its reported distance must
     * agree to within one percent, so at 1500 m the tolerance is 15 m.
     */
    private List<String> evSearch(String km) throws Exception {
        AMapPositionManager.m_nWSaveLonX = AMapPositionManager.mglDegreeToWorld(LON);
        AMapPositionManager.m_nWSaveLatY = AMapPositionManager.mglDegreeToWorld(LAT);
        new AMapEVSearchUtil(app).requestMapSearch(replies.handler, km);
        assertEquals("success_evware_result", replies.next().getString("result"));
        List<String> ids = new ArrayList<>();
        for (evSearchDataItemDetailList s : app.getEVWareSearchData()) {
            double d = AMapEVSearchUtil.distance(LAT, LON, Double.parseDouble(s.getCoordY()), Double.parseDouble(s.getCoordX()));
            assertTrue(s.getGoalPosName() + " lies " + d + " m away", d <= Integer.parseInt(km) * 1000);
            assertEquals(d, s.getDistance(), d / 100);
            ids.add(s.getID());
        }
        return ids;
    }

    @Test
    public void evSearchGivesTheStationsWithinTheDistance() throws Exception {
        // The same centre is searched at 2 km and then at 5 km: the wider circle must hold every
        // nearer station and at least one more.
        List<String> near = evSearch("2");
        List<String> wider = evSearch("5");
        assertFalse(near.isEmpty());
        assertTrue(wider.size() > near.size());
        assertTrue(wider.containsAll(near));
    }

    @Test
    public void evPickerGivesThePickedStation() throws Exception {
        // Asks for the single station E005, passing the default position in world coordinates, and
        // expects only that station back.
        new AMapEVPickerSearchUtil(app).requestMapSearch(replies.handler, "E005",
                AMapPositionManager.mglDegreeToWorld(LON), AMapPositionManager.mglDegreeToWorld(LAT));
        assertEquals("success_evware_result", replies.next().getString("result"));
        assertEquals(1, app.getEVWareSearchData().size());
        evSearchDataItemDetailList s = app.getEVWareSearchData().get(0);
        assertEquals("E005", s.getID());
        assertEquals(127.0095, Double.parseDouble(s.getCoordX()), 1e-5);
        assertEquals(37.5670, Double.parseDouble(s.getCoordY()), 1e-5);
    }

    @Test
    public void addressSearchGivesTheNearestPlacesAddress() throws Exception {
        // The shared instance is created with a key before the request is made.
        AMapFatosSearchUtil.CreateInstance(app, "key");
        // Beside Seoul City Hall.
        new AMapFatosSearchUtil(app).requestAddrSearch(replies.handler, 37.5667, 126.9781, false);
        Bundle b = replies.next();
        assertEquals("success_fatosgeocording_result", b.getString("result"));
        // The pattern lets any text come before the block and lot number, in either language.
        assertTrue(b.getString("Addr"), b.getString("Addr").matches(".*(태평로1가|Taepyeongno 1-ga) 31"));
    }

    @Test
    public void naverKeywordSearchGivesMatchingPlaces() throws Exception {
        new AMapNaverSearchUtil(app).requestMapSearch(replies.handler, "타워");
        assertEquals("success_naver_result", replies.next().getString("result"));
        List<String> names = new ArrayList<>();
        for (POIItem p : app.getPoiSearchDataNaver()) {
            names.add(p.name);
            if (p.name.equals("남산서울타워")) {
                // Sent in KATEC metres and converted back by the app.
                assertEquals(126.98820, p.getFrontLongitudeX(), 2e-5);
                assertEquals(37.55119, p.getFrontLatitudeY(), 2e-5);
            }
        }
        // The names must come back in exactly this order, with nothing else.
        assertEquals(List.of("남산서울타워", "롯데월드타워"), names);
    }

    @Test
    public void naverSearchWithoutMatchReportsAnError() throws Exception {
        new AMapNaverSearchUtil(app).requestMapSearch(replies.handler, "없는장소");
        // A keyword that matches nothing gives the error result, not an empty success.
        assertEquals("error_naver_result", replies.next().getString("result"));
    }

    @Test
    public void nostraKeywordSearchGivesMatchingPlaces() throws Exception {
        ArrayList<String> request = new ArrayList<>(List.of("park", "TH", "100.5", "13.7"));
        new AMapNostraSearchUtil(app).NostraLocationSearch(replies.handler, request);
        assertEquals("FME_SUCCESS_SEARCH_SUCCESS", replies.next().getString("result"));
        List<String> names = new ArrayList<>();
        // The places returned are in Seoul and the request point lies thousands of kilometres
        // away. Each distance can exceed 3,000,000 only if the kilometres sent were turned into
        // metres.
        for (POIItem p : app.getPoiSearchDataNostra()) {
            names.add(p.name);
            // Sent in km, kept in metres.
            assertTrue(p.nFromCurPosDist > 3000000);
        }
        assertEquals(List.of("Seoul Forest", "Yeouido Hangang Park", "Cheonggye Plaza"), names);
    }
    @Test
    public void googleAddressSearchGivesTheNearestPlacesAddress() throws Exception {
        // Beside Seoul Station.
        new AMapGoogleSearchUtil(app).requestAddrSearch(replies.handler, 37.5547, 126.9706, true);
        Bundle b = replies.next();
        assertEquals(ErrorMessage.ADDR_SEARCH_SUCCESS, b.getInt(ErrorMessage.ADDR_SEARCH_RESULT));
        assertTrue(b.getString(ErrorMessage.ADDR_SEARCH_SUCCESS_RESULT),
                b.getString(ErrorMessage.ADDR_SEARCH_SUCCESS_RESULT).matches(".*(봉래동2가|Bongnae-dong 2-ga) 122"));
    }

    @Test
    public void onemapKeywordSearchGivesMatchingPlaces() throws Exception {
        // Onemap results land in the same list as the Nostra ones, which is read below.
        AMapOnemapUtil.getInstance(app).OnemapLocationSearch(replies.handler, new ArrayList<>(List.of("tower")));
        assertEquals("FME_SUCCESS_SEARCH_SUCCESS", replies.next().getString("result"));
        List<String> names = new ArrayList<>();
        for (POIItem p : app.getPoiSearchDataNostra()) {
            names.add(p.name);
        }
        assertEquals(List.of("N Seoul Tower", "Lotte World Tower"), names);
    }

    @Test
    public void cileRouteEditGivesTheStopsInOrder() throws Exception {
        // The route-edit switch is static. It is set only around the call and cleared in finally,
        // so later tests see it off.
        FatosBuildConfig.m_bRouteEdit = true;
        try {
            new AMapCileSearchUtil(app).LocationSearch(replies.handler);
            assertEquals("FME_SUCCESS_SEARCH_SUCCESS", replies.next().getString("result"));
        } finally {
            FatosBuildConfig.m_bRouteEdit = false;
        }
        List<String> names = new ArrayList<>();
        // The stops are checked in the order the bus list holds them.
        for (POIItem p : app.getPoiSearchDataCileBus()) {
            names.add(p.name);
        }
        assertEquals(List.of("서울역버스환승센터", "숭례문 정류장", "시청앞 덕수궁 정류장", "광화문 정류장"), names);
    }
}
