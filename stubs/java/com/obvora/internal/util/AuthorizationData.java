// Stand-in for the Pulsate marketing push SDK (com.obvora), which no registry serves: the argument
// type of IPulsateManager.setAuthorizationData. The app calls none of its members.
package com.obvora.internal.util;

public class AuthorizationData {
}
