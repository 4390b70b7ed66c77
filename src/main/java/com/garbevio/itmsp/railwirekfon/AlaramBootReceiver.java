/*
 * Starts AlaramMyService whenever any broadcast reaches this receiver, without checking the
 * intent's action, then shows a long "Booting Completed" toast.
 */
package com.garbevio.itmsp.railwirekfon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlaramBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

		Intent intent1=new Intent(context,AlaramMyService.class);
		context.startService(intent1);

		Toast.makeText(context, "Booting Completed", Toast.LENGTH_LONG).show();

	}


}
