// Stand-in for the Pulsate marketing push SDK (com.obvora), which no registry serves: the SDK's
// entry point, installed once from the Application. The SDK's own services (push registration,
// the vendor's servers) do not run here, so installing starts nothing.
package com.obvora.internal;

import android.app.Application;

public final class Pulsate {

    private Pulsate() {
    }

    public static void install(Application application) {
    }
}
