/*
 * Shows the signed-in user's inspection tasks in a searchable list. onCreate first checks for a
 * connection, then reads the user's uid from the local SQLite store and sends one Volley GET for a
 * JSON array of tasks keyed by that uid. A non-empty response is parsed into AllTask records and
 * bound to AllTaskViewAdapter, and only then is the search box wired to the adapter's filter. The
 * adapter shows one list and keeps a snapshot for filtering, and tapping a row opens
 * InspectionRequestCreation with that task's identifiers.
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
import android.util.Log;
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

public class InspectionRequestList extends AppCompatActivity {

    private static String TAG = InspectionRequestList.class.getSimpleName();
    /**
     * Stays null until a non-empty response has been parsed; the search watcher that calls it is
     * only attached after that point.
     */
    AllTaskViewAdapter adapter;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    ListView list;
    List<AllTask> AllTask1;
    private SQLiteHandler db;
    private SessionManager session;
    JsonArrayRequest jsonArrayRequest ;
    public EditText editsearch;
    private long backPressedTime = 0;

    /**
     * JSON keys read from each task object in JSON_PARSE_DATA_AFTER_WEBCALL1; every one must be
     * present or the whole task is dropped.
     */
    public static final String taskPk_subtaskid = "pk_subtaskid";
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskSubtaskName = "subtaskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    public static final String taskStatusMQ = "mq_status";
    public static final String taskStartlocation ="task_start_location";
    public static final String taskStartaddress ="task_start_address";
    public static final String taskStoplocation ="task_stop_location";
    public static final String taskStopaddress ="task_stop_address";
    /**
     * Created per web call and stopped in onDestroy, which must cope with it still being null when
     * onCreate exits early.
     */
    RequestQueue requestQueue;// initially null



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspectiontasklist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // With no active network the screen hands over to the splash screen and returns at once,
        // so the list, database and request are never set up.
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(InspectionRequestList.this,"Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent in = new Intent(InspectionRequestList.this, FragmentWelcomeSplash.class);
            startActivity(in);
            finish();
            return;
        }

        // Filled by the parser and then handed to the adapter, which keeps and changes this same
        // list object when filtering.
        AllTask1 = new ArrayList<AllTask>();
        //initializing listview
        list = (ListView) findViewById(R.id.listview1);
        // SQLite handler
        db = new SQLiteHandler(getApplicationContext());
        // Session manager
        session = new SessionManager(getApplicationContext());

        // Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();
        String Empid = user.get("uid");
        //DATA GET FROM SQLITE DB
        Log.d(TAG,"Emp_id"+Empid);
        // Volley delivers the response on the main thread after onCreate has returned, so
        // editsearch below is already assigned when onResponse uses it.
        JSON_DATA_WEB_CALL(Empid);

        //Search functionality

        editsearch = (EditText)findViewById(R.id.search);

    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
    /**
     * Back always opens FieldEngineerHome and finishes this screen instead of returning to
     * whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent in = new Intent(InspectionRequestList.this,FieldEngineerHome.class);
        startActivity(in);
        finish();

    }
    //Web call for data which are getting from sql lite db
    private void JSON_DATA_WEB_CALL(String empid){

        // A plain GET whose URL is the configured base, a slash and the employee id, so an id of
        // E12 requests base/E12.
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_GET_ALL_SUB_TASK_MQ +"/"+empid,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {

                        // An empty array leaves the list without an adapter, so nothing is shown,
                        // and the search box is made inert so no filter can run against a null
                        // adapter.
                        if(array.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);

                        }else {

                            // Parsing runs first so that the adapter exists before any typing can
                            // reach afterTextChanged.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            //Search List
                            editsearch.addTextChangedListener(new TextWatcher() {

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count,
                                                              int after) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Filtering reruns on every edit against the full snapshot, so
                                    // deleting characters widens the result again.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });

                        }
                    }
                },
                new Response.ErrorListener() {
                    // On failure only a toast is shown; no adapter or search watcher is set up, so
                    // the list stays empty.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                }
        );
        // A new queue is built for this one request; onDestroy stops it with the screen.
        requestQueue = Volley.newRequestQueue(InspectionRequestList.this);
        requestQueue.add(jsonArrayRequest);

    }


    /**
     * Builds one AllTask per array entry and then binds the adapter; for example, three entries
     * where the second lacks the end key yield a list of two, in the original order.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        for(int i = 0; i<array.length(); i++) {
            AllTask AllTask = new AllTask();
            JSONObject json = null;
            try {
                // getJSONObject and getString throw JSONException when a key is missing, and the
                // task is skipped.
                json = array.getJSONObject(i);
                AllTask.setTask_pk_subtaskid(json.getString(taskPk_subtaskid));
                AllTask.setTask_id(json.getString(taskRecId));
                AllTask.setTask_name(json.getString(taskName));
                AllTask.setSubtaskname(json.getString(taskSubtaskName));
                AllTask.setTask_start_date(json.getString(taskStartDate));
                AllTask.setTask_end_date(json.getString(taskEndDate));
                AllTask.setTask_total_qty(json.getString(taskTotalQty));
                AllTask.setTask_mrq_status(json.getString(taskStatusMQ));
                AllTask.setTaskStartlocation(json.getString(taskStartlocation));
                AllTask.setTaskStartaddress(json.getString(taskStartaddress));
                AllTask.setTaskStoplocation(json.getString(taskStoplocation));
                AllTask.setTaskStopaddress(json.getString(taskStopaddress));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            // Only reached when every field was read, so the list never holds a half-filled task.
            AllTask1.add(AllTask);
        }

        // The adapter keeps AllTask1 itself as its displayed list and copies it once as its
        // unfiltered snapshot.
        adapter = new AllTaskViewAdapter(InspectionRequestList.this, AllTask1);
        list.setAdapter(adapter);
    }



    /**
     * Record for one task row; the parser fills it through the no-argument constructor and the
     * setters.
     */
    private class AllTask extends AllTaskViewAdapter{

        String task_pk_subtaskid;
        String task_id;
        String task_name;
        String subtaskname;
        String task_start_date;
        String task_end_date;
        String task_total_qty;
        String task_approved_mateial;
        String task_mrq_status;
        String taskStartlocation;
        String taskStartaddress;
        String taskStoplocation;
        String taskStopaddress;



        /**
         * Parameter order differs from field order: the sub-task key is the ninth argument, after
         * the status, not the first.
         */
        public AllTask(String task_id, String task_name, String subtaskname,
                       String task_start_date, String task_end_date, String task_total_qty, String task_approved_mateial,
                       String task_mrq_status, String task_pk_subtaskid, String taskStartlocation, String taskStartaddress, String taskStoplocation, String taskStopaddress) {
            this.task_pk_subtaskid =task_pk_subtaskid;
            this.task_id = task_id;
            this.task_name = task_name;
            this.subtaskname = subtaskname;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_total_qty = task_total_qty;
            // The approved-material value is set only here and has no getter or setter, so the
            // parser never fills it.
            this.task_approved_mateial = task_approved_mateial;
            this.task_mrq_status = task_mrq_status;
            this.taskStartlocation = taskStartlocation;
            this.taskStartaddress = taskStartaddress;
            this.taskStoplocation = taskStoplocation;
            this.taskStopaddress = taskStopaddress;
        }

        public AllTask(){    }


        public String getTask_pk_subtaskid() {
            return task_pk_subtaskid;
        }

        public void setTask_pk_subtaskid(String task_pk_subtaskid) {
            this.task_pk_subtaskid = task_pk_subtaskid;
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

        public String getSubtaskname() {
            return subtaskname;
        }

        public void setSubtaskname(String subtaskname) {
            this.subtaskname = subtaskname;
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

        public String getTask_total_qty() {
            return task_total_qty;
        }

        public void setTask_total_qty (String task_total_qty) {
            this.task_total_qty = task_total_qty;
        }


        public String getTask_mrq_status() {
            return task_mrq_status;
        }

        public void setTask_mrq_status(String task_mrq_status) {
            this.task_mrq_status = task_mrq_status;
        }

        public String getTaskStartlocation() {
            return taskStartlocation;
        }

        public void setTaskStartlocation(String taskStartlocation) {
            this.taskStartlocation = taskStartlocation;
        }

        public String getTaskStartaddress() {
            return taskStartaddress;
        }

        public void setTaskStartaddress(String taskStartaddress) {
            this.taskStartaddress = taskStartaddress;
        }

        public String getTaskStoplocation() {
            return taskStoplocation;
        }

        public void setTaskStoplocation(String taskStoplocation) {
            this.taskStoplocation = taskStoplocation;
        }

        public String getTaskStopaddress() {
            return taskStopaddress;
        }

        public void setTaskStopaddress(String taskStopaddress) {
            this.taskStopaddress = taskStopaddress;
        }
    }

    private class AllTaskViewAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;

        /**
         * Leaves context, inflater and both lists unset; AllTask's constructors call it
         * implicitly.
         */
        public AllTaskViewAdapter() {
        }

        /**
         * The snapshot copies the list's entries at construction time, so it is the source that
         * filter rebuilds the displayed list from.
         */
        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Caches a row's view lookups in the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvStartDate;
            TextView tvEndDate;
            TextView tvTotalQty;
            TextView tvStatus;
        }

        @Override
        public int getCount() {
            // Counts the currently filtered list, not the snapshot.
            return AllTaskList.size();
        }

        @Override
        public Object getItem(int position) {
            return AllTaskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position within the filtered list, so it changes as the filter
            // changes.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means a new row must be inflated; otherwise the recycled row's holder is
            // reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.inspection_reqtask_list, null);


                holder.tvName = (TextView) view.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) view.findViewById(R.id.start_date_display);
                holder.tvEndDate = (TextView) view.findViewById(R.id.end_date_display);
                holder.tvStatus =(TextView) view.findViewById(R.id.insplection_mq_status);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the results into TextViews
            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvStatus.setText(AllTaskList.get(position).getTask_mrq_status());

            // The raw status is written first and only replaced when it is exactly "Yes" or "No".
            // Any other value is shown as received, in the row's plain text colour.
            if(AllTaskList.get(position).getTask_mrq_status().equals("Yes")){

                holder.tvStatus.setText("Ready for Inspection");
                holder.tvStatus.setTextColor(Color.GREEN);


            } else if(AllTaskList.get(position).getTask_mrq_status().equals("No")){

                holder.tvStatus.setText("Not Ready for Inspection");

                holder.tvStatus.setTextColor(Color.BLUE);
            } else {
                // A recycled row may still carry green or blue from an earlier task, so the colour
                // is reset to match the name text.
                holder.tvStatus.setTextColor(holder.tvName.getTextColors());
            }

            // Listen for ListView Item Click
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(InspectionRequestList.this, InspectionRequestCreation.class);
                    // The total quantity travels under the extra named completed_qty, and the
                    // receiving screen reads these four keys.
                    i.putExtra("task_pk_subtaskid",AllTaskList.get(position).getTask_pk_subtaskid());
                    i.putExtra("task_id", AllTaskList.get(position).getTask_id());
                    i.putExtra("taskname",AllTaskList.get(position).getTask_name());
                    i.putExtra("completed_qty",AllTaskList.get(position).getTask_total_qty());
                    startActivity(i);
                }
            });
            return view;
        }

        // Filter the list by task name
        public void filter(String charText) {
            // Case-insensitive substring match on the task name only; for names Track Survey and
            // Signal Check, the query sig leaves one row.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing this list also clears the activity's AllTask1, since both names point to
            // the same object.
            AllTaskList.clear();
            if (charText.length() == 0) {
                // An empty query restores every task from the snapshot in its original order.
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    if (task.getTask_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView to re-query count and rows so the filtered result is redrawn.
            notifyDataSetChanged();
        }
    }
}
