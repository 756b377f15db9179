package com.banking.model.datacontainer.common;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The further details of an account (additionalAttributes), each a label and its value, in the
 * order the server gives them.
 */
@Root(name = "additionalAttributes", strict = false)
public class AdditionalAttributes {

    @ElementList(inline = true, entry = "attribute", required = false)
    private List<Item> mItems = new ArrayList<>();

    public List<Item> getItems() {
        return mItems;
    }

    /** One detail: the text to show as its label and its value. */
    @Root(name = "attribute", strict = false)
    public static class Item {
        @Element(name = "label", required = false)
        private String mLabel;
        @Element(name = "value", required = false)
        private String mValue;

        public String getLabel() {
            return mLabel;
        }

        public String getValue() {
            return mValue;
        }
    }
}
