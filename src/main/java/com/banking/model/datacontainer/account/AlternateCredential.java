package com.banking.model.datacontainer.account;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A credential the customer can log in with besides the password (e.g. ANDROID_FINGERPRINT),
 * bound to one app type and device. The server gives it an id and a value (the key the app keeps
 * to log in with it).
 */
@Root(name = "alternateCredential", strict = false)
public class AlternateCredential {

    @Element(name = "id", required = false)
    private String mId;
    @Element(name = "type", required = false)
    private String mType;
    @Element(name = "value", required = false)
    private String mValue;
    @Element(name = "appType", required = false)
    private String mAppType;
    @Element(name = "deviceName", required = false)
    private String mDeviceName;

    /** Sent when registering, never read back. */
    private String mConsumerKey;

    public AlternateCredential() {
    }

    public AlternateCredential(String type, String appType, String deviceName) {
        mType = type;
        mAppType = appType;
        mDeviceName = deviceName;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public String getAppType() {
        return mAppType;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getConsumerKey() {
        return mConsumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        mConsumerKey = consumerKey;
    }
}
