package com.banking;

import com.banking.session.AppSession;
import com.banking.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;

/** A test class run against the stub server: each test starts it on a fresh session and stops it after. */
public abstract class StubServerCase {
    protected StubServer server;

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
}
