/*
 * Carries one enrollment step between the server and the screens. The payee id and the Token list
 * are parsed from XML. The user's answers are then written into the same Token objects through
 * setValue. Both classes implement Serializable, so a whole step, answers included, can be passed
 * on with Java serialization.
 */
package com.banking.model.datacontainer.billpay;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One step of a payee's e-bill enrollment: the fields (tokens) the payee asks for, each with its
 * label, whether it is required, and the value the user gave.
 */
@Root(name = "EBillEnrollmentData", strict = false)
public class EBillEnrollmentData implements Serializable {

    @Element(name = "payeeId", required = false)
    private String payeeId;
    /**
     * Token elements sit directly under the root, so when none are sent the list stays empty
     * rather than null.
     */
    @ElementList(inline = true, entry = "Token", required = false)
    private List<Token> tokens = new ArrayList<>();

    /**
     * Package-private no-argument constructor for the XML reader; code outside the package builds
     * a step from a payee id.
     */
    EBillEnrollmentData() {
    }

    public EBillEnrollmentData(String payeeId) {
        this.payeeId = payeeId;
    }

    public String getPayeeId() {
        return payeeId;
    }

    /**
     * Returns the live list, so a value set on one of its tokens changes this step.
     */
    public List<Token> getTokens() {
        return tokens;
    }

    @Root(name = "Token", strict = false)
    public static class Token implements Serializable {

        /**
         * Unlike the other fields it has no required=false, so a Token element without tokenId
         * fails to parse.
         */
        @Element(name = "tokenId")
        private String tokenId;
        @Element(name = "label", required = false)
        private String label;
        @Element(name = "value", required = false)
        private String value;
        /**
         * When the element is absent the field keeps the primitive default, false.
         */
        @Element(name = "required", required = false)
        private boolean required;

        public String getTokenId() {
            return tokenId;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isRequired() {
            return required;
        }
    }
}
