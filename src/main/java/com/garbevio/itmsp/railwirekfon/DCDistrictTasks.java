/*
 * Lists tasks fetched from the server for the user id and district stored in the local SQLite user
 * record, lets the user search them, and opens DCSubTaskCreation for a tapped task. onCreate first
 * checks for an active connection, then passes uid and district to JSON_DATA_WEB_CALL. A non-empty
 * response goes to JSON_PARSE_DATA_AFTER_WEBCALL1, which builds AllTask objects into AllTask1 and
 * sets an AllTaskViewAdapter on the list. The search box then filters that adapter on the taskname
 * value.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCDistrictTasks extends AppCompatActivity {
    /**
     * These are the JSON keys read in JSON_PARSE_DATA_AFTER_WEBCALL1, and each goes into the
     * AllTask field matching the constant's position: id into task_id, taskid into task_name,
     * taskname into task_start_date and start into task_end_date.
     */
    public static final String taskRecId = "id";
    public static final String taskName = "taskid";
    public static final String taskStartDate = "taskname";
    public static final String taskEndDate = "start";
    private static String TAG = DCDistrictTasks.class.getSimpleName();
    public EditText editsearch;
    /**
     * Holds the parsed tasks. The adapter uses this same list object for its visible rows, so a
     * search rewrites its contents.
     */
    List<AllTask> AllTask1;
    ListView list;
    JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;
    AllTaskViewAdapter adapter;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    private SQLiteHandler db;
    private SessionManager session;
    private long backPressedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcalltasklist);

        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar1);
        // Set toolbar title/font color
        toolbar1.setTitleTextColor(Color.WHITE);

        // to show up button onto toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getActiveNetworkInfo returns null when no network is active, hence the null test before
        // isConnected.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no network it opens the splash screen and finishes, and sends no request.
        if(networkInfo==null || !networkInfo.isConnected())
        {
            Toast.makeText(DCDistrictTasks.this,"Please check your Internet.!",Toast.LENGTH_LONG).show();
            Intent intent=new Intent(DCDistrictTasks.this,FragmentWelcomeSplash.class);
            startActivity(intent);
            finish();
            // The return is needed because finish() does not end onCreate; without it, the code
            // below would still run.
            return;
        }

        AllTask1 = new ArrayList<AllTask>();

        list = (ListView) findViewById(R.id.listview1);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // A missing uid or district key gives null, which is written into the URL as the text
        // null.
        HashMap<String, String> user = db.getUserDetails();
        String uid = user.get("uid");
        String district = user.get("district");

        // This only queues the request; its callbacks run later on the main thread, after onCreate
        // returns and editsearch below has been found.
        JSON_DATA_WEB_CALL(uid, district);

        // Locate the search EditText
        editsearch = (EditText) findViewById(R.id.search);
    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }




    /**
     * Sends a GET to AppConfig.URL_ALL_TASK_DC followed by /uid/district (for example, base/u1/d1
     * for uid u1 and district d1). It runs on a new Volley queue held in requestQueue so that
     * onDestroy can stop it.
     */
    private void JSON_DATA_WEB_CALL(final String uid, String district) {
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_ALL_TASK_DC + "/" + uid + "/" + district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // get response
                        if (response.length() == 0) {
                            // With no tasks, no adapter is set and no text watcher is attached, so
                            // the search box is switched off rather than left to take text that
                            // nothing would filter.
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);

                        } else {
                            // Parsing first makes sure adapter is set before the watcher below can
                            // call filter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(response);


                            editsearch.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Each edit refilters from the full copy, so removing
                                    // characters brings rows back and an empty box shows every
                                    // task.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only shows this toast; the list stays empty.
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
            }
        });

        // Creating RequestQueue.
        requestQueue = Volley.newRequestQueue(DCDistrictTasks.this);

        // Adding the JsonArrayRequest object into requestQueue.
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Builds one AllTask per array element and shows them through a new AllTaskViewAdapter. An
     * element that is not an object, or lacks any of the four keys, throws JSONException and is
     * skipped. For example, two objects where one has no start key give one row.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            AllTask task = new AllTask();

            JSONObject json = null;

            try {

                json = array.getJSONObject(i);

                task.setTask_id(json.getString(taskRecId));
                task.setTask_name(json.getString(taskName));
                task.setTask_start_date(json.getString(taskStartDate));
                task.setTask_end_date(json.getString(taskEndDate));

            } catch (JSONException e) {

                e.printStackTrace();
                continue;
            }

            AllTask1.add(task);
        }

        // The adapter copies AllTask1 now, and later searches filter from that copy.
        adapter = new AllTaskViewAdapter(DCDistrictTasks.this, AllTask1);

        list.setAdapter(adapter);
    }

    /**
     * Holds four string values of one task as read from the JSON; the key constants show which
     * value each field holds.
     */
    private class AllTask extends AllTaskViewAdapter {
        String task_id, task_name, task_start_date, task_end_date;

        public AllTask(String task_id, String task_name, String task_start_date, String task_end_date) {
            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;

        }

        public AllTask() {

        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getTask_name() {
            return task_name;
        }

        public void setTask_name(String task_name) {
            this.task_name = task_name;
        }

        public String getTask_start_date() {
            return task_start_date;
        }

        public void setTask_start_date(String task_start_date) {
            this.task_start_date = task_start_date;
        }

        public String getTask_end_date() {
            return task_end_date;
        }

        public void setTask_end_date(String task_end_date) {
            this.task_end_date = task_end_date;
        }


    }

    /**
     * Adapts tasks to all_task_list_view rows. AllTaskList is the caller's list shown as it is,
     * and arraylist is a copy made at construction from which filter rebuilds it.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;


        public AllTaskViewAdapter() {

        }

        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        public class ViewHolder {
            TextView tvName, tvStartDate, tvEndDate, tvTotalQty, tvStatus, tvStatusview, tvCompletedQty;
        }

        /**
         * Keeps tasks whose task_start_date (which holds the taskname value) contains charText
         * after lowercasing in the default locale. For example, values Pole Survey and Duct Work
         * with charText sur keep only Pole Survey. Empty text restores the full copy.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    if (task.getTask_start_date().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            notifyDataSetChanged();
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
            // The row's position in the current filtered list doubles as its id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates the row and looks up its two TextViews only for a fresh view, caching them
            // in the tag so recycled rows reuse them.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.all_task_list_view, null);
                // Locate the TextViews in all_task_list_view.xml
                holder.tvName = (TextView) view.findViewById(R.id.tvTaskName);
                holder.tvStartDate = (TextView) view.findViewById(R.id.tvPlannedStart);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the results into TextViews
            holder.tvName.setText(AllTaskList.get(position).getTask_start_date());
            // tvName, set just above, shows the taskname value, and tvStartDate shows the start
            // value.
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_end_date());
            // Listen for ListView Item Click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is set again with each row's position. On click it passes the
                    // task's JSON values back under their own key names: task_id gets id,
                    // taskid_mpp gets taskid, taskname gets taskname and planned_start gets start.
                    Intent intent = new Intent(DCDistrictTasks.this,
                            DCSubTaskCreation.class);
                    intent.putExtra("task_id", (AllTaskList.get(position).getTask_id()));
                    intent.putExtra("taskid_mpp", (AllTaskList.get(position).getTask_name()));
                    intent.putExtra("taskname", (AllTaskList.get(position).getTask_start_date()));
                    intent.putExtra("planned_start", (AllTaskList.get(position).getTask_end_date()));

                    startActivity(intent);
                }
            });
            return view;

        }


    }


}
