package com.garbevio.itmsp.railwirekfon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyMAPService extends Service {
    public static final String ACTION_LOCATION_BROADCAST = MyMAPService.class.getName() + ".LocationBroadcast";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
