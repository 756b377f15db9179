/*
 * Success of GET_DESTINATIONS; the constructor fixes the type, so callers pass only the request id
 * and the Destinations object.
 */
package com.banking.notifications.responses.destinations;

import com.banking.notifications.core.RequestType;
import com.banking.notifications.destinations.Destinations;
import com.banking.notifications.responses.Response;

public class GetDestinationsResponse extends Response {
    public final Destinations destinations;

    public GetDestinationsResponse(int requestId, Destinations destinations) {
        super(requestId, RequestType.GET_DESTINATIONS);
        this.destinations = destinations;
    }
}
