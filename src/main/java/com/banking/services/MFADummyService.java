package com.banking.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process alive while a multi-factor login is in progress; an intent with
 * KEY_KILL_SERVICE set, or any stop request, ends it.
 */
public class MFADummyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getBooleanExtra("KEY_KILL_SERVICE", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }
}
