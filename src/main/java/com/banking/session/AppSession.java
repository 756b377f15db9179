package com.banking.session;

import android.os.Message;

import android.text.TextUtils;

import com.banking.callbacks.LocationCallbacks;
import com.banking.callbacks.MessageHandler;
import com.banking.callbacks.ResultCallback;
import com.banking.mcw.MCWState;
import com.banking.credentials.AppContext;
import com.banking.credentials.ConfigLoader;
import com.banking.model.datacontainer.AppSettingsDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.config.UnSecureConfigDataContainer;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.utils.AppUtils;
import com.banking.utils.ConfigCache;
import com.banking.utils.SessionTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of the running app and of the signed-in user. It holds the requests on their way to
 * NetworkService and the handlers that wait for their answers (both under the request id), the
 * data containers of the answers (under their class name) and the error container of a failed
 * request (under its request type).
 */
public final class AppSession {

    private static AppSession instance;

    private final Map<Long, BaseInfoObj> requests = new ConcurrentHashMap<>();
    private final Map<Long, MessageHandler> callbacks = new ConcurrentHashMap<>();
    private final Map<String, Object> dataContainers = new ConcurrentHashMap<>();
    private final Map<Integer, ErrorDataContainer> errors = new ConcurrentHashMap<>();

    /** Type of the request last sent by a screen or service. */
    public int requestType;
    /** The signed-in customer at the FI. */
    public String customerId;
    /** The user name the user logged in with. */
    public String username;
    /** The password of the login, kept for the credential store and a restarted login. */
    public String password;
    /** A fresh id of each login attempt. */
    public String uuid;
    public String guid;
    public String sessionId;
    public String oauthToken;
    public String oauthTokenSecret;
    public boolean isLoggedIn;
    public boolean hasSharedId;
    public boolean checkImageSupported;
    /** Whether the names of the features the user has turned on are collected in features. */
    public boolean featureTrackingEnabled;
    public ArrayList<String> features = new ArrayList<>();
    /** The locator screen in front, which LocationService reports to; null when none is. */
    public LocationCallbacks locationCallbacks;
    /** Whether the app runs inside another app's screen; nothing sets it in this app. */
    public boolean embeddedMode;
    /** Answers that came while no handler was registered for them, kept for the next one. */
    public final List<Message> pendingMessages = new CopyOnWriteArrayList<>();
    /** Where the user's mobile cash withdrawal stands, or null before one. */
    public MCWState mcwState;
    /** Receives the result of the check image processing that a screen waits for. */
    public ResultCallback resultCallback;
    /** Whether the check deposit was opened from the accounts screen, to which cancelling returns. */
    public boolean launchedFromAccountDetail;
    /** The screen that hears the answers of the bill pay services. */
    public MessageHandler messageHandler;
    /** The groups of bill pay requests that BillPayService sends, one group after the other. */
    public List<List<com.banking.model.request.beans.BillPayBaseInfoObj>> billGroups;

    /** 0 once a quick-balance token was received, -1 when getting one failed. */
    private int quickBalanceState;

    private AppSession() {
    }

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /** Whether the user of the session is logged in. */
    public static boolean isLoggedIn() {
        return getInstance().isLoggedIn;
    }

    /** Whether the bank knows this device for the user: the current login's credential store holds its consumer key. */
    public static boolean isDeviceRemembered() {
        return !TextUtils.isEmpty(ConfigLoader.load(AppContext.getContext()).getValue("ConsumerKey"));
    }

    /** Keeps a request until NetworkService, started with its id, takes it. */
    public void storeRequest(BaseInfoObj request, long requestId) {
        requests.put(requestId, request);
    }

    public BaseInfoObj getRequest(long requestId) {
        return requests.get(requestId);
    }

    public void removeRequest(long requestId) {
        requests.remove(requestId);
    }

    /**
     * Registers the handler that receives the answer to a request (key: the request id) or the
     * messages meant for a long-lived listener (key: an AgentTypes constant). A later
     * registration under the same key takes the place of the earlier one.
     */
    public void registerCallback(long key, MessageHandler handler) {
        if (handler == null) {
            callbacks.remove(key);
        } else {
            callbacks.put(key, handler);
        }
    }

    public boolean hasCallback(long key) {
        return callbacks.containsKey(key);
    }

    public MessageHandler getCallback(long key) {
        return callbacks.get(key);
    }

    public void removeCallback(long key) {
        callbacks.remove(key);
    }

    /** Keeps a data container under its class name, in place of an earlier one of that class. */
    public void put(Object dataContainer) {
        dataContainers.put(dataContainer.getClass().getName(), dataContainer);
    }

    /** The data container kept under the class name, or null. */
    public Object getDataContainer(String className) {
        return dataContainers.get(className);
    }

    /** Drops the data container kept under the class name. */
    public void remove(String className) {
        dataContainers.remove(className);
    }

    /** Keeps the error of a failed request under its request type. */
    public void putError(int requestType, ErrorDataContainer error) {
        errors.put(requestType, error);
    }

    /** The error of the last failed request of this type, or null. */
    public ErrorDataContainer getError(int requestType) {
        return errors.get(requestType);
    }

    /** A new login starts from a signed-out session with no errors left from earlier requests. */
    public void setLoginStarted(boolean started) {
        if (started) {
            isLoggedIn = false;
            errors.clear();
        }
    }

    /** Ends the user's session here: the login state, the data and the errors it held are dropped. */
    public void reset() {
        Object preLoginConfiguration = dataContainers.get(UnSecureConfigDataContainer.class.getName());
        dataContainers.clear();
        if (preLoginConfiguration != null) {
            put(preLoginConfiguration);
        }
        errors.clear();
        customerId = null;
        username = null;
        password = null;
        uuid = null;
        guid = null;
        sessionId = null;
        oauthToken = null;
        oauthTokenSecret = null;
        isLoggedIn = false;
        hasSharedId = false;
        features.clear();
        pendingMessages.clear();
        mcwState = null;
        messageHandler = null;
        billGroups = null;
        ConfigCache.clear();
    }

    /** A screen in use keeps the session alive: it counts as the user's interaction. */
    public void setActive(boolean active) {
        if (active) {
            SessionTimer.getInstance().reset();
        }
    }

    public void setQuickBalanceState(int state) {
        quickBalanceState = state;
    }

    /** Whether the FI's settings ask for the Regulation D notice on deposit balances. */
    public boolean isRegDDEnabled() {
        AppSettingsDataContainer settings = AppSettingsDataContainer.getInstance();
        return settings != null && Boolean.parseBoolean(settings.getValue("regDDEnabled"));
    }

    /** Works out the session flags that follow from the FI's settings before they are read. */
    public void ensureInitialized() {
        checkImageSupported = AppUtils.isCheckImagingEnabled();
    }
}
