package biz.garvoza.navi.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.stubs.engine.ShadowNativeNavi;

/** A map-data download as a screen starts it through the application's UpdateManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateManagerTest.DownloadingEngine.class)
public class UpdateManagerTest {

    /**
     * Test-only engine side of nativeRequestUpdate, with sizes and a failure to report: like the
     * engine, it downloads on its own thread and reports each packet, by the method name it is
     * handed, to the callback.
     */
    @Implements(className = "biz.garvoza.navi.NativeNavi", isInAndroidSdk = false)
    public static class DownloadingEngine extends ShadowNativeNavi {
        static int failWith;
        static Thread download;

        @Implementation
        protected static int nativeRequestUpdate(final int section, long online,
                final UpdateManager.UpdateCallback ucb, final String method) {
            download = new Thread(() -> {
                try {
                    java.lang.reflect.Method status = ucb.getClass().getMethod(method,
                            int.class, int.class, long.class, long.class, long.class, int.class);
                    if (failWith != 0) {
                        status.invoke(ucb, section, 0, 0L, 0L, 80L, failWith);
                        return;
                    }
                    status.invoke(ucb, section, 0, 40L, 40L, 80L, 0);
                    status.invoke(ucb, section, 0, 80L, 40L, 80L, 0);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            download.start();
            return 0;
        }
    }

    private final List<Object> seen = new ArrayList<>();
    private final List<Looper> threads = new ArrayList<>();
    private final UpdateManager.MapUpdateListenerCallback listener = new UpdateManager.MapUpdateListenerCallback() {
        @Override
        public void onData(UpdateManager.mapDownloadResult ret) {
            threads.add(Looper.myLooper());
            seen.add(ret.getReqType() + ":" + ret.getnSavedSize() + "/" + ret.getnSectionTotalSize());
        }

        @Override
        public void onError(int errCode) {
            threads.add(Looper.myLooper());
            seen.add(errCode);
        }
    };

    @After
    public void reset() {
        DownloadingEngine.failWith = 0;
    }

    private void download(int section) throws InterruptedException {
        UpdateManager manager = ((ANaviApplication) RuntimeEnvironment.getApplication()).getM_UpdateManager();
        manager.startMapDownload(section, 1, listener);
        DownloadingEngine.download.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadReportsProgressAndEndOnTheMainThread() throws InterruptedException {
        download(UpdateManager.MAP_DOWNLOAD_SEARCH);

        assertEquals(2, seen.size());
        assertEquals("2:80/80", seen.get(1));
        assertSame(Looper.getMainLooper(), threads.get(1));
    }

    @Test
    public void engineErrorReachesOnError() throws InterruptedException {
        DownloadingEngine.failWith = -5;
        download(UpdateManager.MAP_DOWNLOAD_BASEMAP);

        assertEquals(1, seen.size());
        assertEquals(-5, seen.get(0));
    }
}
