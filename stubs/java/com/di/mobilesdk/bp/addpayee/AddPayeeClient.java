// Stand-in for the DI mobile SDK's add-payee module (com.di.mobilesdk.bp.addpayee), which no registry serves: its
// client: searches the bill pay server's merchant directory and adds a payee from a merchant,
// over HTTP (GET addpayee/merchants?query=, POST addpayee/payees), and posts the answers on the
// app's event bus on the main thread.
package com.di.mobilesdk.bp.addpayee;

import android.os.Handler;
import android.os.Looper;

import com.di.mobilesdk.bp.addpayee.dataobjs.AddPayeeErrorCodes;
import com.di.mobilesdk.bp.addpayee.dataobjs.MerchantTag;
import com.di.mobilesdk.bp.addpayee.responses.AddPayeeResponse;
import com.di.mobilesdk.bp.addpayee.responses.ErrorResponse;
import com.di.mobilesdk.bp.addpayee.responses.MerchantSearchResponse;
import com.di.mobilesdk.bp.addpayee.responses.ParserErrorResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class AddPayeeClient {

    private final String baseUrl;
    private final String sessionId;
    private final Bus bus;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** A client of the server at baseUrl for the signed-in session, posting its answers on bus. */
    public AddPayeeClient(String baseUrl, String sessionId, Bus bus) {
        this.baseUrl = baseUrl;
        this.sessionId = sessionId;
        this.bus = bus;
    }

    /** Looks up the merchants whose names contain the query. */
    public void searchMerchants(final String query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AddPayeeResponse response;
                try {
                    String json = exchange("GET", "addpayee/merchants?query=" + URLEncoder.encode(query, "UTF-8"), null);
                    List<MerchantTag> merchants = new Gson().fromJson(json, new TypeToken<List<MerchantTag>>() { }.getType());
                    response = merchants == null || merchants.isEmpty()
                            ? new ParserErrorResponse(AddPayeeErrorCodes.NO_RESULTS)
                            : new MerchantSearchResponse(query, merchants);
                } catch (JsonParseException e) {
                    response = new ParserErrorResponse(AddPayeeErrorCodes.SERVER_ERROR);
                } catch (IOException e) {
                    response = failure(e, AddPayeeResponse.Type.CROSSTALK_ERROR_EVENT);
                }
                post(response);
            }
        }).start();
    }

    /** Adds the merchant as a payee of the user, with the user's account number at the merchant. */
    public void addPayee(final String merchantId, final String accountNumber, final String nickname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AddPayeeResponse response;
                try {
                    exchange("POST", "addpayee/payees", "merchantId=" + URLEncoder.encode(merchantId, "UTF-8")
                            + "&accountNumber=" + URLEncoder.encode(accountNumber, "UTF-8")
                            + "&nickname=" + URLEncoder.encode(nickname, "UTF-8"));
                    response = new AddPayeeResponse(AddPayeeResponse.Type.ADD_PAYEE_SUCCESS_EVENT);
                } catch (IOException e) {
                    response = failure(e, AddPayeeResponse.Type.ADD_PAYEE_ERROR_EVENT);
                }
                post(response);
            }
        }).start();
    }

    private static AddPayeeResponse failure(IOException e, AddPayeeResponse.Type type) {
        return new ErrorResponse(e instanceof SocketTimeoutException ? AddPayeeResponse.Type.TIMEOUT_ERROR_EVENT : type,
                AddPayeeErrorCodes.SERVER_ERROR, e.getMessage());
    }

    private void post(final AddPayeeResponse response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                bus.post(response);
            }
        });
    }

    /** The body of the server's 200 answer; an IOException carries the message of any other. */
    private String exchange(String method, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if (sessionId != null) {
                connection.setRequestProperty("sessionId", sessionId);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            String body = read(status == 200 ? connection.getInputStream() : connection.getErrorStream());
            if (status != 200) {
                throw new IOException(body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n = stream.read(buffer); n != -1; n = stream.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
