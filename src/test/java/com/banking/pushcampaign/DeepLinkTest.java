package com.banking.pushcampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.banking.AppHost;
import com.banking.activities.LoginActivity;
import com.banking.activities.TransferActivity;
import com.banking.pushcampaign.marketing.TimestampedLink;
import com.banking.pushcampaign.ui.DeepLinkActivity;
import com.banking.session.AppSession;
import com.banking.stubserver.StubServer;
import com.banking.utils.AppPrefs;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Links into the app (from a push or a browser) through DeepLinkActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        AppSession.getInstance().reset();
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        AppSession.getInstance().reset();
    }

    private static DeepLinkActivity open(String link) {
        return Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void aLinkWhileLoggedOutAsksForLoginAndKeepsTheLink() throws Exception {
        long before = System.currentTimeMillis();
        DeepLinkActivity router = open("banking://transfers");
        assertEquals(LoginActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());
        TimestampedLink kept = new Gson().fromJson(AppPrefs.getString("LAST_UNAUTHORISED_DEEP_LINK"), TimestampedLink.class);
        assertEquals("banking://transfers", kept.url);
        assertTrue(kept.timestamp >= before);
    }

    @Test
    public void aLinkWhileLoggedInOpensItsScreenAndAnUnknownOneNothing() throws Exception {
        AppHost.logIn("alice", "Orchard-42");
        DeepLinkActivity router = open("banking://transfers");
        assertEquals(TransferActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());

        DeepLinkActivity unknown = open("banking://nowhere");
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertTrue(unknown.isFinishing());
    }
}
