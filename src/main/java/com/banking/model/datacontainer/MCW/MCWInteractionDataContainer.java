package com.banking.model.datacontainer.MCW;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A staged mobile cash withdrawal (answer to request 1071): its id, which the ATM asks for.
 */
@Root(name = "MCWInteraction", strict = false)
public class MCWInteractionDataContainer extends BaseDataContainer {

    @Element(name = "id", required = false)
    private String id;

    public String getId() {
        return id;
    }
}
