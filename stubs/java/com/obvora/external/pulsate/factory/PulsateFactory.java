// Stand-in for the Pulsate marketing push SDK (com.obvora), which no registry serves: hands out the
// SDK's manager. Without the SDK's own implementation (it talks to the vendor's servers) this
// returns the SDK's EmptyPulsateManager, which accepts every call and does nothing.
package com.obvora.external.pulsate.factory;

import com.obvora.external.pulsate.manager.IPulsateManager;

public final class PulsateFactory {

    private static IPulsateManager instance;

    private PulsateFactory() {
    }

    public static synchronized IPulsateManager getInstance() {
        if (instance == null) {
            instance = new EmptyPulsateManager();
        }
        return instance;
    }
}
