package com.banking.model.datacontainer.common;

import com.banking.utils.AgentTypes;

/**
 * A card of the messages list telling of a feature the user has not opened yet.
 */
public class NewFeatureMessage extends BaseMessage {
    public NewFeatureMessage() {
        super(AgentTypes.MessageType.NEW_FEATURE);
    }
}
