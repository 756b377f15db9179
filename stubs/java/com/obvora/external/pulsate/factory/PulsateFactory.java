// Stand-in for the Pulsate marketing push SDK (com.obvora), which no registry serves: hands out the
// SDK's manager. The SDK's own manager talks to the vendor's servers; this one is PulsateManager,
// which keeps what the app told it in memory. Each Pulsate.install starts a new one.
package com.obvora.external.pulsate.factory;

import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.external.pulsate.manager.PulsateManager;

public final class PulsateFactory {

    private static IPulsateManager instance;

    private PulsateFactory() {
    }

    public static synchronized IPulsateManager getInstance() {
        if (instance == null) {
            instance = new PulsateManager();
        }
        return instance;
    }

    /** The SDK is installed anew: the next manager starts with no session. */
    public static synchronized void install() {
        instance = null;
    }
}
