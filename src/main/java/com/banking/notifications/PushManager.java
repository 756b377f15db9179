/*
 * Coordinates push notification setup for the signed-in customer through one shared instance. It
 * loads event types, destinations and subscriptions from the notification service, makes sure the
 * device's GCM token is registered, synced and stored as a push destination, and then lets one
 * attached listener read and change account alert subscriptions. dispatchRequest numbers the
 * requests it sends and starts a background task for each. Replies come back through
 * ListenerBridge to EventTask or ErrorTask, which untrack the id, store the result and call
 * processState. While not ready, processState sends the next setup step, so setup advances one
 * reply at a time.
 */
package com.banking.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.banking.R;
import com.banking.controller.IFSApplication;
import com.banking.model.datacontainer.common.Account;
import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestCallback;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.destinations.Destinations;
import com.banking.notifications.destinations.NotificationChannel2;
import com.banking.notifications.destinations.NotificationChannel2.ChannelType;
import com.banking.notifications.destinations.requests.CreateDestinationRequest;
import com.banking.notifications.destinations.requests.DeleteDestinationRequest;
import com.banking.notifications.destinations.requests.GetDestinationsRequest;
import com.banking.notifications.destinations.requests.UpdateDestinationRequest;
import com.banking.notifications.exceptions.GcmException;
import com.banking.notifications.exceptions.NotificationException;
import com.banking.notifications.exceptions.NotificationException.ErrorCode;
import com.banking.notifications.exceptions.SubscriptionException;
import com.banking.notifications.gcm.RegisterGcmRequest;
import com.banking.notifications.gcm.TokenSyncRequest;
import com.banking.notifications.gcm.UpdateGcmRequest;
import com.banking.notifications.mais.MessageEventTypes;
import com.banking.notifications.mais.Subscription;
import com.banking.notifications.mais.Subscriptions;
import com.banking.notifications.mais.requests.GetEventTypesRequest;
import com.banking.notifications.mais.requests.GetSubscriptionsRequest;
import com.banking.notifications.mais.requests.SubscribeRequest;
import com.banking.notifications.mais.requests.UnsubscribeRequest;
import com.banking.notifications.mais.requests.UpdateSubscriptionRequest;
import com.banking.notifications.responses.ErrorResponse;
import com.banking.notifications.responses.Response;
import com.banking.notifications.responses.destinations.DeleteDestinationResponse;
import com.banking.notifications.responses.destinations.GetDestinationsResponse;
import com.banking.notifications.responses.gcm.PlayServicesErrorResponse;
import com.banking.notifications.responses.gcm.RegisterGcmResponse;
import com.banking.notifications.responses.gcm.UpdateGcmResponse;
import com.banking.notifications.responses.subscriptions.EventTypesResponse;
import com.banking.notifications.responses.subscriptions.GetSubscriptionsResponse;
import com.banking.notifications.responses.subscriptions.SubscribeResponse;
import com.banking.notifications.responses.subscriptions.UnsubscribeResponse;
import com.banking.notifications.responses.subscriptions.UpdateSubscriptionResponse;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Final with a private constructor, so instances are made only by attachListener and
 * checkTokenUpdate.
 */
public final class PushManager {
   /**
    * The shared instance; it is null until attachListener or checkTokenUpdate creates one, and
    * release sets it back to null.
    */
   private static PushManager instance;
   /**
    * Static, so request ids keep rising across instances rebuilt after release. getAndIncrement
    * hands out 0, 1, 2 and so on, and these ids key both pendingRequests and the services' task
    * maps.
    */
   private static AtomicInteger requestCounter = new AtomicInteger();
   /**
    * Held while the listener is set, cleared and called back, so a queued callback never calls a
    * listener that detachListener has just removed.
    */
   final Object listenerLock = new Object();
   private GcmRegistrar gcmRegistrar;
   private DestinationService destinationService;
   private Context context;
   /**
    * Set true by ListenerBridge.onError after any failed request, and while true
    * checkPrerequisites sends no GCM step; only setUp and release reset it to false.
    */
   private boolean updatePending;
   /**
    * Institution id from the fiid string resource, computed once per instance; customerId is
    * re-read from the current AppSession on every setUp.
    */
   private String fiId;
   private String customerId;
   /**
    * Filled by GET_DESTINATIONS, GET_SUBSCRIPTIONS and GET_EVENT_TYPES replies; null means not
    * loaded yet, which isReady and ensureDestination both check.
    */
   private Destinations destinationStore;
   private Subscriptions subscriptions;
   private MessageEventTypes eventTypes;
   private NotificationSender subscriptionService;
   /**
    * Ids of tracked requests still awaiting a reply, guarded by the list's own monitor. isReady
    * and ensureDestination do nothing until it is empty, so the reply that removes the last id
    * lets processState take the next step.
    */
   private final List<Integer> pendingRequests = new ArrayList<>();
   /**
    * The single listener, set only by attachListener and cleared by detachListener, both under
    * listenerLock.
    */
   NotificationListener listener = null;
   /**
    * The callback given to GcmRegistrar and to every request; it routes replies into EventTask and
    * ErrorTask.
    */
   private ListenerBridge serviceConfig = new ListenerBridge();
   /**
    * Selects the flow. 0 is normal setup. 2 is the token-update flow, set only by
    * checkTokenUpdate. 99 is set when that flow ends or when an error arrives with no listener.
    * attachListener releases and rebuilds an instance it finds in state 99.
    */
   private int state = 0;

   private PushManager() {
   }

   /**
    * Returns the shared instance with the listener attached, creating and setting it up first if
    * needed. setUp sends its load requests before the listener checks run, so a null or second
    * listener is rejected only after that. The processState call at the end immediately reports
    * the current readiness to the new listener. Throws PUSH_DISABLED when push is switched off.
    */
   public static PushManager attachListener(Context context, NotificationListener listener) throws NotificationException {
      if (AppUtils.isPushEnabled()) {
         // An instance left in state 99 is torn down so that this call starts a fresh state-0
         // setup.
         if (instance != null && 99 == instance.state) {
            release();
         }

         if (instance == null) {
            instance = new PushManager();
            instance.setUp(context);
         }

         PushManager manager = instance;
         if (listener == null) {
            throw new NotificationException(ErrorCode.NULL_LISTENER, "Listener cannot be null.");
         } else if (manager.listener != null) {
            throw new NotificationException(
               ErrorCode.LISTENER_ATTACHED, "There is currently a listener attached to the notification manager. Only one listener can be attached at a time."
            );
         } else {
            // The listener is stored under listenerLock before processState, so the ready or
            // not-ready callback it queues reaches this listener.
            synchronized (manager.listenerLock) {
               manager.listener = listener;
               manager.processState();
               return instance;
            }
         }
      } else {
         throw new NotificationException(ErrorCode.PUSH_DISABLED, "Push notifications are disabled");
      }
   }

   /**
    * Tears down the shared instance. The listener is detached first, so queued callbacks find
    * none. Then the stores are emptied, every running background task is cancelled and the ids are
    * cleared, so a later attachListener builds from scratch. pendingRequests is not emptied, but
    * the whole instance is dropped. Does nothing when no instance exists.
    */
   public static void release() {
      if (instance != null) {
         PushManager manager = instance;
         AppUtils.vibrateOnError();
         if (manager.listener != null) {
            manager.detachListener();
         }

         if (manager.destinationStore != null) {
            Destinations store = manager.destinationStore;
            synchronized (store.lock) {
               store.destinations.clear();
            }
            manager.destinationStore = null;
         }

         if (manager.subscriptions != null) {
            manager.subscriptions.clear();
            manager.subscriptions = null;
         }

         if (manager.eventTypes != null) {
            manager.eventTypes.clear();
            manager.eventTypes = null;
         }

         if (manager.subscriptionService != null) {
            manager.subscriptionService.cancelAll();
            manager.subscriptionService = null;
         }

         if (manager.destinationService != null) {
            DestinationService service = manager.destinationService;
            // Holding the tasks map's lock keeps dispatchRequest from adding a task while the map
            // is walked. cancel(true) allows a running task to be interrupted, and the map is
            // emptied afterwards.
            synchronized (service.tasks) {
               new StringBuilder("Stopping NS background tasks:").append(service.tasks.size());
               AppUtils.vibrateOnError();
               for (Integer taskId : service.tasks.keySet()) {
                  new StringBuilder("Canceling task:").append(taskId);
                  AppUtils.vibrateOnError();
                  service.tasks.get(taskId).cancel(true);
               }
               service.tasks.clear();
            }
            manager.destinationService = null;
         }

         if (manager.gcmRegistrar != null) {
            manager.gcmRegistrar = null;
         }

         manager.fiId = null;
         manager.customerId = null;
         manager.serviceConfig = null;
         manager.updatePending = false;
         instance = null;
      }
   }

   /**
    * Creates the helper services once, resolves the ids and fires the first load requests. Without
    * a customer id from AppSession it throws MISSING_CUSTOMER_ID before any request is sent. Event
    * types are fetched only in state 0, while destinations and subscriptions are fetched in every
    * state. Replies arrive later through EventTask, so only failures while building or dispatching
    * a request surface here, each as REQUEST_FAILED.
    */
   private void setUp(Context context) throws NotificationException {
      if (context == null) {
         throw new NotificationException(ErrorCode.NULL_CONTEXT, "Null context");
      } else {
         if (this.gcmRegistrar == null) {
            this.gcmRegistrar = new GcmRegistrar(context, this.serviceConfig);
         }

         if (this.destinationService == null) {
            this.destinationService = new DestinationService(context);
         }

         if (this.subscriptionService == null) {
            this.subscriptionService = new NotificationSender(context);
         }

         // Clears the error flag so this instance can send GCM steps again.
         this.updatePending = false;
         this.context = context;
         if (this.fiId == null) {
            this.fiId = AppUtils.normalizeDiPrefix(AppUtils.resolveStringId(R.string.fiid));
         }

         // Reset before the session lookup, so a missing session leaves it null and triggers the
         // exception below.
         this.customerId = null;
         AppSession ds = AppSession.getInstance();
         if (ds != null) {
            this.customerId = ds.customerId;
         }

         if (this.customerId == null) {
            throw new NotificationException(ErrorCode.MISSING_CUSTOMER_ID, "Missing FI customer Id. Is data store loaded?");
         } else {
            if (this.state == 0) {
               try {
                  this.dispatchRequest(NotificationUtils.fetchEventTypes(this.fiId, this.serviceConfig));
               } catch (Exception ex) {
                  new StringBuilder("10").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
                  AppUtils.vibrateOnError();
                  throw new NotificationException(ErrorCode.REQUEST_FAILED, ex);
               }
            }

            try {
               this.dispatchRequest(NotificationUtils.fetchDestinations(this.fiId, this.customerId, this.serviceConfig));
            } catch (Exception ex) {
               new StringBuilder("11").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
               AppUtils.vibrateOnError();
               throw new NotificationException(ErrorCode.REQUEST_FAILED, ex);
            }

            try {
               this.dispatchRequest(NotificationUtils.fetchSubscriptions(this.fiId, this.customerId, this.serviceConfig));
            } catch (Exception ex) {
               new StringBuilder("12").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
               AppUtils.vibrateOnError();
               throw new NotificationException(ErrorCode.REQUEST_FAILED, ex);
            }

            // On API 26 and later, notifications need a channel before they can be shown. 3 is the
            // importance value Android defines as IMPORTANCE_DEFAULT. Creating a channel whose id
            // already exists does not add a duplicate.
            if (Build.VERSION.SDK_INT >= 26) {
               String name = AppUtils.resolveStringId(R.string.push_notification_channel_name);
               NotificationChannel notificationChannel = new NotificationChannel(NotificationUtils.ACCOUNTS_CHANNEL_ID, name, 3);
               notificationChannel.setDescription(null);
               NotificationManager notificationManager = this.context.getSystemService(NotificationManager.class);
               if (notificationManager != null) {
                  notificationManager.createNotificationChannel(notificationChannel);
               }
            }
         }
      }
   }

   /**
    * Runs after every reply and error. It computes readiness, queues an onReady or onNotReady
    * callback with a snapshot of the counts and, when not ready, pushes setup one step further. In
    * state 0 that step is ensureDestination; in state 2 it finishes the token-update flow. Returns
    * the readiness computed at the start, even if a step is sent afterwards.
    */
   private boolean processState() {
      // Readiness and counts are captured in final locals because the callback runs later on a
      // background thread, when the fields may have changed.
      final boolean ready = this.isReady();
      if (this.listener != null) {
         final int subscriptionCount = this.subscriptions != null ? this.subscriptions.getSubscriptionIds().length : 0;
         final int destinationCount = this.destinationStore != null ? this.destinationStore.count() : 0;
         boolean gcmReady = false;

         try {
            // A GcmException from the registration check is swallowed, so the listener is then
            // told the device is not registered.
            if (this.gcmRegistrar != null && GcmRegistrar.isRegistered(this.context)) {
               gcmReady = true;
            } else {
               gcmReady = false;
            }
         } catch (GcmException ex) {
         }

         final boolean registered = gcmReady;
         final int pendingCount = this.getPendingCount();
         new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
               synchronized (PushManager.this.listenerLock) {
                  if (PushManager.this.listener != null) {
                     if (ready) {
                        AppUtils.vibrateOnError();
                        PushManager.this.listener.onReady(destinationCount, subscriptionCount, registered);
                     } else {
                        AppUtils.vibrateOnError();
                        PushManager.this.listener.onNotReady(destinationCount, subscriptionCount, registered);
                     }
                  }

                  return null;
               }
            }
         }.execute(new Void[0]);
      }

      if (!ready) {
         if (this.state == 0) {
            try {
               // Failures become ErrorResponses with request id -1, since no tracked request is
               // behind them, and reportError passes them to the listener and reruns processState.
               this.ensureDestination();
            } catch (GcmException ex) {
               this.reportError(new ErrorResponse(-1, RequestType.REGISTER_GCM, null, null, ex));
            } catch (NotificationException ex) {
               this.reportError(new ErrorResponse(-1, RequestType.CREATE_SENDER_ERROR, null, null, ex));
            }
         } else if (2 == this.state) {
            try {
               if (0 == this.getPendingCount()) {
                  if (this.destinationStore != null && this.gcmRegistrar.isTokenValid()) {
                     // Move the destination registered under the previous token to the new one
                     NotificationChannel2 destination = this.findDestination(GcmRegistrar.getPreviousToken());
                     if (destination != null) {
                        try {
                           // The address is changed on the found object before the update is sent.
                           // A failure while dispatching becomes a GcmException, reported as
                           // UPDATE_GCM.
                           destination.address = this.gcmRegistrar.token;
                           this.dispatchRequest(NotificationUtils.updateDestination(this.fiId, this.customerId, this.serviceConfig, destination));
                        } catch (Exception ex) {
                           new StringBuilder("13").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
                           AppUtils.vibrateOnError();
                           throw new GcmException("Failed to create sender.", ex);
                        }
                     } else if (this.findDestination(this.gcmRegistrar.token) != null) {
                        AppUtils.vibrateOnError();
                        GcmRegistrar.markTokenSynced(this.gcmRegistrar.token);
                        this.state = 99;
                     } else {
                        this.state = 99;
                     }
                  }
               }
            } catch (GcmException ex) {
               this.reportError(new ErrorResponse(-1, RequestType.UPDATE_GCM, null, null, ex));
            }
         }
      }

      return ready;
   }

   /**
    * Queues onError for the listener on a background thread, then reruns processState. The
    * listener thus also gets a fresh ready or not-ready report, and setup can try its next step.
    * Does nothing at all when no listener is attached.
    */
   private void reportError(final ErrorResponse error) {
      if (this.listener != null) {
         final int pendingCount = this.getPendingCount();
         new AsyncTask<ErrorResponse, Void, Void>() {
            @Override
            protected Void doInBackground(ErrorResponse... errors) {
               ErrorResponse reported = errors[0];
               synchronized (PushManager.this.listenerLock) {
                  if (PushManager.this.listener != null) {
                     PushManager.this.listener.onError(reported);
                  }

                  return null;
               }
            }
         }.execute(new ErrorResponse[]{error});
         this.processState();
      }
   }

   /**
    * Gives the listener an unmodifiable view of the event types, read when the task runs rather
    * than when it is queued, then reruns processState. Skipped when no listener is attached.
    */
   private void notifyEventTypes() {
      if (this.listener != null) {
         new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
               List types = Collections.unmodifiableList(PushManager.this.eventTypes.getEventTypes());
               synchronized (PushManager.this.listenerLock) {
                  if (PushManager.this.listener != null) {
                     PushManager.this.listener.onEventTypes(types);
                  }

                  return null;
               }
            }
         }.execute(new Void[0]);
         this.processState();
      }
   }

   /**
    * Sends at most one GCM step and returns true if it did. In state 0 with no token it registers;
    * in state 2 with an invalid token it updates; otherwise, in state 0 with an unsynced token, it
    * syncs. Returns false when nothing applies or when updatePending is set after an error.
    * Example: state 0 with a non-empty but unsynced token sends a TokenSyncRequest.
    */
   private boolean checkPrerequisites() throws GcmException {
      if (!this.updatePending) {
         if (0 == this.state && TextUtils.isEmpty(this.gcmRegistrar.token)) {
            AppUtils.vibrateOnError();
            this.dispatchRequest(new RegisterGcmRequest(this.serviceConfig));
            return true;
         }

         if (2 == this.state && !this.gcmRegistrar.isTokenValid()) {
            AppUtils.vibrateOnError();
            String senderId = this.gcmRegistrar.token;
            this.dispatchRequest(new UpdateGcmRequest(this.serviceConfig, senderId));
            return true;
         }

         if (0 == this.state && !GcmRegistrar.isTokenSynced(this.context)) {
            AppUtils.vibrateOnError();
            this.dispatchRequest(new TokenSyncRequest(this.serviceConfig));
            return true;
         }
      }

      return false;
   }

   /**
    * Starts the work for one request according to its type. Most cases call trackRequest first,
    * which assigns the id. Only then is the new task put in the service's tasks map under that id,
    * so release can cancel it; the order matters because the id does not exist before
    * trackRequest. Types with no case are ignored and not tracked.
    */
   private void dispatchRequest(Request request) {
      switch (request.type) {
         // With no sender id resource, nothing is tracked or sent and no reply will come. When
         // Google Play services reports anything but success (0), the error goes through the
         // callback after tracking, so ErrorTask still removes the id from pendingRequests.
         case UPDATE_GCM: {
            UpdateGcmRequest gcmRequest = (UpdateGcmRequest)request;
            String appId = AppUtils.resolveStringId(R.string.push_notification_sender_id);
            if (!TextUtils.isEmpty(appId)) {
               this.trackRequest(request);
               String[] appIds = new String[]{appId};
               GcmRegistrar registrar = this.gcmRegistrar;
               int requestId = gcmRequest.id;
               String token = gcmRequest.token;
               int availability = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(registrar.context);
               if (availability != 0) {
                  AppUtils.vibrateOnError();
                  registrar.callback.onError(new PlayServicesErrorResponse(requestId, availability));
                  break;
               }
               // GcmTask gets a different integer for each GCM operation: 2 here, 0 for register,
               // 1 for unregister and 3 for token sync.
               registrar.new GcmTask(requestId, appIds, token).execute(new Integer[]{2});
            } else {
               AppUtils.vibrateOnError();
            }
            break;
         }
         // Tracks the request in every case and, like the other GCM cases, reports a Play services
         // failure through the callback rather than throwing.
         case UNREGISTER_GCM: {
            AppUtils.vibrateOnError();
            this.trackRequest(request);
            GcmRegistrar registrar = this.gcmRegistrar;
            int requestId = request.id;
            int availability = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(registrar.context);
            if (availability != 0) {
               AppUtils.vibrateOnError();
               registrar.callback.onError(new PlayServicesErrorResponse(requestId, availability));
               break;
            }
            registrar.new GcmTask(requestId).execute(new Integer[]{1});
            break;
         }
         case SUBSCRIBE: {
            this.trackRequest(request);
            NotificationSender service = this.subscriptionService;
            SubscribeRequest subscribeRequest = (SubscribeRequest)request;
            NotificationSender.SubscriptionTask task = service.new SubscriptionTask(subscribeRequest);
            synchronized (service.tasks) {
               service.tasks.put(subscribeRequest.id, task);
            }
            task.execute(new RequestType[]{RequestType.SUBSCRIBE});
            break;
         }
         case REGISTER_GCM: {
            AppUtils.vibrateOnError();
            String appId = AppUtils.resolveStringId(R.string.push_notification_sender_id);
            if (!TextUtils.isEmpty(appId)) {
               this.trackRequest(request);
               String[] appIds = new String[]{appId};
               GcmRegistrar registrar = this.gcmRegistrar;
               int requestId = request.id;
               int availability = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(registrar.context);
               if (availability != 0) {
                  AppUtils.vibrateOnError();
                  registrar.callback.onError(new PlayServicesErrorResponse(requestId, availability));
                  break;
               }
               registrar.new GcmTask(requestId, appIds).execute(new Integer[]{0});
            } else {
               AppUtils.vibrateOnError();
            }
            break;
         }
         // Subscriptions that are already loaded are not fetched again; processState runs instead,
         // so the caller's flow still advances.
         case GET_SUBSCRIPTIONS:
            if (this.subscriptions == null) {
               this.trackRequest(request);
               NotificationSender service = this.subscriptionService;
               GetSubscriptionsRequest subscriptionsRequest = (GetSubscriptionsRequest)request;
               NotificationSender.SubscriptionTask task = service.new SubscriptionTask(subscriptionsRequest);
               synchronized (service.tasks) {
                  service.tasks.put(subscriptionsRequest.id, task);
               }
               task.execute(new RequestType[]{RequestType.GET_SUBSCRIPTIONS});
            } else {
               this.processState();
            }
            break;
         // Destination requests run on DestinationService, while subscription and event-type
         // requests run on NotificationSender; each service has its own tasks map.
         case UPDATE_DESTINATION: {
            this.trackRequest(request);
            DestinationService service = this.destinationService;
            UpdateDestinationRequest updateRequest = (UpdateDestinationRequest)request;
            DestinationService.DestinationTask task = service.new DestinationTask(updateRequest);
            synchronized (service.tasks) {
               service.tasks.put(updateRequest.id, task);
            }
            task.execute(new RequestType[]{RequestType.UPDATE_DESTINATION});
            break;
         }
         case GET_DESTINATIONS: {
            this.trackRequest(request);
            DestinationService service = this.destinationService;
            GetDestinationsRequest destinationsRequest = (GetDestinationsRequest)request;
            DestinationService.DestinationTask task = service.new DestinationTask(destinationsRequest);
            synchronized (service.tasks) {
               service.tasks.put(destinationsRequest.id, task);
            }
            task.execute(new RequestType[]{RequestType.GET_DESTINATIONS});
            break;
         }
         case DELETE_DESTINATION: {
            this.trackRequest(request);
            DestinationService service = this.destinationService;
            DeleteDestinationRequest deleteRequest = (DeleteDestinationRequest)request;
            DestinationService.DestinationTask task = service.new DestinationTask(deleteRequest);
            synchronized (service.tasks) {
               service.tasks.put(deleteRequest.id, task);
            }
            task.execute(new RequestType[]{RequestType.DELETE_DESTINATION});
            break;
         }
         case UNSUBSCRIBE: {
            this.trackRequest(request);
            NotificationSender service = this.subscriptionService;
            UnsubscribeRequest unsubscribeRequest = (UnsubscribeRequest)request;
            NotificationSender.SubscriptionTask task = service.new SubscriptionTask(unsubscribeRequest);
            synchronized (service.tasks) {
               service.tasks.put(unsubscribeRequest.id, task);
            }
            task.execute(new RequestType[]{RequestType.UNSUBSCRIBE});
            break;
         }
         case CREATE_DESTINATION: {
            this.trackRequest(request);
            DestinationService service = this.destinationService;
            CreateDestinationRequest createRequest = (CreateDestinationRequest)request;
            DestinationService.DestinationTask task = service.new DestinationTask(createRequest);
            synchronized (service.tasks) {
               service.tasks.put(createRequest.id, task);
            }
            task.execute(new RequestType[]{RequestType.CREATE_DESTINATION});
            break;
         }
         // Event types that are already loaded are not fetched again; the listener gets them at
         // once through notifyEventTypes.
         case GET_EVENT_TYPES:
            if (this.eventTypes == null) {
               this.trackRequest(request);
               NotificationSender service = this.subscriptionService;
               GetEventTypesRequest eventTypesRequest = (GetEventTypesRequest)request;
               NotificationSender.SubscriptionTask task = service.new SubscriptionTask(eventTypesRequest);
               synchronized (service.tasks) {
                  service.tasks.put(eventTypesRequest.id, task);
               }
               task.execute(new RequestType[]{RequestType.GET_EVENT_TYPES});
            } else {
               this.notifyEventTypes();
            }
            break;
         case UPDATE_SUBSCRIPTION: {
            this.trackRequest(request);
            NotificationSender service = this.subscriptionService;
            UpdateSubscriptionRequest updateRequest = (UpdateSubscriptionRequest)request;
            NotificationSender.SubscriptionTask task = service.new SubscriptionTask(updateRequest);
            synchronized (service.tasks) {
               service.tasks.put(updateRequest.id, task);
            }
            task.execute(new RequestType[]{RequestType.UPDATE_SUBSCRIPTION});
            break;
         }
         // Token sync starts its task without the Play services check the other GCM cases make.
         case TOKEN_SYNC_GCM: {
            this.trackRequest(request);
            GcmRegistrar registrar = this.gcmRegistrar;
            int requestId = request.id;
            registrar.new GcmTask(requestId).execute(new Integer[]{3});
            break;
         }
         default:
            break;
      }
   }

   /**
    * Assigns the next global id, overwriting any id the request had, and records it as pending
    * until the matching EventTask or ErrorTask removes it. Returns the same request object.
    */
   private Request trackRequest(Request request) {
      int requestId = requestCounter.getAndIncrement();
      request.id = requestId;
      new StringBuilder("Sending: ").append(request.toString());
      AppUtils.vibrateOnError();
      synchronized (this.pendingRequests) {
         this.pendingRequests.add(requestId);
         new StringBuilder("Add Tracking: ").append(this.pendingRequests.size());
         AppUtils.vibrateOnError();
         return request;
      }
   }

   /**
    * Clears the listener under listenerLock. A callback already holding the lock finishes first,
    * and any later one sees null and does nothing. Requests and loaded stores are kept.
    */
   public final void detachListener() {
      synchronized (this.listenerLock) {
         this.listener = null;
      }
   }

   /**
    * Being ready needs no pending requests. Outside state 2, subscriptions and destinations must
    * both be loaded. State 0 also needs a valid, synced token that has a push destination, while
    * other states such as 99 are ready once both are loaded. State 2 needs only destinations plus
    * the same token checks. A GcmException leaves the result false.
    */
   private boolean isReady() {
      boolean ready = false;
      if (0 == this.getPendingCount()) {
         if (2 != this.state) {
            if (this.subscriptions != null && this.destinationStore != null) {
               if (this.state == 0) {
                  try {
                     if (this.gcmRegistrar.isTokenValid() && GcmRegistrar.isTokenSynced(this.context) && this.findDestination(this.gcmRegistrar.token) != null) {
                        ready = true;
                     } else {
                        ready = false;
                     }
                  } catch (GcmException ex) {
                     new StringBuilder("Unable to complete GCM update flow: ").append(ex.getMessage());
                     AppUtils.vibrateOnError();
                  }
               } else {
                  ready = true;
               }
            } else {
               ready = false;
            }
         } else if (this.destinationStore != null) {
            try {
               if (this.gcmRegistrar.isTokenValid()
                  && GcmRegistrar.isTokenSynced(this.context)
                  && this.findDestination(this.gcmRegistrar.token) != null) {
                  ready = true;
               } else {
                  ready = false;
               }
            } catch (GcmException ex) {
               new StringBuilder("Unable to complete GCM update flow: ").append(ex.getMessage());
               AppUtils.vibrateOnError();
            }
         } else {
            ready = false;
         }
      }

      return ready;
   }

   /**
    * Takes the first missing setup step and returns false after sending it: load subscriptions,
    * then destinations, then, in state 0, either save the token as a push destination or obtain a
    * registered, synced token through checkPrerequisites. Returns true only when everything is in
    * place or the state is not 0. With requests pending it does nothing and returns false.
    * Dispatch failures surface as REQUEST_FAILED.
    */
   private boolean ensureDestination() throws GcmException, NotificationException {
      boolean ready = true;
      if (0 == this.getPendingCount()) {
         if (this.subscriptions == null) {
            try {
               this.dispatchRequest(NotificationUtils.fetchSubscriptions(this.fiId, this.customerId, this.serviceConfig));
               ready = false;
            } catch (Exception ex) {
               new StringBuilder("16").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
               AppUtils.vibrateOnError();
               throw new NotificationException(ErrorCode.REQUEST_FAILED, ex);
            }
         } else if (this.destinationStore == null) {
            try {
               this.dispatchRequest(NotificationUtils.fetchDestinations(this.fiId, this.customerId, this.serviceConfig));
               ready = false;
            } catch (Exception ex) {
               new StringBuilder("15").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
               AppUtils.vibrateOnError();
               throw new NotificationException(ErrorCode.REQUEST_FAILED, ex);
            }
         } else if (this.state == 0) {
            // Example: a valid, synced token with no destination for it. An existing push
            // destination for this device id gets the token and is sent as an update; otherwise a
            // new push destination with the token is created. The CREATE reply then triggers a
            // fresh destinations load.
            if (this.gcmRegistrar.isTokenValid() && GcmRegistrar.isTokenSynced(this.context)) {
               if (this.findDestination(this.gcmRegistrar.token) == null) {
                  try {
                     String deviceId = NotificationUtils.getDeviceId(ChannelType.PUSH);
                     // Demo users look up their destination by a fixed resource string instead of
                     // the device id, matching findDestination.
                     if (IFSApplication.isDemoUser) {
                        deviceId = AppUtils.resolveStringId(R.string.demo_user_push_destination);
                     }

                     NotificationChannel2 updateDestinationRequest = this.destinationStore.findByDevice(ChannelType.PUSH, deviceId);
                     if (updateDestinationRequest != null) {
                        updateDestinationRequest.address = this.gcmRegistrar.token;
                        this.dispatchRequest(NotificationUtils.updateDestination(this.fiId, this.customerId, this.serviceConfig, updateDestinationRequest));
                     } else {
                        this.dispatchRequest(NotificationUtils.addDestination(this.fiId, this.customerId, this.serviceConfig, ChannelType.PUSH, this.gcmRegistrar.token));
                     }
                     ready = false;
                  } catch (Exception ex) {
                     new StringBuilder("14").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
                     AppUtils.vibrateOnError();
                     throw new NotificationException(ErrorCode.REQUEST_FAILED, ex);
                  }
               }
            } else {
               // The return value is ignored: ready is false whether or not a GCM step was sent.
               this.checkPrerequisites();
               ready = false;
            }
         }
      } else {
         ready = false;
      }

      return ready;
   }

   /**
    * Looks up the push destination stored under the given token. For demo users the argument is
    * ignored and the demo resource string is used instead. destinationStore must already be
    * loaded.
    */
   private NotificationChannel2 findDestination(String senderId) {
      if (IFSApplication.isDemoUser) {
         senderId = AppUtils.resolveStringId(R.string.demo_user_push_destination);
      }

      return this.destinationStore.find(ChannelType.PUSH, senderId);
   }

   /**
    * Static check that needs no instance. Push must be enabled in the app and the device
    * registered with GCM; a failure of the registration check becomes GCM_UNAVAILABLE.
    */
   public static boolean isEnabled(Context context) throws NotificationException {
      try {
         return AppUtils.isPushEnabled() && GcmRegistrar.isRegistered(context);
      } catch (GcmException ex) {
         throw new NotificationException(ErrorCode.GCM_UNAVAILABLE, ex);
      }
   }

   /**
    * Reads the size under the list's monitor, because replies remove ids on background threads.
    */
   private int getPendingCount() {
      synchronized (this.pendingRequests) {
         return this.pendingRequests.size();
      }
   }

   /**
    * Restarts the shared instance in state 2 when the registered device's token needs attention;
    * release drops any attached listener. If the token is current but not synced, the replies to
    * setUp's loads run the state 2 flow in processState. If it is not current, checkPrerequisites
    * also sends a GCM update right after setUp. Does nothing when push is off or the device is not
    * registered. NotificationException and GcmException are caught here.
    */
   public static void checkTokenUpdate(Context context) {
      if (AppUtils.isPushEnabled()) {
         try {
            if (GcmRegistrar.isRegistered(context)) {
               if (GcmRegistrar.isTokenCurrent(context)) {
                  if (!GcmRegistrar.isTokenSynced(context)) {
                     release();
                     AppUtils.vibrateOnError();

                     try {
                        instance = new PushManager();
                        instance.state = 2;
                        instance.setUp(context);
                     } catch (NotificationException ex) {
                        new StringBuilder("2").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
                        AppUtils.vibrateOnError();
                     }
                  }
               } else {
                  release();
                  AppUtils.vibrateOnError();

                  try {
                     instance = new PushManager();
                     instance.state = 2;
                     instance.setUp(context);
                     instance.checkPrerequisites();
                  } catch (NotificationException ex) {
                     new StringBuilder("1").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
                     AppUtils.vibrateOnError();
                  }
               }
            }
         } catch (GcmException ex) {
            new StringBuilder("Failed checking for push notification token update: ").append(ex.getMessage());
            AppUtils.vibrateOnError();
         }
      }
   }

   /**
    * Requires a ready instance in state 0; otherwise it throws NOT_READY. Returns 0 without
    * sending anything when no alert defaults exist, when the device's push destination is missing,
    * or when that destination already has subscriptions. The first dispatch failure throws
    * REQUEST_FAILED, and any requests sent before it stay sent.
    */
   public final int subscribeAccount(Account account) throws NotificationException {
      int successfulRequests = 0;
      boolean isPrimaryAccount = false;
      if (this.isReady() && 0 == this.state) {
         if (!NotificationUtils.hasAlertDefaults()) {
            return successfulRequests;
         } else {
            NotificationChannel2 channel = this.findDestination(this.gcmRegistrar.token);
            if (channel != null && this.subscriptions.getSubscriptionCountForDestination(channel.type, channel.id) == 0) {
               // Add the push channel to the customer's existing active subscriptions
               if (this.subscriptions.size() > 0) {
                  for (String id : this.subscriptions.getSubscriptionIds()) {
                     Subscription existing = this.subscriptions.getSubscriptionById(id);
                     // Only subscriptions with status "A" and a supported event type get the
                     // channel. addChannelToSubscription may return null, and then nothing is sent
                     // for that subscription.
                     if ("A".equals(existing.getStatus()) && existing.getEventType().isSupported()) {
                        Subscription subscription = NotificationUtils.addChannelToSubscription(
                           existing, channel, NotificationUtils.hasPrimaryAccount(existing)
                        );
                        if (subscription != null) {
                           try {
                              this.dispatchRequest(NotificationUtils.addOptionalSubscription(this.fiId, this.customerId, this.serviceConfig, subscription));
                              ++successfulRequests;
                           } catch (Exception ex) {
                              new StringBuilder("5").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
                              AppUtils.vibrateOnError();
                              throw new NotificationException(ErrorCode.REQUEST_FAILED, ex);
                           }
                        }
                     }
                  }
               }

               // Nothing to update: subscribe the account to its default alerts
               if (successfulRequests == 0 && account != null && account.isSummary()) {
                  List<NotificationUtils.AlertEntry> alerts = NotificationUtils.getDefaultAlerts(
                     account.getCategory(), account.getFiAccountType(), NotificationUtils.getMaturityFlag(account)
                  );
                  // Ownership is checked once and gives isPrimaryAccount for every alert of this
                  // account.
                  if (alerts.size() > 0) {
                     if (Account.AccountOwnershipEnum.PRIMARY == account.getAccountOwnershipEnum()) {
                        isPrimaryAccount = true;
                     }

                     for (NotificationUtils.AlertEntry alert : alerts) {
                        try {
                           Subscription existing = this.subscriptions.getSubscription(account.getAcctIdentifier(), alert.eventType);
                           if (existing == null) {
                              Subscription created = NotificationUtils.createSubscription(
                                 this.fiId,
                                 this.customerId,
                                 alert.eventType,
                                 account.getAcctIdentifier(),
                                 alert.condition,
                                 channel,
                                 isPrimaryAccount
                              );
                              this.dispatchRequest(NotificationUtils.addSubscription(this.fiId, this.customerId, this.serviceConfig, created));
                           } else {
                              Subscription updated = NotificationUtils.addChannelToSubscription(existing, channel, isPrimaryAccount);
                              if (updated != null) {
                                 this.dispatchRequest(NotificationUtils.addOptionalSubscription(this.fiId, this.customerId, this.serviceConfig, updated));
                                 ++successfulRequests;
                              }
                           }

                           // The count rises once for each alert that did not throw, and once more
                           // when an existing subscription was updated. So one new alert plus one
                           // updated alert returns 3.
                           ++successfulRequests;
                        } catch (Exception ex) {
                           new StringBuilder("6").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
                           AppUtils.vibrateOnError();
                           throw new NotificationException(ErrorCode.REQUEST_FAILED, ex);
                        }
                     }
                  }
               }

               return successfulRequests;
            } else {
               return 0;
            }
         }
      } else {
         AppUtils.vibrateOnError();
         throw new NotificationException(ErrorCode.NOT_READY, "Notification is not in a ready state.");
      }
   }

   /**
    * Builds one link for each alert the account can have. Each existing supported subscription of
    * the account gives a link and removes its event type from the list of possible alerts.
    * Example: possible alerts X, Y and Z with a subscription for Y give a link for Y with its id,
    * plus links for X and Z with null ids. The list is sorted by SubscriptionLink's own ordering.
    * A null or non-summary account gives an empty list; not being ready throws NOT_READY.
    */
   public final List<SubscriptionLink> getSubscriptionLinks(Account account) throws NotificationException, SubscriptionException {
      List<SubscriptionLink> links = new ArrayList<>();
      if (this.isReady() && 0 == this.state) {
         if (account != null && account.isSummary()) {
            List<NotificationUtils.AlertEntry> alerts = NotificationUtils.getAlerts(
               account.getCategory(), account.getFiAccountType(), NotificationUtils.getMaturityFlag(account)
            );
            NotificationChannel2 channel = this.findDestination(this.gcmRegistrar.token);
            boolean isPrimaryAccount = Account.AccountOwnershipEnum.PRIMARY == account.getAccountOwnershipEnum();
            String acctId = account.getAcctIdentifier();

            for (String id : this.subscriptions.getSubscriptionIds()) {
               Subscription subscription = this.subscriptions.getSubscriptionById(id);
               if (subscription.isAccount(acctId) && subscription.getEventType().isSupported()) {
                  SubscriptionLink link = new SubscriptionLink(
                     subscription.getId(), subscription.getEventType(), NotificationUtils.buildCondition(subscription), acctId, isPrimaryAccount
                  );
                  // isPushOn keeps its default unless the device's push destination exists, and
                  // then it shows whether that destination is one of the subscription's channels.
                  if (channel != null) {
                     link.isPushOn = subscription.hasChannel(ChannelType.PUSH, channel.id);
                  }

                  links.add(link);
                  alerts = NotificationUtils.removeAlert(alerts, link.eventType);
               }
            }

            // Alerts the account is not subscribed to yet
            for (NotificationUtils.AlertEntry alert : alerts) {
               links.add(new SubscriptionLink(null, alert.eventType, alert.condition, acctId, isPrimaryAccount));
            }

            Collections.sort(links);
            return links;
         } else {
            return links;
         }
      } else {
         AppUtils.vibrateOnError();
         throw new NotificationException(ErrorCode.NOT_READY, "Notification is not in a ready state.");
      }
   }

   /**
    * Applies edited links and returns how many requests were sent. A link whose id finds no stored
    * subscription becomes a new subscription with the push channel and the link's condition, sent
    * whatever isPushOn says. For a stored one, the push channel is added or removed when isPushOn
    * differs and the condition is updated; a request goes out only if something changed. Without a
    * push destination, stored subscriptions are left as they are.
    */
   public final int updateSubscriptions(List<SubscriptionLink> links) throws NotificationException {
      int requestCount = 0;
      if (this.isReady() && 0 == this.state) {
         NotificationChannel2 channel = this.findDestination(this.gcmRegistrar.token);

         for (SubscriptionLink link : links) {
            String id = link.subscriptionId;
            boolean isPush = link.isPushOn;
            boolean updateRequest = false;
            Subscription subscription = this.subscriptions.getSubscriptionById(id);
            if (subscription == null) {
               subscription = new Subscription(this.fiId, this.customerId, link.eventType.name(), new ArrayList(), new ArrayList());
               subscription = NotificationUtils.addChannelToSubscription(subscription, channel, link.isPrimaryAcct);
               NotificationUtils.updateEventConditions(subscription, link.accountIdentifier, link.subscriptionCondition);

               try {
                  this.dispatchRequest(NotificationUtils.addSubscription(this.fiId, this.customerId, this.serviceConfig, subscription));
                  ++requestCount;
               } catch (Exception ex) {
                  new StringBuilder("8").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
                  AppUtils.vibrateOnError();
                  throw new NotificationException(ErrorCode.REQUEST_FAILED, ex);
               }
            } else {
               if (channel != null) {
                  boolean pushOn = subscription.hasChannel(ChannelType.PUSH, channel.id);
                  // Example: push on now and off in the link removes the channel; off now and on
                  // in the link adds it; equal values leave the channels alone.
                  if (pushOn != isPush) {
                     updateRequest = true;
                     if (pushOn) {
                        subscription.removeDestination(channel.id);
                     } else {
                        subscription = NotificationUtils.addChannelToSubscription(subscription, channel, link.isPrimaryAcct);
                     }
                  }

                  // updateEventConditions reports whether it changed anything, and that result is
                  // OR'd into updateRequest.
                  SubscriptionCondition condition = SubscriptionCondition.from(link.subscriptionCondition);
                  updateRequest |= NotificationUtils.updateEventConditions(subscription, link.accountIdentifier, condition);
               }

               if (updateRequest) {
                  try {
                     this.dispatchRequest(NotificationUtils.addOptionalSubscription(this.fiId, this.customerId, this.serviceConfig, subscription));
                     ++requestCount;
                  } catch (Exception ex) {
                     new StringBuilder("7").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
                     AppUtils.vibrateOnError();
                     throw new NotificationException(ErrorCode.REQUEST_FAILED, ex);
                  }
               }
            }
         }

         return requestCount;
      } else {
         AppUtils.vibrateOnError();
         throw new NotificationException(ErrorCode.NOT_READY, "Notification is not in a ready state.");
      }
   }

   /**
    * Handles each successful reply on a background thread. It removes the reply's id from
    * pendingRequests first, so the processState call in onPostExecute sees the right count. Then
    * it stores the result by type and queues listener callbacks. Types without a case, such as
    * UPDATE_DESTINATION, are only untracked.
    */
   private final class EventTask extends AsyncTask<Response, Void, Response> {
      private EventTask() {
      }

      @Override
      protected Response doInBackground(Response... eventWrapper) {
         Response eventResponse = eventWrapper[0];
         new StringBuilder("Event: ").append(eventResponse.toString());
         AppUtils.vibrateOnError();
         synchronized (PushManager.this.pendingRequests) {
            // Integer.valueOf makes this call remove(Object), which removes the id itself; a plain
            // int would remove the element at that index.
            PushManager.this.pendingRequests.remove(Integer.valueOf(eventResponse.requestId));
            new StringBuilder("Remove Tracking: ").append(PushManager.this.pendingRequests.size());
            AppUtils.vibrateOnError();
         }

         switch (eventResponse.type) {
            case SUBSCRIBE: {
               Subscription subscription = ((SubscribeResponse)eventResponse).subscription;
               if (subscription != null) {
                  // A subscription reply can arrive before the list is loaded, so an empty store
                  // is created to hold it.
                  if (PushManager.this.subscriptions == null) {
                     PushManager.this.subscriptions = new Subscriptions();
                  }

                  PushManager.this.subscriptions.update(subscription);
                  subscription.toString();
                  AppUtils.vibrateOnError();
                  if (PushManager.this.gcmRegistrar != null) {
                     NotificationChannel2 destination = PushManager.this.findDestination(PushManager.this.gcmRegistrar.token);
                     String destId = destination != null ? destination.id : null;
                     // The link is built with the device's push destination id, or null when no
                     // such destination is found.
                     SubscriptionLink link = NotificationUtils.createSubscriptionLink(subscription, destId);
                     if (PushManager.this.listener != null) {
                        new AsyncTask<SubscriptionLink, Void, Void>() {
                           @Override
                           protected Void doInBackground(SubscriptionLink... link) {
                              synchronized (PushManager.this.listenerLock) {
                                 if (PushManager.this.listener != null) {
                                    PushManager.this.listener.onSubscriptionChanged(link[0]);
                                 }

                                 return null;
                              }
                           }
                        }.execute(new SubscriptionLink[]{link});
                     }
                  }
               }
               break;
            }
            case REGISTER_GCM: {
               RegisterGcmResponse registerGcmEvent = (RegisterGcmResponse)eventResponse;
               new StringBuilder("New GCM token: ").append(registerGcmEvent.token);
               AppUtils.vibrateOnError();
               break;
            }
            // Returns early, but onPostExecute still runs processState for this reply.
            case UNREGISTER_GCM:
               AppUtils.vibrateOnError();
               return eventResponse;
            case UPDATE_SUBSCRIPTION: {
               Subscription subx = ((UpdateSubscriptionResponse)eventResponse).subscription;
               if (subx != null) {
                  if (PushManager.this.subscriptions == null) {
                     PushManager.this.subscriptions = new Subscriptions();
                  }

                  PushManager.this.subscriptions.update(subx);
                  subx.toString();
                  AppUtils.vibrateOnError();
                  if (PushManager.this.gcmRegistrar != null) {
                     NotificationChannel2 destination = PushManager.this.findDestination(PushManager.this.gcmRegistrar.token);
                     String destId = destination != null ? destination.id : null;
                     SubscriptionLink link = NotificationUtils.createSubscriptionLink(subx, destId);
                     if (PushManager.this.listener != null) {
                        new AsyncTask<SubscriptionLink, Void, Void>() {
                           @Override
                           protected Void doInBackground(SubscriptionLink... link) {
                              synchronized (PushManager.this.listenerLock) {
                                 if (PushManager.this.listener != null) {
                                    PushManager.this.listener.onSubscriptionChanged(link[0]);
                                 }

                                 return null;
                              }
                           }
                        }.execute(new SubscriptionLink[]{link});
                     }
                  }
               }
               break;
            }
            case UPDATE_GCM: {
               UpdateGcmResponse updateGcmEvent = (UpdateGcmResponse)eventResponse;
               new StringBuilder("Updated GCM token: ").append(updateGcmEvent.token);
               AppUtils.vibrateOnError();
               break;
            }
            case UNSUBSCRIBE: {
               String type = ((UnsubscribeResponse)eventResponse).subscriptionId;
               if (PushManager.this.subscriptions != null) {
                  PushManager.this.subscriptions.removeSubscription(type);
               }

               AppUtils.vibrateOnError();
               if (PushManager.this.listener != null) {
                  new AsyncTask<String, Void, Void>() {
                     @Override
                     protected Void doInBackground(String... subscriptionId) {
                        synchronized (PushManager.this.listenerLock) {
                           if (PushManager.this.listener != null) {
                              PushManager.this.listener.onUnsubscribed(subscriptionId[0]);
                           }

                           return null;
                        }
                     }
                  }.execute(new String[]{type});
               }
               break;
            }
            case TOKEN_SYNC_GCM:
               AppUtils.vibrateOnError();
               break;
            case GET_DESTINATIONS: {
               GetDestinationsResponse destinationsEvent = (GetDestinationsResponse)eventResponse;
               // Replaces the whole destination store, which also picks up a destination that was
               // just created.
               PushManager.this.destinationStore = destinationsEvent.destinations;
               break;
            }
            // A created destination is not inserted locally; instead the full list is fetched
            // again. That fetch is tracked, so isReady stays false until the fresh list arrives. A
            // dispatch failure here is swallowed.
            case CREATE_DESTINATION:
               try {
                  PushManager.this.dispatchRequest(NotificationUtils.fetchDestinations(PushManager.this.fiId, PushManager.this.customerId, PushManager.this.serviceConfig));
               } catch (Exception ex) {
                  new StringBuilder("17").append(ex.getClass().getName()).append(' ').append(ex.getMessage());
                  AppUtils.vibrateOnError();
               }
               break;
            case GET_SUBSCRIPTIONS: {
               GetSubscriptionsResponse subscriptionsEvent = (GetSubscriptionsResponse)eventResponse;
               // Replaces the store outright, unlike SUBSCRIBE and UPDATE_SUBSCRIPTION replies,
               // which merge a single item.
               PushManager.this.subscriptions = subscriptionsEvent.subscriptions;
               break;
            }
            case GET_EVENT_TYPES: {
               EventTypesResponse eventTypesEvent = (EventTypesResponse)eventResponse;
               PushManager.this.eventTypes = eventTypesEvent.eventTypes;
               // notifyEventTypes also reruns processState, which onPostExecute then runs once
               // more.
               PushManager.this.notifyEventTypes();
               break;
            }
            case DELETE_DESTINATION: {
               String iid = ((DeleteDestinationResponse)eventResponse).destinationId;
               if (PushManager.this.destinationStore != null) {
                  PushManager.this.destinationStore.remove(iid);
               }

               AppUtils.vibrateOnError();
               break;
            }
            default:
               break;
         }

         return eventResponse;
      }

      @Override
      protected void onPostExecute(Response event) {
         // Runs on the main thread after each reply and advances the setup flow.
         PushManager.this.processState();
      }
   }

   /**
    * The RequestCallback shared by every request: successes go to EventTask and failures to
    * ErrorTask, each in a new background task.
    */
   private final class ListenerBridge implements RequestCallback {
      private ListenerBridge() {
      }

      @Override
      public final void onError(ErrorResponse error) {
         // Records that a request failed, which stops checkPrerequisites from sending more GCM
         // steps until setUp or release runs.
         PushManager.this.updatePending = true;
         new PushManager.ErrorTask().execute(new ErrorResponse[]{error});
      }

      @Override
      public final void onEvent(Response event) {
         new PushManager.EventTask().execute(new Response[]{event});
      }
   }

   /**
    * Handles a failed request. It removes the request's id from pendingRequests and sets state 99
    * when no listener is attached, so the next attachListener rebuilds. onPostExecute then reports
    * the error, which also reruns processState, but only when a listener is attached.
    */
   private final class ErrorTask extends AsyncTask<ErrorResponse, Void, ErrorResponse> {
      private ErrorTask() {
      }

      @Override
      protected ErrorResponse doInBackground(ErrorResponse... errorWrapper) {
         ErrorResponse error = errorWrapper[0];
         new StringBuilder("ERROR: ").append(error.toString());
         AppUtils.vibrateOnError();
         synchronized (PushManager.this.pendingRequests) {
            PushManager.this.pendingRequests.remove(Integer.valueOf(error.getRequestId()));
            new StringBuilder("Remove Tracking: ").append(PushManager.this.pendingRequests.size());
            AppUtils.vibrateOnError();
         }

         if (PushManager.this.listener == null) {
            PushManager.this.state = 99;
         }

         return error;
      }

      @Override
      protected void onPostExecute(ErrorResponse error) {
         PushManager.this.reportError(error);
      }
   }
}
