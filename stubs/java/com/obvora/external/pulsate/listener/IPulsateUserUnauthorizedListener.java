// Stand-in for the Pulsate marketing push SDK (com.obvora), which no registry serves: told when the
// user acts on a message that needs a logged-in user while none is authorized.
package com.obvora.external.pulsate.listener;

public interface IPulsateUserUnauthorizedListener {
    void onUnauthorizedAction();
}
