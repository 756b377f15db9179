package com.banking.model.JSON.userConfiguration;

/**
 * The configuration of a feature for the signed-in user; ConfigProvider hands these out.
 */
public interface FeatureConfiguration {
}
