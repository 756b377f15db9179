/*
 * Runs alerts-service HTTP exchanges on AsyncTasks. exchange sends one Request and returns either
 * the answer text or an ErrorResponse. Each task's doInBackground turns that text into the typed
 * Response for its kind. Its onPostExecute then hands the result to finish, which drops the task
 * from tasks and calls the request listener's onError or onEvent. SendTask also makes its request
 * the NotificationController's active one before it starts. cancelAll cancels every task held in
 * tasks and empties the map.
 */
package com.banking.notifications;

import android.content.Context;
import android.os.AsyncTask;

import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.mais.Message;
import com.banking.notifications.mais.MessageEventTypes;
import com.banking.notifications.mais.Subscription;
import com.banking.notifications.mais.Subscriptions;
import com.banking.notifications.mais.requests.GetMessageHistoryRequest;
import com.banking.notifications.mais.requests.UnsubscribeRequest;
import com.banking.notifications.request.ParseContext;
import com.banking.notifications.responses.ErrorResponse;
import com.banking.notifications.responses.Response;
import com.banking.notifications.responses.subscriptions.EventTypesResponse;
import com.banking.notifications.responses.subscriptions.GetSubscriptionsResponse;
import com.banking.notifications.responses.subscriptions.MessageHistoryResponse;
import com.banking.notifications.responses.subscriptions.SubscribeResponse;
import com.banking.notifications.responses.subscriptions.UnsubscribeResponse;
import com.banking.notifications.responses.subscriptions.UpdateSubscriptionResponse;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the requests of the alerts service about subscriptions, event types and the message
 * history, each on a task of its own kept in tasks under the request's id until it ends.
 */
public class NotificationSender {
    /**
     * cancelAll and finish both lock on the map itself before touching it.
     */
    public final Map<Integer, AsyncTask> tasks = new HashMap<>();
    private final Context context;

    public NotificationSender(Context context) {
        this.context = context;
    }

    public void cancelAll() {
        synchronized (tasks) {
            for (AsyncTask task : tasks.values()) {
                // cancel(true) may interrupt a running doInBackground. A cancelled AsyncTask gets
                // onCancelled instead of onPostExecute, so finish never runs for it and its
                // listener hears nothing.
                task.cancel(true);
            }
            // Cancelled tasks never reach finish, so they would never remove their own entries;
            // the map is emptied here instead.
            tasks.clear();
        }
    }

    /**
     * Sends the request and returns the service's answer (XML) on success, or the ErrorResponse of
     * a refusal or a failure.
     */
    static Object exchange(Request request, int requestId) {
        // Stays null until the connection opens, so finally only disconnects a connection that
        // exists.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.getMethod());
            // Both timeouts are 30000 ms. A stalled connect or read throws and comes back as an
            // ErrorResponse carrying that exception.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    // Headers with a null value are left off the connection.
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // getBody may throw; the outer catch turns that into an ErrorResponse.
            String body = request.getBody();
            if (body != null) {
                // setDoOutput must be set before getOutputStream. The try block closes the stream
                // before the response code is read.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // A status of 400 or more is read from the error stream, which can be null; the empty
            // text below covers that case. For example, 200 returns the body text, and 404 goes on
            // to be parsed for an error message.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in != null ? IOUtils.toString(in, StandardCharsets.UTF_8) : "";
            if (status < 400) {
                return answer;
            }
            String message = null;
            try {
                // A non-strict read of the error XML. If the answer is empty or not that XML,
                // message stays null.
                message = new Persister().read(ErrorDataContainer.class, answer, false).getErrorMessage();
            } catch (Exception e) {
                // no error message in the answer
            }
            // A refusal carries the HTTP status and no cause. A thrown failure below carries the
            // cause and a null status. NotificationController uses that difference to choose
            // between SERVICE_ERROR and UNKNOWN_ERROR.
            return new ErrorResponse(requestId, request.type, status, message, null);
        } catch (Exception e) {
            return new ErrorResponse(requestId, request.type, null, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Called from onPostExecute on the main thread. The entry is removed before the listener runs,
     * so the listener sees the task as already finished.
     */
    private void finish(int requestId, Request request, Object result) {
        synchronized (tasks) {
            tasks.remove(requestId);
        }
        if (result instanceof ErrorResponse) {
            request.listener.onError((ErrorResponse) result);
        } else {
            request.listener.onEvent((Response) result);
        }
    }

    /** A subscriptions or event types request. */
    public class SubscriptionTask extends AsyncTask<RequestType, Void, Object> {
        private final Request request;

        public SubscriptionTask(Request request) {
            this.request = request;
        }

        @Override
        protected Object doInBackground(RequestType... type) {
            // Anything but text is already an ErrorResponse and is passed straight on.
            Object answer = exchange(request, request.id);
            if (!(answer instanceof String)) {
                return answer;
            }
            String xml = (String) answer;
            try {
                // The kind comes from the argument given to execute, not from request.type. The
                // default branch covers GET_EVENT_TYPES and any other kind.
                switch (type[0]) {
                    case GET_SUBSCRIPTIONS:
                        return new GetSubscriptionsResponse(request.id, Subscriptions.parseXmlSubscriptions(ParseContext.GET_SUBSCRIPTIONS, xml));
                    case SUBSCRIBE:
                        return new SubscribeResponse(request.id, Subscription.parseXmlSubscription(ParseContext.SUBSCRIBE, xml));
                    case UPDATE_SUBSCRIPTION:
                        return new UpdateSubscriptionResponse(request.id, Subscription.parseXmlSubscription(ParseContext.UPDATE_SUBSCRIPTION, xml));
                    case UNSUBSCRIBE:
                        // The answer body is not read here. This case needs the request to be an
                        // UnsubscribeRequest, whose subscriptionId is reported back.
                        return new UnsubscribeResponse(request.id, ((UnsubscribeRequest) request).subscriptionId);
                    default:
                        return new EventTypesResponse(request.id, new Persister().read(MessageEventTypes.class, xml, false));
                }
            } catch (Exception e) {
                // A parse failure becomes an ErrorResponse with a cause and no status.
                return new ErrorResponse(request.id, request.type, null, null, e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            finish(request.id, request, result);
        }
    }

    /** A message history request. */
    public class SendTask extends AsyncTask<ParseContext, Void, Object> {
        private final GetMessageHistoryRequest request;

        public SendTask(GetMessageHistoryRequest request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before the background work, so activeRequest is
            // set before any answer can arrive. untrack in the controller clears it again.
            if (request.listener instanceof NotificationController) {
                ((NotificationController) request.listener).activeRequest = request;
            }
        }

        @Override
        protected Object doInBackground(ParseContext... context) {
            // The history request is keyed by requestId, the id that NotificationController tracks
            // and untracks.
            Object answer = exchange(request, request.requestId);
            if (!(answer instanceof String)) {
                return answer;
            }
            try {
                // Only the parsed messages list is kept.
                return new MessageHistoryResponse(request.requestId,
                        new Persister().read(Message.History.class, (String) answer, false).messages);
            } catch (Exception e) {
                return new ErrorResponse(request.requestId, request.type, null, null, e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Uses requestId so the controller's untrack matches this answer.
            finish(request.requestId, request, result);
        }
    }
}
