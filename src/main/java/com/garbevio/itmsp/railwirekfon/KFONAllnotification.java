/*
 * Lists notifications for the signed-in employee. onCreate checks connectivity, reads the employee
 * id from SQLite and passes it to JSON_DATA_WEB_CALL, which fetches a JSON array with Volley from
 * the notification URL with the id appended. JSON_PARSE_DATA_AFTER_WEBCALL1 turns each element
 * into an AllTask record holding a text and a date, and AllTaskViewAdapter shows them as rows.
 * There is no search box, and an empty array still creates an adapter, giving an empty list.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KFONAllnotification extends AppCompatActivity {
    private long backPressedTime = 0;
    /**
     * JSON keys required in each element; an element missing either one is left out by the parse
     * loop.
     */
    public static final String notification = "notification";
    public static final String notificationdate = "date";

    private static String TAG = KFONAllnotification.class.getSimpleName();
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    /* Adapter and list */
    ListView list;
    AllTaskViewAdapter adapter;
    List<AllTask> AllTask1;

    /* volley */
    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest;

    /* SQLite */
    private SQLiteHandler db;
    private SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allnotificationlist);

        /*to enabling custom toolbar*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        /*to create back button on toolbar*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*check for internet connection*/
        final ConnectivityManager conMgr =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        // With no network, this shows a message, opens the splash screen and finishes without
        // sending the request.
        if (activeNetwork != null && activeNetwork.isConnected()) {
        } else {
            Toast.makeText(KFONAllnotification.this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, FragmentWelcomeSplash.class);
            startActivity(intent);
            finish();
            return;
        }

        AllTask1 = new ArrayList<>();
        list = (ListView) findViewById(R.id.listview1);
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());

        // Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();

        // The stored uid becomes the last path segment, e.g. uid 42 requests URL_KFON_NOTIFICATION
        // + "/42".
        String Emp_id = user.get("uid");
        JSON_DATA_WEB_CALL(Emp_id);

    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
    /**
     * The default back handling closes this screen, so back returns to whichever screen opened it.
     */
    @Override
    public void onBackPressed() {
      super.onBackPressed();
        finish();
    }
    //calling the web service and listing data
    private void JSON_DATA_WEB_CALL(String Emp_id){
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_KFON_NOTIFICATION +"/"+Emp_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSON_PARSE_DATA_AFTER_WEBCALL1(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast appears; no adapter is set, so the list stays empty.
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
            }
        });
        requestQueue = Volley.newRequestQueue(KFONAllnotification.this);
        requestQueue.add(jsonArrayRequest);
    }
    //parsing got data to json data
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            AllTask Alltask = new AllTask();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                Alltask.setNotification(json.getString(notification));
                Alltask.setNotificationdate(json.getString(notificationdate));

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            AllTask1.add(Alltask);
        }
        // Built after the loop so the adapter's copy holds every parsed notification.
        adapter = new AllTaskViewAdapter(KFONAllnotification.this, AllTask1);
        list.setAdapter(adapter);
    }

    //model class
    private class AllTask  extends AllTaskViewAdapter {
        String notification;
        String notificationdate;

        public AllTask(String notification,String notificationdate) {
            this.notification = notification;
            this.notificationdate = notificationdate;
        }

        public AllTask() {

        }

        public String getNotification() {
            return notification;
        }

        public void setNotification(String notification) {
            this.notification = notification;
        }

        public String getNotificationdate() {
            return notificationdate;
        }

        public void setNotificationdate(String notificationdate) {
            this.notificationdate = notificationdate;
        }
    }
    /* Adapter for notification List */
    private class AllTaskViewAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter() {
        }

        public AllTaskViewAdapter(Context context,
                                  List<AllTask> AllTaskList) {
            this.mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        public class ViewHolder {
            TextView tvNotification;
            TextView tvStartDate;

        }

        @Override
        public int getCount() {
            return AllTaskList.size();
        }

        @Override
        public Object getItem(int position) {
            return AllTaskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means a new row is inflated and its holder stored as the tag; a recycled
            // row reuses its holder.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfontask_notification_details, null);
                // Locate the TextViews in the row layout
                holder.tvNotification = (TextView) view.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) view.findViewById(R.id.start_date_display);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Set the results into TextViews
            holder.tvNotification.setText(AllTaskList.get(position).getNotification());
            holder.tvStartDate.setText(AllTaskList.get(position).getNotificationdate());


            return view;
        }

    }

}
