/*
 * Shows the signed-in employee's inspection requests as a searchable list. onCreate checks
 * connectivity, reads the employee id stored in SQLite and passes it to JSON_DATA_WEB_CALL. That
 * method fetches a JSON array with Volley from the configured URL with the id appended. On a
 * non-empty response, JSON_PARSE_DATA_AFTER_WEBCALL1 turns each element into an AllTask record and
 * hands the shared AllTask1 list to an AllTaskViewAdapter; the search box listener then calls the
 * adapter's filter, which narrows that same list by task name. An empty response disables the
 * search box instead, so filter is only reached once an adapter exists.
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

public class InspectionRequestedList extends AppCompatActivity {
    private long backPressedTime = 0;
    /**
     * JSON keys read from each element of the response; the parse loop reads every one of them, so
     * the server's field names must match these strings exactly or the element is dropped.
     */
    public static final String taskRecId = "taskid";
    public static final String taskPk_subtaskid = "pk_subtaskid";
    public static final String taskName = "taskname";
    public static final String taskSubtaskName = "subtaskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    public static final String taskStatusMQ = "mq_status";

    public static final String taskStartlocation = "task_start_location";
    public static final String taskStartaddress = "task_start_address";
    public static final String taskStoplocation = "task_stop_location";
    public static final String taskStopaddress = "task_stop_address";

    private static String TAG = InspectionRequestedList.class.getSimpleName();
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    /* Adapter and list */
    ListView list;
    AllTaskViewAdapter adapter;
    /**
     * The list the adapter displays; filter clears and refills it in place, while the adapter
     * keeps its own full copy to restore from.
     */
    List<AllTask> AllTask1;

    /* volley */
    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest;
    public EditText editsearch;

    /* SQLite */
    private SQLiteHandler db;
    private SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspectiontasklist);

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

        // With no active network, this shows a message and opens the splash screen, and onCreate
        // stops there.
        if (activeNetwork != null && activeNetwork.isConnected()) {
        } else {
            Toast.makeText(InspectionRequestedList.this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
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

        // The uid of the stored user record becomes the last path segment of the request, e.g. uid
        // 42 gives URL_GET_ALL_INSPECTION_REQ_LIST + "/42".
        String Emp_id = user.get("uid");
        Log.d(TAG, "Emp_id"+ Emp_id);
        JSON_DATA_WEB_CALL(Emp_id);


        /* Search box text text change*/
        editsearch = (EditText) findViewById(R.id.search);

    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
    /**
     * Back always opens FieldEngineerHome and finishes this screen, rather than returning to
     * whichever screen is below it in the stack.
     */
    @Override
    public void onBackPressed() {
        /* Employee left menu side Home button Click*/
        Intent i = new Intent(this, FieldEngineerHome.class);
        startActivity(i);
        finish();
    }
    //calling the web service and listing data
    private void JSON_DATA_WEB_CALL(String Emp_id){
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_GET_ALL_INSPECTION_REQ_LIST +"/"+Emp_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array makes the search box non-editable and transparent, and no
                        // adapter is created, so the list stays empty and no text listener is
                        // attached.
                        if(response.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }else {
                            // Parsing runs first because it creates the adapter that the text
                            // listener below calls.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(response);
                              /* Search box text text change*/
                                editsearch.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void afterTextChanged(Editable s) {
                                      // Lowercased with the default locale; filter lowercases
                                      // again, so both sides of its comparison use the same case
                                      // rules.
                                      String   text = editsearch.getText().toString()
                                                .toLowerCase(Locale.getDefault());
                                        adapter.filter(text);
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                                  int after) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before,
                                                              int count) {
                                    }
                                });
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only shows a toast; the list stays empty and the search box
                // stays enabled but has no listener, so typing filters nothing.
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
            }
        });
        // One queue per call; onCreate makes the single call, so each screen instance has one
        // queue.
        requestQueue = Volley.newRequestQueue(InspectionRequestedList.this);
        requestQueue.add(jsonArrayRequest);
    }
    //parsing got data to json data
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            AllTask Alltask = new AllTask();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                // A missing key skips that element only.
                Alltask.setTask_pk_subtaskid(json.getString(taskPk_subtaskid));
                Alltask.setTask_id(json.getString(taskRecId));
                Alltask.setTask_name(json.getString(taskName));
                Alltask.setSubtaskname(json.getString(taskSubtaskName));
                Alltask.setTask_start_date(json.getString(taskStartDate));
                Alltask.setTask_end_date(json.getString(taskEndDate));
                Alltask.setTask_total_qty(json.getString(taskTotalQty));
                Alltask.setTask_mrq_status(json.getString(taskStatusMQ));
                Alltask.setTaskStartlocation(json.getString(taskStartlocation));
                Alltask.setTaskStartaddress(json.getString(taskStartaddress));
                Alltask.setTaskStoplocation(json.getString(taskStoplocation));
                Alltask.setTaskStopaddress(json.getString(taskStopaddress));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            // Reached only when every key in the element was read.
            AllTask1.add(Alltask);
        }
        // The adapter copies AllTask1 at construction as its unfiltered set, so it must be built
        // after the loop has added every task.
        adapter = new AllTaskViewAdapter(InspectionRequestedList.this, AllTask1);
        list.setAdapter(adapter);
    }
    //model class
    private class AllTask  extends AllTaskViewAdapter {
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
         * Arguments run task_id first and task_pk_subtaskid ninth, unlike the field order, so
         * callers must follow this sequence.
         */
        public AllTask(String task_id,String task_name, String subtaskname,String task_start_date,String task_end_date,String task_total_qty,String task_approved_mateial,String task_mrq_status,String task_pk_subtaskid,String taskStartlocation, String taskStartaddress, String taskStoplocation, String taskStopaddress) {
            this.task_pk_subtaskid = task_pk_subtaskid;
            this.task_id = task_id;
            this.task_name = task_name;
            this.subtaskname = subtaskname;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_total_qty = task_total_qty;
            this.task_approved_mateial = task_approved_mateial;
            this.task_mrq_status = task_mrq_status;
            this.taskStartlocation = taskStartlocation;
            this.taskStartaddress = taskStartaddress;
            this.taskStoplocation = taskStoplocation;
            this.taskStopaddress = taskStopaddress;
        }

        public AllTask() {

        }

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

        public void setTask_total_qty(String task_total_qty) {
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
    /* Adapter for inspection requested List */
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
            // Snapshot taken once at construction; filter restores from it, so it defines the full
            // set of rows.
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Holds a row's TextViews in the row view's tag so recycled rows skip the findViewById
         * lookups.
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
            return AllTaskList.size();
        }

        @Override
        public Object getItem(int position) {
            return AllTaskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as id, so a row's id changes when filter removes rows before it.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means a new row is inflated and its holder stored as the tag; otherwise
            // the recycled row's holder is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.inspection_reqtask_list, null);
                // Locate the TextViews in the row layout
                holder.tvName = (TextView) view.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) view.findViewById(R.id.start_date_display);
                holder.tvEndDate = (TextView) view.findViewById(R.id.end_date_display);

                holder.tvStatus = (TextView) view.findViewById(R.id.insplection_mq_status);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Set the results into TextViews
            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvStatus.setText(AllTaskList.get(position).getTask_mrq_status());

            /* to show MRQ status */
            if(AllTaskList.get(position).getTask_mrq_status().equals("Progress")) {
                holder.tvStatus.setText(AllTaskList.get(position).getTask_mrq_status());
                holder.tvStatus.setTextColor(Color.BLUE);
            }
            else if(AllTaskList.get(position).getTask_mrq_status().equals("Completed")) {
                holder.tvStatus.setText(AllTaskList.get(position).getTask_mrq_status());
                holder.tvStatus.setTextColor(Color.GREEN);
            }
            else {
                holder.tvStatus.setTextColor(holder.tvName.getTextColors());
            }

            return view;
        }

        // Filter Class
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);

            } else {
                for (AllTask task : arraylist) {
                    if (task.getTask_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);

                    }

                }
            }
            // Makes the ListView redraw from the changed list.
            notifyDataSetChanged();
        }

    }

}
