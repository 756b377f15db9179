package com.banking.model.datacontainer.config;

import org.simpleframework.xml.Root;

/**
 * The signed-in user's configuration (UserConfig element): the features open to the user;
 * ConfigProvider reads from it.
 */
@Root(name = "UserConfig", strict = false)
public class UserConfigDataContainer extends ConfigurationDataContainer {
}
