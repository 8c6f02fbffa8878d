package com.ftsafe.monitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the FeiTian audio/SD key SDK's monitor service, which watches for a key plugged
 * into the device. No key can be plugged in here: the service runs and binds nothing.
 */
public class MonitorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
