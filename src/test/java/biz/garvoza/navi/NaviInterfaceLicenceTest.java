package biz.garvoza.navi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Licence and key calls stay in force: the engine stand-in refuses them and makes no key. */
@RunWith(RobolectricTestRunner.class)
public class NaviInterfaceLicenceTest {
    @Test
    public void everyLicenceCallIsRefused() {
        assertTrue(NaviInterface.CheckAuthoBasicKey("1.0", "1", "key") <= 0);
        assertFalse(NaviInterface.CheckAuthoKey("app", "key"));
        assertNull(NaviInterface.AuthoMakeBasicKey("1.0", "app", "key"));
        assertNull(NaviInterface.AuthoMakeKey("app", "key"));
        assertTrue(NaviInterface.IsTimeLock(0, 0, 0));
    }
}
