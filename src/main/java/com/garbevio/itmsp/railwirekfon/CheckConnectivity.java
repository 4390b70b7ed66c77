/*
 * Shows a long "Internet Connection Lost" toast when a received connectivity broadcast has
 * EXTRA_NO_CONNECTIVITY set to true. A missing extra counts as false, so in that case nothing is
 * shown.
 */
package com.garbevio.itmsp.railwirekfon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

public class CheckConnectivity extends BroadcastReceiver {

    private static String TAG = CheckConnectivity.class.getSimpleName();

    private Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            Toast.makeText(context, "Internet Connection Lost", Toast.LENGTH_LONG).show();
        }
    }

}
