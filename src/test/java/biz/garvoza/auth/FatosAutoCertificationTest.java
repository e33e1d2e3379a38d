/*
 * Checks that an auto-certification map search reports failure through the caller's Handler. The
 * test starts the local servers once, sends a request with fixed device values, and reads the
 * Bundle posted back.
 */
package biz.garvoza.auth;

import static org.junit.Assert.assertEquals;

import biz.garvoza.HandlerReplies;
import biz.garvoza.stubs.server.LocalServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FatosAutoCertificationTest {
    @BeforeClass
    public static void servers() {
        // Runs once before every test in the class, so the servers are up before any request is
        // sent.
        LocalServers.start();
    }

    @Test
    public void certificationIsRefused() throws Exception {
        HandlerReplies replies = new HandlerReplies();
        new FatosAutoCertification(RuntimeEnvironment.getApplication())
                .requestMapSearch(replies.handler, "02:00:00:00:00:01", "SERIAL", "MODEL");
        // next fails the test if nothing is posted within ten seconds.
        assertEquals("error_auth_result", replies.next().getString("result"));
    }
}
