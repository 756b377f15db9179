package com.banking.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The login request service; the login itself comes with the login issue. Until then it stops
 * as soon as it starts.
 */
public class LoginService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }
}
