package com.banking.model.datacontainer.config;

import org.simpleframework.xml.Root;

/**
 * The FI's pre-login configuration (UnSecureConfig element); ServiceLocator reads from it.
 */
@Root(name = "UnSecureConfig", strict = false)
public class UnSecureConfigDataContainer extends ConfigurationDataContainer {
}
