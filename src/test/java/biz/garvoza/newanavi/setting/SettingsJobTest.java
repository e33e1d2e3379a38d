/*
 * Drives the settings screens under Robolectric and checks that each setting is stored, used and
 * kept. Each test opens a screen directly, or through follow, which starts the Intent the previous
 * screen sent. It changes a setting by clicks or synthetic touches, then checks the stored
 * settings object and where the value is used: engine statics read by reflection, the route
 * request, the TTS language, string resources or row texts. restart then simulates a new process
 * so the value can be read again. setUp starts the main screen once so settings exist; tearDown
 * closes every recorded screen and resets the process-wide statics the tests change.
 */
package biz.garvoza.newanavi.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.drive.AMapAndoFragment;
import biz.garvoza.newanavi.list.labTestItemList;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.tts.TTSEngine;

/**
 * The settings screens: each setting is changed on its screen, read where the app uses it, and
 * read again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /** The third vehicle row, stored as the third vehicle code. */
    private static final int MEDIUM_VAN = saveSettingInfoList.CAR_SMALL_CAR + 2;

    /**
     * The reRoute string as the Korean resources give it. It is checked again after restart, which
     * sets the configuration back to US, so a match there shows the start reapplies the stored
     * language to the resources.
     */
    private static final String KOREAN_REROUTE = "경로를 벗어났습니다. 경로를 다시 탐색합니다.";

    /**
     * The Robolectric application; the vehicle test uses its route API instance and the unit test
     * saves settings through it.
     */
    private ANaviApplication app;
    /** The screens the test showed; the search screen's map draws on its thread until it ends. */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void setUp() {
        // The host has no media decoder; the main screen's warning sounds only need to open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        // The first start (system language English) loads and stores the settings.
        start();
    }

    @After
    public void tearDown() {
        // Closes in reverse order of opening, so each screen goes before the screen that started
        // it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            shown.get(i).close();
        }
        // Drops the TTS engine singleton so a voice language set by one test does not reach the
        // next.
        TTSEngine.RemoveInstance();
        // The main screens here are only created, each in a new process: the drive fragment
        // singleton they made goes with the process.
        ReflectionHelpers.setStaticField(AMapAndoFragment.class, "instance", null);
        // Same as in restart: no settings object stays in memory for the next test.
        ReflectionHelpers.setStaticField(ANaviApplication.class, "appSettingInfo", null);
        Locale.setDefault(Locale.US);
        // These FatosBuildConfig statics are process-wide; the lab test changes them, so each test
        // begins from develop server, online mode and result mode 0.
        FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Develop;
        FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE;
        FatosBuildConfig.setBuildSearchResultMode(0);
    }

    @Test
    public void vehicleAndFuelFromTheQuickSearchReachTheRouteRequest() throws Exception {
        // The quick search screen's settings button starts the settings screen by Intent; follow
        // builds it from that Intent.
        AMapNewQuickSearchActivity quickSearch = open(AMapNewQuickSearchActivity.class);
        quickSearch.findViewById(R.id.btn_setting).performClick();
        // A fresh install stores the vehicle code 101: the page shows it as the first row.
        AMapSettingActivity settings = follow(quickSearch, AMapSettingActivity.class);
        ListView common = common(settings);
        assertEquals("Compact car, Gasoline", rowData(common, AMapCommonSettingFragment.SETTING_CARINFO));

        clickRow(common, AMapCommonSettingFragment.SETTING_CARINFO);
        AMapCarInfoPopupActivity popup = follow(settings, AMapCarInfoPopupActivity.class);
        // carinfo2 is the third vehicle button, stored as CAR_SMALL_CAR + 2. release sends DOWN
        // then UP because these buttons act on release.
        release(popup.findViewById(R.id.carinfo2));
        // Fuel code 4, which the row later shows as "Electric".
        release(popup.findViewById(R.id.oilinfo4));
        assertEquals(MEDIUM_VAN, ANaviApplication.getAppSettingInfo().m_nCarInfo);
        assertEquals(4, ANaviApplication.getAppSettingInfo().m_nOilInfo);

        restart();
        assertEquals(MEDIUM_VAN, ANaviApplication.getAppSettingInfo().m_nCarInfo);
        settings = open(AMapSettingActivity.class);
        assertEquals("Medium van, Electric", rowData(common(settings), AMapCommonSettingFragment.SETTING_CARINFO));

        // Either callback counts the latch down, so the wait only needs the request to run to an
        // end, not to succeed. If neither arrives within 5 s, the test fails. m_RouteParam then
        // shows which vehicle and fuel the request took from the reloaded settings.
        PathPointInfo path = new PathPointInfo();
        path.reqType = 1;
        final CountDownLatch done = new CountDownLatch(1);
        app.getRouteApiInstance().findPathDataVol2(path, new ANaviApplication.RouteListenerCallback() {
            public void onRouteData(ByteArrayOutputStream result, boolean isLocalData) { done.countDown(); }
            public void onErrorCode(int errorCode) { done.countDown(); }
            public void onRouteStart() { }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(MEDIUM_VAN, app.getRouteApiInstance().m_RouteParam.carType);
        assertEquals(4, app.getRouteApiInstance().m_RouteParam.oilInfo);
    }

    @Test
    public void languageChoiceSwitchesEngineVoiceAndScreens() {
        AMapSettingActivity settings = open(AMapSettingActivity.class);
        clickRow(common(settings), AMapCommonSettingFragment.SETTING_DEFAULT_LANGUAGE);
        AMapLanguageSelectActivity languages = follow(settings, AMapLanguageSelectActivity.class);
        // Row 0 is the language the test expects as code 0 and TTS language "ko".
        clickRow((ListView) languages.findViewById(R.id.list_languageinfo), 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Runs the work the confirm button posted: storing the code, telling the engine and
        // switching the voice.
        ShadowLooper.idleMainLooper();

        assertEquals(0, ANaviApplication.getAppSettingInfo().m_nDefaultLanguage);
        assertEquals(0, engineInt("langType"));
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("ko", shadowOf(voice).getCurrentLanguage().getLanguage());
        assertEquals(KOREAN_REROUTE, app.getString(R.string.reRoute));
        assertTrue(languages.isFinishing());
        // The settings page reloads itself for the new language.
        assertTrue(settings.isFinishing());
        // The settings page finished and restarted itself; follow picks up the Intent it sent.
        settings = follow(settings, AMapSettingActivity.class);
        assertEquals("한국어 >", rowData(common(settings), AMapCommonSettingFragment.SETTING_DEFAULT_LANGUAGE));

        restart();
        assertEquals(KOREAN_REROUTE, app.getString(R.string.reRoute));
        settings = open(AMapSettingActivity.class);
        clickRow(common(settings), AMapCommonSettingFragment.SETTING_CLAUSE);
        AMapClauseActivity terms = follow(settings, AMapClauseActivity.class);
        // After restart the system locale is US, yet the Korean terms page loads, so the page is
        // chosen by the stored language.
        assertEquals("file:///android_asset/setting/clause_auto_kor.htm", page(terms));
    }

    @Test
    public void termsVersionAndCopyrightRowsOpenTheirPages() {
        AMapSettingActivity settings = open(AMapSettingActivity.class);
        // The settings screen stays open across the three clicks; each follow consumes the next
        // Intent it sent.
        ListView common = common(settings);

        clickRow(common, AMapCommonSettingFragment.SETTING_CLAUSE);
        AMapClauseActivity terms = follow(settings, AMapClauseActivity.class);
        assertEquals("file:///android_asset/setting/clause_auto_eng.htm", page(terms));

        clickRow(common, AMapCommonSettingFragment.SETTING_VERSIONINFO);
        AMapVersionInfoActivity version = follow(settings, AMapVersionInfoActivity.class);
        ListView versions = version.findViewById(R.id.list_versioninfo);
        // Row 0 of the version list is the app version from FatosBuildConfig.
        assertEquals(FatosBuildConfig.FatosAppVersion, rowData(versions, 0));
        assertEquals("20250101", rowData(versions, 2));

        clickRow(common, AMapCommonSettingFragment.SETTING_COPYRIGHT);
        AMapCopyrightActivity copyright = follow(settings, AMapCopyrightActivity.class);
        assertEquals("file:///android_asset/setting/copyright_auto_eng.htm", page(copyright));
    }

    @Test
    public void labTestUnlocksHiddenEntriesAndChoosesResultsAndServer() {
        AMapSettingActivity settings = open(AMapSettingActivity.class);
        clickRow(common(settings), AMapCommonSettingFragment.SETTING_LABTEST);
        AMapLabTestActivity lab = follow(settings, AMapLabTestActivity.class);
        ListView rows = lab.findViewById(R.id.list_labtest);
        // Choosing row 0 stores lab test 0 and returns to settings, so the lab screen is opened
        // again below.
        clickRow(rows, 0);
        assertEquals(0, ANaviApplication.getAppSettingInfo().m_nLabTest);

        lab = open(AMapLabTestActivity.class);
        rows = lab.findViewById(R.id.list_labtest);
        assertEquals(2, rows.getAdapter().getCount());
        // Six taps on the title show the alternative results entry.
        View title = lab.findViewById(R.id.lab_title_layout);
        // Each tap counts toward the sixth, which adds a third row; clicking that row stores 2 and
        // switches search results to mode 1.
        for (int i = 0; i < 6; i++)
            title.performClick();
        assertEquals(3, rows.getAdapter().getCount());
        clickRow(rows, 2);
        assertEquals(2, ANaviApplication.getAppSettingInfo().m_nLabTest);
        assertEquals(1, FatosBuildConfig.getBuildSearchResultMode());
        // A 3 s hold on the title text shows the server and offline entries.
        long now = SystemClock.uptimeMillis();
        // Aim at the title's centre. The main looper is advanced 3 s between DOWN and UP so the
        // hold timer fires, and the UP carries the same 3000 ms later event time.
        float x = title.getWidth() / 2f, y = title.getHeight() / 2f;
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        title.dispatchTouchEvent(MotionEvent.obtain(now, now + 3000, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(5, rows.getAdapter().getCount());
        // Row 3, with code "8088", selects the develop route server and sets m_bDevServerMode.
        assertEquals("8088", ((labTestItemList) rows.getAdapter().getItem(3)).getCode());
        clickRow(rows, 3);
        assertTrue(ANaviApplication.getAppSettingInfo().m_bDevServerMode);
        assertEquals(FatosBuildConfig.eCommercialMode.Develop, FatosBuildConfig.buildRouteServerType);

        // Sets the opposite values before restart, so the checks after it prove that the start
        // applies the stored lab choices.
        FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Commercial;
        FatosBuildConfig.setBuildSearchResultMode(0);
        restart();
        assertEquals(FatosBuildConfig.eCommercialMode.Develop, FatosBuildConfig.buildRouteServerType);
        assertEquals(1, FatosBuildConfig.getBuildSearchResultMode());
        lab = open(AMapLabTestActivity.class);
        rows = lab.findViewById(R.id.list_labtest);
        // After restart all five rows show without the taps or the hold; rb_Choice marks both row
        // 2 and row 3 as chosen.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, choice(rows, 2));
        assertEquals(View.VISIBLE, choice(rows, 3));
    }

    @Test
    public void routeColourPickerColoursTheNaviPageRow() {
        AMapSettingActivity settings = open(AMapSettingActivity.class);
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(1);
        clickRow(navi(settings), AMapNaviSettingFragment.SETTING_NAVI_ROUTELINE_COLOR);
        AMapRouteLineSelectorActivity picker = follow(settings, AMapRouteLineSelectorActivity.class);
        TextView title = picker.findViewById(R.id.poi_search_text_view);
        assertEquals("Route line colour", title.getText().toString());
        // The helper leaves button 8's colour stored; button 5 then replaces it.
        assertButtonsShowTheColourTheyStore(picker);
        picker.findViewById(R.id.color_button_5).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(0xFF759DF9, ANaviApplication.getAppSettingInfo().m_nRouteColor);

        restart();
        settings = open(AMapSettingActivity.class);
        ListView navi = navi(settings);
        // Builds the row fresh after restart, so the swatch colour comes from the reloaded
        // settings.
        View row = navi.getAdapter().getView(AMapNaviSettingFragment.SETTING_NAVI_ROUTELINE_COLOR, null, navi);
        View swatch = row.findViewById(R.id.route_line_color);
        assertEquals(0xFF759DF9, ((ColorDrawable) swatch.getBackground()).getColor());
    }

    @Test
    public void dynamicZoomRowTurnsItOff() {
        AMapSettingActivity settings = open(AMapSettingActivity.class);
        ListView navi = navi(settings);
        assertEquals("On", rowData(navi, AMapNaviSettingFragment.SETTING_NAVI_ROUTE_DYNAMICZOOM));
        // Each click flips the value; from the default On, one click gives Off.
        clickRow(navi, AMapNaviSettingFragment.SETTING_NAVI_ROUTE_DYNAMICZOOM);
        assertEquals("Off", rowData(navi, AMapNaviSettingFragment.SETTING_NAVI_ROUTE_DYNAMICZOOM));

        restart();
        assertFalse(ANaviApplication.getAppSettingInfo().m_bDynamicZoom);
        settings = open(AMapSettingActivity.class);
        assertEquals("Off", rowData(navi(settings), AMapNaviSettingFragment.SETTING_NAVI_ROUTE_DYNAMICZOOM));
    }

    @Test
    public void unitRowsSetKilometresForEngineAndPage() {
        // Miles stored by an earlier version reach the engine at the start.
        ANaviApplication.getAppSettingInfo().m_nDistUnit = 1;
        ANaviApplication.getAppSettingInfo().m_nSpeedUnit = 1;
        app.saveSettingInfo(app, ANaviApplication.getAppSettingInfo());
        restart();
        assertEquals(1, engineInt("distUnit"));
        AMapSettingActivity settings = open(AMapSettingActivity.class);
        ListView common = common(settings);
        assertEquals("mile >", rowData(common, AMapCommonSettingFragment.SETTING_DIST_UNIT));

        // Each unit row flips between its two units. The engine fields change at once, before any
        // restart.
        clickRow(common, AMapCommonSettingFragment.SETTING_DIST_UNIT);
        clickRow(common, AMapCommonSettingFragment.SETTING_SPEED_UNIT);
        assertEquals("km >", rowData(common, AMapCommonSettingFragment.SETTING_DIST_UNIT));
        assertEquals("km/h >", rowData(common, AMapCommonSettingFragment.SETTING_SPEED_UNIT));
        assertEquals(0, engineInt("distUnit"));
        assertEquals(0, engineInt("speedUnit"));

        restart();
        assertEquals(0, ANaviApplication.getAppSettingInfo().m_nDistUnit);
        assertEquals(0, ANaviApplication.getAppSettingInfo().m_nSpeedUnit);
    }

    @Test
    public void anEnabledRowInTheRowOfADisabledOneIsNotGreyed() {
        ListView navi = navi(open(AMapSettingActivity.class));
        // A row built for an enabled setting, used as the reference colour.
        View fresh = navi.getAdapter().getView(AMapNaviSettingFragment.SETTING_NAVI_ROUTE_DYNAMICZOOM, null, navi);
        // As the list scrolls, it hands the row of a disabled setting over to an enabled one.
        View disabled = navi.getAdapter().getView(AMapNaviSettingFragment.SETTING_NAVI_ROUTE_OPTION, null, navi);
        // convertView is the disabled row, so the adapter must reset the title colour when it
        // reuses a view; if it does not, the reused row keeps the grey.
        View reused = navi.getAdapter().getView(AMapNaviSettingFragment.SETTING_NAVI_ROUTE_DYNAMICZOOM, disabled, navi);
        assertEquals(((TextView) fresh.findViewById(R.id.setting_title)).getCurrentTextColor(),
                ((TextView) reused.findViewById(R.id.setting_title)).getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSidePanelsSetVehicleAndColour() {
        AMapSettingActivity settings = open(AMapSettingActivity.class);
        // In landscape the vehicle buttons sit on the settings screen itself instead of in a
        // popup.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.carinfo_layout).getVisibility());
        release(settings.findViewById(R.id.carinfo3));
        // carinfo3 stores CAR_SMALL_CAR + 3. The fuel was not touched, so the row still shows the
        // default gasoline.
        assertEquals(saveSettingInfoList.CAR_SMALL_CAR + 3, ANaviApplication.getAppSettingInfo().m_nCarInfo);
        assertEquals("Large van, Gasoline", rowData(common(settings), AMapCommonSettingFragment.SETTING_CARINFO));

        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.routeline_layout).getVisibility());
        assertButtonsShowTheColourTheyStore(settings);
        // Runs after the helper's nine clicks, so 0xFF0000FF can only come from button 2.
        settings.findViewById(R.id.color_button_2).performClick();
        assertEquals(0xFF0000FF, ANaviApplication.getAppSettingInfo().m_nRouteColor);

        restart();
        assertEquals(saveSettingInfoList.CAR_SMALL_CAR + 3, ANaviApplication.getAppSettingInfo().m_nCarInfo);
        assertEquals(0xFF0000FF, ANaviApplication.getAppSettingInfo().m_nRouteColor);
    }

    /**
     * Opens with no Intent extras, as a launcher start would.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return show(Robolectric.buildActivity(screen));
    }

    /**
     * setup() takes the screen through create, start and resume. Keeping the controller lets
     * tearDown close it.
     */
    private <T extends Activity> T show(ActivityController<T> screen) {
        shown.add(screen.setup());
        return screen.get();
    }

    /** Each of the nine colour buttons shows the colour that a tap on it stores. */
    private static void assertButtonsShowTheColourTheyStore(Activity screen) {
        // Resolves color_button_0 to color_button_8 by name. After each click, the stored route
        // colour must equal that button's ColorDrawable background, and the last click leaves
        // button 8's colour stored.
        for (int i = 0; i < 9; i++) {
            View button = screen.findViewById(screen.getResources().getIdentifier("color_button_" + i, "id", screen.getPackageName()));
            button.performClick();
            assertEquals(ANaviApplication.getAppSettingInfo().m_nRouteColor, ((ColorDrawable) button.getBackground()).getColor());
        }
    }

    /**
     * The general settings page's list; navi returns the navigation page's list.
     */
    private static ListView common(Activity settings) {
        return settings.findViewById(R.id.list_common_setting);
    }

    private static ListView navi(Activity settings) {
        return settings.findViewById(R.id.list_navi_setting);
    }

    private static String page(Activity screen) {
        // The URL last loaded into the screen's WebView, as the shadow records it.
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static int choice(ListView rows, int position) {
        // Builds a fresh row so its rb_Choice visibility reflects the adapter's current choices;
        // VISIBLE marks a chosen entry.
        return rows.getAdapter().getView(position, null, rows).findViewById(R.id.rb_Choice).getVisibility();
    }

    /** Starts the screen that `from` asked for, as the system would. */
    private <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Consumes the next started Intent. If the screen started nothing, the test fails here,
        // and a different class fails the equals check. Building from the Intent itself passes its
        // extras on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T next = show(Robolectric.buildActivity(expected, intent));
        ShadowLooper.idleMainLooper();
        return next;
    }

    /** The engine stand-in's state. */
    private static Class<?> engine() {
        try {
            return Class.forName("biz.garvoza.stubs.engine.Engine");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int engineInt(String field) {
        // Reads a static int field of the engine class, such as langType, distUnit or speedUnit.
        return (Integer) ReflectionHelpers.getStaticField(engine(), field);
    }

    /**
     * A new process: a fresh engine, the system's resources, no settings in memory; then the main
     * screen starts.
     */
    private void restart() {
        // Resets the engine and its native navigation with this test's class loader before the
        // settings object is dropped. The resources and default locale go back to US, so any
        // language seen after start() comes from the stored settings.
        ReflectionHelpers.callStaticMethod(engine(), "reset");
        ReflectionHelpers.callStaticMethod(engine(), "resetNativeNavi",
                ReflectionHelpers.ClassParameter.from(ClassLoader.class, getClass().getClassLoader()));
        ReflectionHelpers.setStaticField(ANaviApplication.class, "appSettingInfo", null);
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(Locale.US);
        app.getResources().updateConfiguration(config, null);
        Locale.setDefault(Locale.US);
        start();
    }

    private static void start() {
        // Only creates the main screen, which loads or stores settings and pushes them to the
        // engine. It is not put in shown, which is why tearDown clears the drive fragment
        // singleton.
        Robolectric.buildActivity(AMapMainActivity.class).create();
        ShadowLooper.idleMainLooper();
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row view fresh instead of taking a list child, and passes the position as
        // both position and id. The looper is then idled so posted work completes.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static String rowData(ListView list, int position) {
        // Reads the setting_data text of a freshly built row, so a change shows right after a
        // click without a layout pass.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.setting_data)).getText().toString();
    }

    /** The vehicle and fuel buttons choose on the finger's release. */
    private static void release(View button) {
        // DOWN and UP at the same time and point (1, 1), so no hold is registered between them.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
