/*
 * Holds one funding account read from a FundingAccount element: its id, name, optional nickname,
 * account number and whether it is the default.
 */
package com.banking.model.datacontainer.fundingaccount;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An account that bill payments can be paid from.
 */
@Root(name = "FundingAccount", strict = false)
public class FundingAccount {

    @Element(name = "id", required = false)
    private String mId;
    @Element(name = "name", required = false)
    private String mName;
    @Element(name = "nickname", required = false)
    private String mNickName;
    @Element(name = "accountNumber", required = false)
    private String mProviderAccountNumber;
    /**
     * An absent default element leaves this false.
     */
    @Element(name = "default", required = false)
    private boolean mDefault;

    public String getFundingAccId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Falls back to the name when no nickname was sent, so an account named Checking with no
     * nickname shows Checking; the result is null only when both are missing.
     */
    public String getNickName() {
        return mNickName != null ? mNickName : mName;
    }

    public String getProviderAccountNumber() {
        return mProviderAccountNumber;
    }

    public boolean isDefault() {
        return mDefault;
    }
}
