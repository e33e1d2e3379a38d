/*
 * Starts map-data downloads through the application's UpdateManager against local servers and
 * records every progress report the listener receives. download clears the record and returns the
 * start call's result. The test then waits for a report with index 1 and checks the whole
 * sequence.
 */
package biz.garvoza.navi.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.quicksearch_new.SearchScreenTesting;
import biz.garvoza.stubs.server.LocalServers;

/** A map-data download as a screen starts it through the application's UpdateManager. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private final List<UpdateManager.mapDownloadResult> seen = new ArrayList<>();
    /**
     * Reports must arrive on the main looper, and any onError fails the test at once.
     */
    private final UpdateManager.MapUpdateListenerCallback listener = new UpdateManager.MapUpdateListenerCallback() {
        @Override
        public void onData(UpdateManager.mapDownloadResult ret) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            seen.add(ret);
        }

        @Override
        public void onError(int errCode) {
            throw new AssertionError("error " + errCode);
        }
    };

    private int download(int section) {
        seen.clear();
        return ((ANaviApplication) RuntimeEnvironment.getApplication()).getM_UpdateManager()
                .startMapDownload(section, 1, listener);
    }

    @Test
    public void sectionsDownloadWithProgressUpToTheirTotalThenEnd() {
        LocalServers.start();
        for (int section : new int[] {UpdateManager.MAP_DOWNLOAD_SEARCH, UpdateManager.MAP_DOWNLOAD_BASEMAP}) {
            assertEquals(0, download(section));
            // A report with index 1 marks the end; every earlier report has index 0.
            SearchScreenTesting.waitFor(() -> !seen.isEmpty() && seen.get(seen.size() - 1).getIndex() == 1);

            long total = seen.get(0).getnSectionTotalSize();
            assertTrue(seen.size() > 2 && total > 0);
            for (int i = 0; i < seen.size(); i++) {
                UpdateManager.mapDownloadResult r = seen.get(i);
                boolean end = i == seen.size() - 1;
                long before = i == 0 ? 0 : seen.get(i - 1).getnSavedSize();
                assertEquals(section + " " + total + " " + (end ? 1 : 0),
                        r.getReqType() + " " + r.getnSectionTotalSize() + " " + r.getIndex());
                assertTrue(end || r.getnNowPacketSize() > 0);
                // Saved sizes add up packet by packet. With a total of 300, the reports (packet
                // 100, saved 100), (200, 300) and an end of (0, 300) pass. Only the end may carry
                // an empty packet.
                assertEquals(before + r.getnNowPacketSize(), r.getnSavedSize());
            }
            assertEquals(total, seen.get(seen.size() - 1).getnSavedSize());
        }
    }

    @Test
    public void unknownSectionIsRefusedAndReportsNothing() {
        // Section 8 is not a known section: the start call returns -1, and after idling no report
        // has arrived.
        assertEquals(-1, download(8));
        SearchScreenTesting.idle();
        assertTrue(seen.isEmpty());
    }
}
