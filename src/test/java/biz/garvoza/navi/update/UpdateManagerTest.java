package biz.garvoza.navi.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biz.garvoza.newanavi.ANaviApplication;

/** Map update: a section's download reports through the manager to its listener. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Test
    public void requestedSectionReportsItsProgressAndEnd() {
        ANaviApplication app = (ANaviApplication) RuntimeEnvironment.getApplication();
        List<Integer> sections = new ArrayList<>();
        List<Integer> errors = new ArrayList<>();

        int accepted = app.getM_UpdateManager().startMapDownload(UpdateManager.MAP_DOWNLOAD_SEARCH, 1,
                new UpdateManager.MapUpdateListenerCallback() {
                    @Override
                    public void onData(UpdateManager.mapDownloadResult ret) {
                        sections.add(ret.getReqType());
                    }

                    @Override
                    public void onError(int errCode) {
                        errors.add(errCode);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, accepted);
        assertTrue(errors.isEmpty());
        assertEquals(2, sections.size());
        assertEquals(UpdateManager.MAP_DOWNLOAD_SEARCH, (int) sections.get(1));
    }
}
