package biz.garvoza.fminterface;

import static org.junit.Assert.assertEquals;

import biz.garvoza.stubs.server.LocalServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTaskTest {
    @BeforeClass
    public static void servers() {
        LocalServers.start();
    }

    @Test
    public void readsTheVersionOnTheStorePage() {
        assertEquals("v1.0.0", new VersionCheckTask().doInBackground(RuntimeEnvironment.getApplication()));
    }
}
