// Stand-in for the Pulsate marketing push SDK (com.obvora), which no registry serves: the SDK's
// entry point, installed once from the Application. The SDK's own services (push registration,
// the vendor's servers) do not run here; installing gives the app a new manager with no session.
package com.obvora.internal;

import android.app.Application;

import com.obvora.external.pulsate.factory.PulsateFactory;

public final class Pulsate {

    private Pulsate() {
    }

    public static void install(Application application) {
        PulsateFactory.install();
    }
}
