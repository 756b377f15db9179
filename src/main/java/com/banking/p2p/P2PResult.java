package com.banking.p2p;

/**
 * The outcome of a P2P operation that a P2P screen may handle (BaseP2PController
 * .handleP2PResponse); no screen of the app reports one yet.
 */
public final class P2PResult {
}
