package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the field engineer's location while a task is started. Each location is sent to the
 * server with the user and the task, and the server's answer ("Failure" on an error) is broadcast
 * locally under ACTION_LOCATION_BROADCAST with the extra "result".
 */
public class MyMAPService extends Service implements LocationListener {
    /**
     * Built from the class name so the action is unique to this service. Receivers filter on
     * exactly this string.
     */
    public static final String ACTION_LOCATION_BROADCAST = MyMAPService.class.getName() + ".LocationBroadcast";
    private static final String TAG = MyMAPService.class.getSimpleName();
    /** Updates come at most once a minute, and only after a move of 10 metres. */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;

    private LocationManager locationManager;
    private RequestQueue requestQueue;
    private String uid;
    private String task_id;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart that names no task keeps tracking the task it was started for.
        if (intent != null && intent.getStringExtra("task_id") != null) {
            task_id = intent.getStringExtra("task_id");
        }
        // Read again on every start, so a different stored user is picked up by the next location
        // sent.
        uid = new SQLiteHandler(getApplicationContext()).getUserDetails().get("uid");
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed. With none enabled nothing is requested, and the
        // service runs without sending points.
        for (String provider : locationManager.getProviders(true)) {
            // The passive provider repeats the other providers' locations.
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                continue;
            }
            try {
                // A repeated start registers the same listener again, which replaces its earlier
                // request for that provider rather than adding a second one.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
            } catch (SecurityException e) {
                // A provider refused for lack of permission is logged and skipped. The loop still
                // tries the rest.
                Log.e(TAG, "No location permission", e);
            }
        }
        // After a kill the system may restart the service with a null intent, which the task_id
        // check above allows for.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Each enabled provider reports on its own, so with GPS and network both on, one move can
        // post two points.
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_FE_SEND_COORDINATES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimmed so receivers can compare "Success" exactly.
                        sendResult(response.trim());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendResult("Failure");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // String.valueOf turns a missing uid or task into the text "null", so the body is
                // still built.
                params.put("uid", String.valueOf(uid));
                params.put("task_id", String.valueOf(task_id));
                params.put("latitude", String.valueOf(location.getLatitude()));
                params.put("longitude", String.valueOf(location.getLongitude()));
                return params;
            }
        };
        requestQueue.add(request);
    }

    private void sendResult(String result) {
        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // Removes this listener from every provider at once, so no point is posted after the
            // service ends.
            locationManager.removeUpdates(this);
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
