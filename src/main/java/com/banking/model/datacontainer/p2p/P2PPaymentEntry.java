package com.banking.model.datacontainer.p2p;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A payment to a contact: whom it went to, from which account, how much, how fast, its status
 * (PENDING while the provider holds it, else PROCESSED) and its confirmation number. The answer to
 * a payment post is one of these.
 */
@Root(name = "payment", strict = false)
public class P2PPaymentEntry {

    @Element(name = "id")
    private String id;

    @Element(name = "firstName", required = false)
    private String firstName;

    @Element(name = "lastName", required = false)
    private String lastName;

    @Element(name = "token", required = false)
    private String token;

    @Element(name = "accountName", required = false)
    private String accountName;

    @Element(name = "displayAccountNumber", required = false)
    private String displayAccountNumber;

    @Element(name = "amount", required = false)
    private String amount;

    @Element(name = "transferSpeed", required = false)
    private P2PTransferSpeedEnum transferSpeed;

    @Element(name = "status", required = false)
    private String status;

    @Element(name = "confirmationNumber", required = false)
    private String confirmationNumber;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getToken() {
        return token;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getDisplayAccountNumber() {
        return displayAccountNumber;
    }

    public String getAmount() {
        return amount;
    }

    public P2PTransferSpeedEnum getTransferSpeed() {
        return transferSpeed;
    }

    public String getStatus() {
        return status;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public boolean isPending() {
        return "PENDING".equals(status);
    }
}
