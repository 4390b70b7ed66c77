/*
 * Shows the inspection requests for the signed-in user's district as a searchable list, and opens
 * a details screen for a tapped row. onCreate checks the network, reads the district from the
 * local user store and sends one Volley GET. The returned JSON array is parsed into AllTask
 * records in JSON_PARSE_DATA_AFTER_WEBCALL1, which also builds the adapter. The adapter shares the
 * activity's AllTask1 list by reference and keeps its own copy of the full list, so the search box
 * can narrow the rows and later restore them. Back leads to the dashboard rather than to the
 * previous screen.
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

public class PMAInspectionRequestedList extends AppCompatActivity {


    private static String TAG = PMAInspectionRequestedList.class.getSimpleName();
    /**
     * Keys of the JSON objects returned by the server. Each one is read with getString, so a
     * response object that lacks a key is skipped.
     */
    public static final String taskInspec_id = "inspc_id";
    public static final String taskParentName="parent_taskname";
    public static final String taskSubtaskName="subtaskname";
    public static final String taskCategoryName = "category";
    public static final String taskOfferedQty = "offered_qty";
    public static final String taskPk_subtaskid = "pk_subtaskid";
    public static final String taskStartlocation = "task_start_location";
    public static final String taskStartaddress = "task_start_address";
    public static final String taskStoplocation = "task_stop_location";
    public static final String taskStopaddress = "task_stop_address";
    public static final String taskInsReqCreated = "inspection_req_created";
    public static final String taskDcApprovalStatus = "dc_approval";
    public static final String taskDcApprovalTime = "dc_approval_time";
    public static final String taskBELdcApproval = "bel_dc_approval";
    public static final String taskBELdcApprovalTime = "bel_dc_approval_time";
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    public static final String taskStatusMQ = "mq_status";
    ListView list;
    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest;
    AllTaskViewAdapter adapter;
    public EditText editsearch;
    /**
     * Holds the parsed tasks. The adapter is given this same list object, so when filter() clears
     * and refills its list, this field's contents change too.
     */
    List<AllTask> AllTask1;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    private SQLiteHandler db;
    private SessionManager session;

    private long backPressedTime = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspectiontasklist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // comes first to avoid calling isConnected on null.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        // Offline, the screen redirects to the splash screen and returns before the setup below.
        if (!isConnected) {
            Toast.makeText(PMAInspectionRequestedList.this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent i = new Intent(PMAInspectionRequestedList.this, FragmentWelcomeSplash.class);
            startActivity(i);
            // finish() takes this screen off the back stack, so the user cannot return to a
            // half-built list.
            finish();
            return;
        }

        // Created before the request is sent, because the response callback appends to this list.
        AllTask1 = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());
        // The district comes from the user details stored on the device. If the map has no
        // "district" entry, the value is null and string concatenation puts the text "null" into
        // the URL.
        HashMap<String, String> user = db.getUserDetails();
        String district = user.get("district");

        JSON_DATA_WEB_CALL(district);
        // Assigned after the request is queued, which is still in time: Volley delivers responses
        // on the main thread, so the callback cannot run until onCreate has returned.
        editsearch = (EditText) findViewById(R.id.search);

    }

    /**
     * This also runs after the offline early return in onCreate, when no queue was ever created.
     */
    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Starts the dashboard and finishes this screen, instead of going back to whichever screen
        // opened it.
        Intent i = new Intent(PMAInspectionRequestedList.this, PMADashboardNew.class);
        startActivity(i);
        finish();
    }

    private void JSON_DATA_WEB_CALL(String district) {
        Log.d(TAG, "District:" + district);

        // The district is added as the last path segment. For example, the base URL plus "/" plus
        // "North" requests ".../North".
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_GET_ALL_INSPECTION_REQ_LIST_PMA + "/" + district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {

                        // Empty result: disable the search box
                        if (array.length() == 0)
                        {
                            // Together these five calls make the box inert: no focus, no input, no
                            // cursor, no key handling and no visible background. No TextWatcher is
                            // attached in this branch, and that matters because adapter is never
                            // created here.
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else
                        {
                            // Parsing runs first so that adapter exists before the watcher below
                            // can call adapter.filter on it.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    // Reads the whole box rather than the Editable passed in,
                                    // since both hold the same text. The filter is run again after
                                    // every edit, including deletions.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);

                                }
                            });
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Errors show a network error. The list stays empty and the search box stays
                    // enabled.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();


                    }
                });

        // A new queue is created for each call and kept in requestQueue so that onDestroy can stop
        // it.
        requestQueue = Volley.newRequestQueue(PMAInspectionRequestedList.this);
        requestQueue.add(jsonArrayRequest);
    }


    /**
     * Builds one AllTask per array element, in server order. If a key is missing, the task is
     * skipped.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            AllTask task = new AllTask();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                // If any getString throws, control jumps to the catch. The partly filled task is
                // then dropped together with every setter already applied to it.
                task.setTaskInspec_id(json.getString(taskInspec_id));
                task.setTask_pk_subtaskid(json.getString(taskPk_subtaskid));
                task.setTask_id(json.getString(taskRecId));
                task.setTask_name(json.getString(taskName));
                task.setParent_taskname(json.getString(taskParentName));
                task.setTask_category(json.getString(taskCategoryName));
                task.setSubtaskname(json.getString(taskSubtaskName));
                task.setTask_start_date(json.getString(taskStartDate));
                task.setTask_end_date(json.getString(taskEndDate));
                task.setTask_total_qty(json.getString(taskTotalQty));
                task.setTask_offered_qty(json.getString(taskOfferedQty));
                task.setTask_mrq_status(json.getString(taskStatusMQ));
                task.setTaskStartlocation(json.getString(taskStartlocation));
                task.setTaskStartaddress(json.getString(taskStartaddress));
                task.setTaskStoplocation(json.getString(taskStoplocation));
                task.setTaskStopaddress(json.getString(taskStopaddress));
                task.setTaskInsReqCreated(json.getString(taskInsReqCreated));
                task.setTaskDcApprovalStatus(json.getString(taskDcApprovalStatus));
                task.setTaskDcApprovalTime(json.getString(taskDcApprovalTime));
                task.setTaskBELdcApproval(json.getString(taskBELdcApproval));
                task.setTaskBELdcApprovalTime(json.getString(taskBELdcApprovalTime));

            } catch (JSONException e) {
                e.printStackTrace();
                // continue skips the add below, so the list holds only fully parsed tasks and can
                // be shorter than the array.
                continue;
            }

            AllTask1.add(task);
        }

        // The adapter is built after the loop, so its snapshot copy contains every parsed task.
        adapter = new AllTaskViewAdapter(this, AllTask1);
        list.setAdapter(adapter);
    }

    private class AllTaskViewAdapter extends BaseAdapter {
        /**
         * This is the same list object as the activity's AllTask1. getCount, getItem and getView
         * read it, and filter rewrites it in place.
         */
        private List<AllTask> AllTaskList = null;
        Context mContext;
        LayoutInflater inflater;
        /**
         * A fixed copy of the full list, taken at construction. filter rebuilds AllTaskList from
         * it, so clearing AllTaskList never loses a task.
         */
        private ArrayList<AllTask> arraylist;

        /**
         * Leaves every field null. Only the two-argument constructor sets up the lists and the
         * inflater.
         */
        public AllTaskViewAdapter() {
        }

        public AllTaskViewAdapter(Context context, List<AllTask> taskList) {
            mContext = context;
            this.AllTaskList = taskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Caches a row's text views in the row's tag, so getView looks them up only when a row is
         * first inflated.
         */
        public class ViewHolder {

            TextView tvName;
            TextView tvStartDate;
            TextView tvEndDate;
            TextView tvTotalQty;
            TextView tvStatus;


        }

        // Keeps only tasks whose name contains the given text
        public void filter(String charText)
        {

            // For example, "Pole" becomes "pole", so a task named "Pole Erection" stays and "Cable
            // Laying" is dropped. An empty string refills the list with every task from arraylist.
            // Both sides are lowercased with the device's default locale.
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            }
            else
            {
                for (AllTask task : arraylist)
                {
                    if (task.getTask_name().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView to redraw its rows from the rewritten AllTaskList.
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
            // The id is just the row index in the current, possibly filtered list, so it changes
            // when the filter changes.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means no row is available for reuse, so a new one is inflated and its
            // views are cached. Otherwise the cached holder is reused.
            if (view == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the root layout parameters of the row layout
                // are not applied.
                view = inflater.inflate(R.layout.inspection_reqtask_list, null);
                holder.tvName = (TextView) view.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) view.findViewById(R.id.start_date_display);
                holder.tvEndDate = (TextView) view.findViewById(R.id.end_date_display);
                holder.tvStatus = (TextView) view.findViewById(R.id.insplection_mq_status);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvStatus.setText(AllTaskList.get(position).getTask_mrq_status());
            // Text colour is set only for "Progress" and "Completed", compared exactly and
            // case-sensitively. Any other status is shown in the row's plain text colour.
            if (AllTaskList.get(position).getTask_mrq_status().equals("Progress")) {
                holder.tvStatus.setText(AllTaskList.get(position).getTask_mrq_status());
                holder.tvStatus.setTextColor(Color.BLUE);
            } else if (AllTaskList.get(position).getTask_mrq_status().equals("Completed")) {
                holder.tvStatus.setText(AllTaskList.get(position).getTask_mrq_status());
                holder.tvStatus.setTextColor(Color.GREEN);
            } else {
                // Resets the colour to the name's colours, because a recycled row may still be
                // blue or green from an earlier status.
                holder.tvStatus.setTextColor(holder.tvName.getTextColors());
            }

            // Capture ListView item click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Open the details screen for the selected inspection request
                    Intent intent = new Intent(PMAInspectionRequestedList.this, InspectionRequestedDetails.class);
                    intent.putExtra("inspec_id",
                            (AllTaskList.get(position).getTaskInspec_id()));
                    intent.putExtra("task_pk_subtaskid",
                            (AllTaskList.get(position).getTask_pk_subtaskid()));
                    intent.putExtra("task_id",
                            (AllTaskList.get(position).getTask_id()));

                    // The "taskname" extra carries the parent task name, not task_name.
                    intent.putExtra("taskname",
                            (AllTaskList.get(position).getParent_taskname()));

                    intent.putExtra("category",
                            (AllTaskList.get(position).getTask_category()));

                    intent.putExtra("subtask",
                            (AllTaskList.get(position).getSubtaskname()));

                    // The "completed_qty" extra carries the value read from the "estimated_qty"
                    // key.
                    intent.putExtra("completed_qty",
                            (AllTaskList.get(position).getTask_total_qty()));

                    intent.putExtra("offered_qty",
                            (AllTaskList.get(position).getTask_offered_qty()));

                    intent.putExtra("inspection_req_date",
                            (AllTaskList.get(position).getTaskInsReqCreated()));

                    intent.putExtra("dc_status",
                            (AllTaskList.get(position).getTaskDcApprovalStatus()));

                    intent.putExtra("dc_date",
                            (AllTaskList.get(position).getTaskDcApprovalTime()));

                    intent.putExtra("bel_status",
                            (AllTaskList.get(position).getTaskBELdcApproval()));

                    intent.putExtra("bel_date",
                            (AllTaskList.get(position).getTaskBELdcApprovalTime()));
                    startActivity(intent);
                }
            });


            return view;
        }
    }

    /**
     * One inspection request as read from the server. Each field holds the raw string of its JSON
     * key, so dates and quantities are kept as text and are never converted here.
     */
    private class AllTask extends AllTaskViewAdapter {
        String taskInspec_id;
        String task_pk_subtaskid;
        String task_id;
        String task_name;
        String parent_taskname;
        String task_category;
        String subtaskname;
        String task_start_date;
        String task_end_date;
        String task_total_qty;
        String task_offered_qty;
        /**
         * task_approved_mateial has no JSON key and no setter. Only the full constructor assigns
         * it.
         */
        String task_approved_mateial;
        String task_mrq_status;
        String taskStartlocation;
        String taskStartaddress;
        String taskStoplocation;
        String taskStopaddress;
        String taskInsReqCreated;
        String taskDcApprovalStatus;
        String taskDcApprovalTime;
        String taskBELdcApproval;
        String taskBELdcApprovalTime;

        /**
         * The parameter order differs from the field order; for example, task_pk_subtaskid comes
         * after task_mrq_status. Callers must follow the parameter order, not the field list.
         */
        public AllTask(String taskInspec_id, String task_id, String task_name, String parent_taskname, String task_category,
                       String subtaskname, String task_start_date, String task_end_date, String task_total_qty, String task_offered_qty,
                       String task_approved_mateial, String task_mrq_status, String task_pk_subtaskid, String taskStartlocation,
                       String taskStartaddress, String taskStoplocation, String taskStopaddress, String taskInsReqCreated, String taskDcApprovalStatus,
                       String taskDcApprovalTime, String taskBELdcApproval, String taskBELdcApprovalTime) {

            this.taskInspec_id = taskInspec_id;
            this.task_pk_subtaskid = task_pk_subtaskid;
            this.task_id = task_id;
            this.task_name = task_name;
            this.parent_taskname = parent_taskname;
            this.task_category = task_category;
            this.subtaskname = subtaskname;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_total_qty = task_total_qty;
            this.task_offered_qty = task_offered_qty;
            this.task_approved_mateial = task_approved_mateial;
            this.task_mrq_status = task_mrq_status;
            this.taskStartlocation = taskStartlocation;
            this.taskStartaddress = taskStartaddress;
            this.taskStoplocation = taskStoplocation;
            this.taskStopaddress = taskStopaddress;
            this.taskInsReqCreated = taskInsReqCreated;
            this.taskDcApprovalStatus = taskDcApprovalStatus;
            this.taskDcApprovalTime = taskDcApprovalTime;
            this.taskBELdcApproval = taskBELdcApproval;
            this.taskBELdcApprovalTime = taskBELdcApprovalTime;
        }

        /**
         * Used by the parser, which then fills each field through the setters.
         */
        public AllTask() {

        }


        public String getTaskInspec_id() {
            return taskInspec_id;
        }

        public void setTaskInspec_id(String taskInspec_id) {
            this.taskInspec_id = taskInspec_id;
        }

        public String getTask_pk_subtaskid()
        {
            return task_pk_subtaskid;
        }

        public void setTask_pk_subtaskid(String task_pk_subtaskid)
        {
            this.task_pk_subtaskid = task_pk_subtaskid;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        /**
         * filter() lowercases this value, so it must not be null. Parsed tasks get it from
         * getString.
         */
        public String getTask_name() {
            return task_name;
        }

        public void setTask_name(String task_name) {
            this.task_name = task_name;
        }

        public String getParent_taskname()
        {
            return parent_taskname;
        }

        public void setParent_taskname(String parent_taskname)
        {
            this.parent_taskname = parent_taskname;
        }

        public String getTask_category()
        {
            return task_category;
        }

        public void setTask_category(String task_category)
        {
            this.task_category = task_category;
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

        public String getTask_offered_qty() {
            return task_offered_qty;
        }

        public void setTask_offered_qty(String task_offered_qty) {
            this.task_offered_qty = task_offered_qty;
        }


        /**
         * getView calls equals on this value to choose the status colour, so it must not be null.
         */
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

        public String getTaskInsReqCreated() {
            return taskInsReqCreated;
        }

        public void setTaskInsReqCreated(String taskInsReqCreated) {
            this.taskInsReqCreated = taskInsReqCreated;
        }

        public String getTaskDcApprovalStatus() {
            return taskDcApprovalStatus;
        }

        public void setTaskDcApprovalStatus(String taskDcApprovalStatus) {
            this.taskDcApprovalStatus = taskDcApprovalStatus;
        }

        public String getTaskDcApprovalTime() {
            return taskDcApprovalTime;
        }

        public void setTaskDcApprovalTime(String taskDcApprovalTime) {
            this.taskDcApprovalTime = taskDcApprovalTime;
        }

        public String getTaskBELdcApproval() {
            return taskBELdcApproval;
        }

        public void setTaskBELdcApproval(String taskBELdcApproval) {
            this.taskBELdcApproval = taskBELdcApproval;
        }

        public String getTaskBELdcApprovalTime() {
            return taskBELdcApprovalTime;
        }

        public void setTaskBELdcApprovalTime(String taskBELdcApprovalTime) {
            this.taskBELdcApprovalTime = taskBELdcApprovalTime;
        }
    }

}
