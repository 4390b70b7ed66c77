/*
 * Runs one polling cycle per start. It reads the stored uid and the session state, fetches that
 * user's pending notifications as a JSON array, and posts one status-bar notification per element.
 * It then arms a one-shot wake-up alarm that starts this same service again, and stops the start
 * that triggered it. The alarm is set whether the request succeeds or fails, so the cycle repeats
 * while a user stays signed in. A signed-out session or a missing uid sets no alarm and ends the
 * chain.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started after boot (AlaramBootReceiver) and then by its own alarm: fetches the signed-in user's
 * new notifications, shows each in the status bar (a tap opens the notification list), sets the
 * alarm for the next run and stops. With nobody signed in it only stops.
 */
public class AlaramMyService extends Service {
    /**
     * Used both to create the channel and to build each notification; the two must match for the
     * notification to appear on API 26 and later.
     */
    private static final String CHANNEL_ID = "kfon_notifications";
    /** How long until the next check. */
    private static final long INTERVAL_MS = 15 * 60 * 1000;
    /**
     * Shared by every start of this instance; it stays null until the first signed-in start.
     */
    private RequestQueue requestQueue;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Read before the session check, so either a signed-out session or a missing uid stops the
        // service without making a request.
        String uid = new SQLiteHandler(getApplicationContext()).getUserDetails().get("uid");
        if (!new SessionManager(getApplicationContext()).isLoggedIn() || uid == null) {
            stopSelf(startId);
            // This path sets no new alarm, so polling ends here until something starts the service
            // again.
            return START_NOT_STICKY;
        }
        // The uid is appended as a path segment. A body that is not a JSON array is delivered to
        // the error listener.
        JsonArrayRequest request = new JsonArrayRequest(AppConfig.URL_FE_GET_PUSH_NOTIFICATION + "/" + uid,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        for (int i = 0; i < array.length(); i++) {
                            // The try sits inside the loop, so an element without "notification"
                            // or "date" is skipped and the rest are still shown.
                            try {
                                JSONObject json = array.getJSONObject(i);
                                showNotification(json.getString("notification"), json.getString("date"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached for an empty array too, so every successful response schedules
                        // the next check.
                        scheduleNextAndStop(startId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request still schedules the next run, so a network error only
                        // delays notifications by one interval.
                        scheduleNextAndStop(startId);
                    }
                });
        // Created on first use; later starts of the same instance reuse it instead of creating new
        // dispatcher threads.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
        return START_NOT_STICKY;
    }

    private void showNotification(String text, String date) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // duplicate it, so this can run for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.title_notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, KFONAllnotification.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code and intent are the same for every notification, so all of them share
        // one PendingIntent and every tap opens the same list screen.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setSubText(date)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Each notification gets its own id, so none replaces another.
        manager.notify((int) (System.nanoTime() & 0x7fffffff), builder.build());
    }

    private void scheduleNextAndStop(int startId) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The same request code and intent on each run give the same PendingIntent, so set()
        // replaces the earlier alarm instead of adding another.
        PendingIntent next = PendingIntent.getService(this, 0, new Intent(this, AlaramMyService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The time is wall-clock based and wakes the device. For example, now = 1,000,000 ms gives
        // a trigger at 1,900,000 ms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL_MS, next);
        // Stops the service only if no newer start has arrived since this one.
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers so they do not outlive the service.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
