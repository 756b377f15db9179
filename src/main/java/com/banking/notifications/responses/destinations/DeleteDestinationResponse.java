/*
 * Success of a destination delete: the type is fixed to DELETE_DESTINATION and the response
 * carries the removed destination's id.
 */
package com.banking.notifications.responses.destinations;

import com.banking.notifications.core.RequestType;
import com.banking.notifications.responses.Response;

public class DeleteDestinationResponse extends Response {
    public final String destinationId;

    public DeleteDestinationResponse(int requestId, String destinationId) {
        super(requestId, RequestType.DELETE_DESTINATION);
        this.destinationId = destinationId;
    }
}
