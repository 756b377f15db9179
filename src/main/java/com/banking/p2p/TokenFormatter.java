package com.banking.p2p;

import com.banking.model.datacontainer.p2p.P2PContactTokenTypeEnum;
import com.banking.utils.AppUtils;

/**
 * Shows a contact's token as the user knows it.
 */
public final class TokenFormatter {

    private TokenFormatter() {
    }

    /** A phone token as "(ddd) ddd-dddd"; other tokens as they are. */
    public static String format(String token, P2PContactTokenTypeEnum type) {
        return type == P2PContactTokenTypeEnum.PHONE_TOKEN && token != null ? AppUtils.formatPhoneNumber(token) : token;
    }
}
