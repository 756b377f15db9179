/*
 * Runs alerts-service requests about destinations in the background. DestinationTask sends its
 * request through NotificationSender.exchange and turns a String answer into a typed response by
 * the RequestType passed to execute. On the main thread it then removes its own entry from tasks
 * and hands the result to the request's listener.
 */
package com.banking.notifications;

import android.content.Context;
import android.os.AsyncTask;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.destinations.Destinations;
import com.banking.notifications.destinations.requests.DeleteDestinationRequest;
import com.banking.notifications.responses.ErrorResponse;
import com.banking.notifications.responses.Response;
import com.banking.notifications.responses.destinations.DeleteDestinationResponse;
import com.banking.notifications.responses.destinations.GetDestinationsResponse;

import org.simpleframework.xml.core.Persister;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the requests of the alerts service about the customer's destinations, each on a task
 * kept in tasks under the request's id until it ends.
 */
public class DestinationService {
    public final Map<Integer, AsyncTask> tasks = new HashMap<>();
    private final Context context;

    public DestinationService(Context context) {
        this.context = context;
    }

    public class DestinationTask extends AsyncTask<RequestType, Void, Object> {
        private final Request request;

        public DestinationTask(Request request) {
            this.request = request;
        }

        @Override
        protected Object doInBackground(RequestType... type) {
            // Only a String answer is parsed; any other result is returned as is and reaches
            // onPostExecute unchanged.
            Object answer = NotificationSender.exchange(request, request.id);
            if (!(answer instanceof String)) {
                return answer;
            }
            try {
                switch (type[0]) {
                    case GET_DESTINATIONS:
                        // Strict mode is off (false), so XML elements that Destinations doesn't
                        // map are ignored rather than failing the read.
                        return new GetDestinationsResponse(request.id, new Persister().read(Destinations.class, (String) answer, false));
                    case DELETE_DESTINATION:
                        // The answer body is not read; the response carries the destination id
                        // taken from the request.
                        return new DeleteDestinationResponse(request.id, ((DeleteDestinationRequest) request).destinationId);
                    default:
                        return new Response(request.id, type[0]);
                }
            } catch (Exception e) {
                // A parse failure becomes an ErrorResponse under the request's own type.
                return new ErrorResponse(request.id, request.type, null, null, e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The map is public and shared, so removal is synchronized on it.
            synchronized (tasks) {
                tasks.remove(request.id);
            }
            // Anything other than an ErrorResponse is cast to Response, so a passed-through
            // non-String answer must be one of the two.
            if (result instanceof ErrorResponse) {
                request.listener.onError((ErrorResponse) result);
            } else {
                request.listener.onEvent((Response) result);
            }
        }
    }
}
