// Stand-in for the Pulsate marketing push SDK (com.obvora), which no registry serves: the callback
// type of IPulsateManager.getUnreadCount. The app calls none of its members.
package com.obvora.external.pulsate.listener;

public interface GetUnreadCountRequestListener {
}
