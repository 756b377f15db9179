package com.banking.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;

import org.apache.commons.io.IOUtils;

import org.simpleframework.xml.core.Persister;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request to the bank's server and reports the answer.
 * <p>
 * Started with the extra "requestId", it takes the request that the caller stored in AppSession
 * under that id and POSTs it on a background thread to server_url + "service" as form fields:
 * requestType, requestId and the request's own fields; the session id, once there is one, goes
 * in the "sessionId" header. The server answers 200 with the XML of the request's data container,
 * or an error status with an Error element.
 * <p>
 * The handler registered in AppSession under the request id then receives, on the main thread, a
 * Message whose arg2 is the request type and whose arg1 is: 2002 when the answer was read (its
 * data container is kept in AppSession under its class name); 2008 when the server refused the
 * request or its answer could not be read (an ErrorDataContainer is kept under the request type);
 * 2007 when the server cannot be reached; 2004 when the exchange broke off or timed out.
 */
public class NetworkService extends Service {

    private static final int SUCCESS = 2002;
    private static final int SERVER_ERROR = 2008;
    private static final int NOT_REACHABLE = 2007;
    private static final int NETWORK_ERROR = 2004;

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /** Requests run side by side, so a group of requests sent at once is answered at once. */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int requestsRunning;
    private int lastStartId;

    /**
     * Sends the request: keeps it in AppSession with the handler of its answer (none when no
     * answer is wanted) and starts the service with its id.
     */
    public static void send(BaseInfoObj request, MessageHandler handler) {
        AppSession session = AppSession.getInstance();
        session.requestType = request.getRequestType();
        session.storeRequest(request, request.getRequestId());
        session.registerCallback(request.getRequestId(), handler);
        Context context = AppUtils.getContext();
        context.startService(new Intent(context, NetworkService.class).putExtra("requestId", request.getRequestId()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        final long requestId = intent != null ? intent.getLongExtra("requestId", -1L) : -1L;
        final BaseInfoObj request = AppSession.getInstance().getRequest(requestId);
        if (request == null) {
            stopWhenIdle();
            return START_NOT_STICKY;
        }
        requestsRunning++;
        final String serverUrl = getString(R.string.server_url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final int status = exchange(serverUrl, request);
                AppSession.getInstance().removeRequest(requestId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(requestId, request.getRequestType(), status);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    private void deliver(long requestId, int requestType, int status) {
        requestsRunning--;
        MessageHandler handler = AppSession.getInstance().getCallback(requestId);
        if (handler != null) {
            Message msg = Message.obtain();
            msg.arg1 = status;
            msg.arg2 = requestType;
            handler.onMessage(msg);
        }
        stopWhenIdle();
    }

    private void stopWhenIdle() {
        if (requestsRunning == 0) {
            stopSelf(lastStartId);
        }
    }

    /** Sends the request and keeps what the server answered in AppSession; returns the status. */
    private static int exchange(String serverUrl, BaseInfoObj request) {
        AppSession session = AppSession.getInstance();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl + "service").openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/xml");
            if (session.sessionId != null) {
                connection.setRequestProperty("sessionId", session.sessionId);
            }
            try {
                connection.connect();
            } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
                return NOT_REACHABLE;
            }
            byte[] body = formBody(request).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int httpStatus = connection.getResponseCode();
            boolean ok = httpStatus == HttpURLConnection.HTTP_OK;
            String reply = readAll(ok ? connection.getInputStream() : connection.getErrorStream());
            if (ok) {
                return readData(request, reply, httpStatus);
            }
            keepError(request, reply, httpStatus);
            return SERVER_ERROR;
        } catch (IOException e) {
            return NETWORK_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static int readData(BaseInfoObj request, String reply, int httpStatus) {
        Class<?> containerClass = request.getDataContainerClass();
        if (containerClass != null) {
            try {
                AppSession.getInstance().put(new Persister().read(containerClass, reply, false));
            } catch (Exception e) {
                AppSession.getInstance().putError(request.getRequestType(),
                        new ErrorDataContainer(httpStatus, "SYSTEM_ERROR"));
                return SERVER_ERROR;
            }
        }
        return SUCCESS;
    }

    private static void keepError(BaseInfoObj request, String reply, int httpStatus) {
        ErrorDataContainer error;
        try {
            error = new Persister().read(request.getErrorContainerClass(), reply, false);
            error.setHttpStatusCode(httpStatus);
        } catch (Exception e) {
            error = new ErrorDataContainer(httpStatus, "SYSTEM_ERROR");
        }
        AppSession.getInstance().putError(request.getRequestType(), error);
    }

    private static String formBody(BaseInfoObj request) throws IOException {
        StringBuilder body = new StringBuilder()
                .append("requestType=").append(request.getRequestType())
                .append("&requestId=").append(request.getRequestId());
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            body.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        }
    }
}
