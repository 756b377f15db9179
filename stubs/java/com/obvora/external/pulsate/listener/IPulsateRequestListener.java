// Stand-in for the Pulsate marketing push SDK (com.obvora), which no registry serves: the callback
// of an SDK request (session start, logout). The SDK spells the success method "onSucess".
package com.obvora.external.pulsate.listener;

public interface IPulsateRequestListener {
    void onSucess();

    void onError(Throwable e);
}
