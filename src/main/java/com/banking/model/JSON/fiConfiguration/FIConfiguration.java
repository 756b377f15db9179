package com.banking.model.JSON.fiConfiguration;

/**
 * A configuration of the FI that applies before login; ServiceLocator hands these out.
 */
public interface FIConfiguration {
}
