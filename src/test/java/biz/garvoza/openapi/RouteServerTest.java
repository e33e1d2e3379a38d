/*
 * Runs Route's place search, autocomplete and route request against LocalServers, which start once
 * for the class. Each test gets a new Route. Route answers through callbacks, so every test
 * completes a CompletableFuture from its callback and waits at most ten seconds. A callback that
 * never comes therefore fails with a timeout instead of hanging the run. One test swaps Route's
 * static autocomplete URL to make a request fail, then checks that a later identical request still
 * gets its answer.
 */
package biz.garvoza.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.stubs.server.LocalServers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Route's place search and route request, answered by the local replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class RouteServerTest {
    private Route route;

    @BeforeClass
    public static void servers() {
        // The servers start once in a static hook for the whole class, not before each test.
        LocalServers.start();
    }

    @Before
    public void setUp() {
        // A fresh Route per test; the retry test deliberately reuses one instance for both of its
        // requests.
        route = new Route("key", RuntimeEnvironment.getApplication());
    }

    @Test
    public void keywordSearchGivesMatchingPlaces() throws Exception {
        CompletableFuture<ArrayList<POIItem>> found = new CompletableFuture<>();
        // The method reference found::complete is the callback, so the future holds whatever list
        // Route hands back.
        route.findAllPOI("시장", found::complete);
        ArrayList<POIItem> items = found.get(10, TimeUnit.SECONDS);
        assertEquals(2, items.size());
        for (POIItem p : items) {
            // The name is passed as the failure message, so a failing item shows which place broke
            // the rule.
            assertTrue(p.getPOIName(), p.getPOIName().contains("시장"));
            assertTrue(p.getPOIAddress(), p.getPOIAddress().startsWith("서울특별시 "));
            // Latitude above 37 and longitude above 126 is a loose bound that each place's
            // coordinates must pass.
            assertTrue(p.getLatitudeY() > 37 && p.getLongitudeX() > 126);
        }
    }

    @Test
    public void autoCompleteGivesMatchingNames() throws Exception {
        CompletableFuture<ArrayList<String>> names = new CompletableFuture<>();
        route.autoComplete("덕수궁", names::complete);
        // List.equals compares element by element in order, so an ArrayList in the same order
        // matches List.of.
        assertEquals(List.of("덕수궁", "시청앞 덕수궁 정류장"), names.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void autoCompleteAsksAgainAfterAFailedRequest() throws Exception {
        // autoCompleteUrl is static and shared by every Route, so its value is saved and restored
        // in finally; otherwise later tests would hit the dead port.
        String url = ReflectionHelpers.getStaticField(Route.class, "autoCompleteUrl");
        // Nothing listens on port 1.
        ReflectionHelpers.setStaticField(Route.class, "autoCompleteUrl", "https://127.0.0.1:1/top/pois/autoComplete/?");
        try {
            CompletableFuture<ArrayList<String>> none = new CompletableFuture<>();
            route.autoComplete("경복궁", none::complete);
            // A failed request must still call back, with an empty list; if it did not, get would
            // time out.
            assertTrue(none.get(10, TimeUnit.SECONDS).isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Route.class, "autoCompleteUrl", url);
        }
        CompletableFuture<ArrayList<String>> names = new CompletableFuture<>();
        route.autoComplete("경복궁", names::complete);
        // The same query asked again after the failure gets its name, so the failed attempt did
        // not leave an empty answer behind for that query.
        assertEquals(List.of("경복궁"), names.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void routeRequestGivesARouteFromStartToGoal() throws Exception {
        // The path info is the application's shared static instance; x is longitude and y is
        // latitude for both start and end.
        PathPointInfo info = ANaviApplication.getRoutePathInfo();
        info.setRpType(Route.Type.TMAP_CAR_PATH1);
        info.startX = 126.9850103;
        info.startY = 37.5650745;
        info.endX = 126.97068;
        info.endY = 37.55465;
        CompletableFuture<ByteArrayOutputStream> data = new CompletableFuture<>();
        // Errors are ignored here: if one arrives, data is never completed and get fails on its
        // timeout.
        route.findPathData(info, new ANaviApplication.RouteListenerCallback() {
            public void onRouteData(ByteArrayOutputStream result, boolean isLocalData) {
                data.complete(result);
            }

            public void onErrorCode(int errorCode) {
            }

            public void onRouteStart() {
            }
        });
        ByteArrayOutputStream bytes = data.get(10, TimeUnit.SECONDS);
        assertNotNull(bytes);
        // The route bytes are decoded as UTF-8 and parsed as one JSON object whose start and goal
        // must echo the request.
        JsonObject body = JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(126.9850103, body.getAsJsonObject("start").get("x").getAsDouble(), 1e-9);
        assertEquals(37.5650745, body.getAsJsonObject("start").get("y").getAsDouble(), 1e-9);
        assertEquals(126.97068, body.getAsJsonObject("goal").get("x").getAsDouble(), 1e-9);
        assertEquals(37.55465, body.getAsJsonObject("goal").get("y").getAsDouble(), 1e-9);
        JsonArray links = body.getAsJsonArray("links");
        assertFalse(links.isEmpty());
        // Only the last link's type is checked, apart from the list not being empty.
        assertEquals(50, links.get(links.size() - 1).getAsJsonObject().get("type").getAsInt());
    }
}
