/*
 * Shows the signed-in employee's subtasks in a list fetched from a web endpoint, with a search box
 * to narrow them down. onCreate checks for a network connection and reads the employee code and
 * district from the local SQLite user record. It then calls JSON_DATA_WEB_CALL, whose response
 * handler turns the JSON array into AllTask rows via JSON_PARSE_DATA_AFTER_WEBCALL1. That method
 * binds an AllTaskViewAdapter to the ListView and then attaches a search watcher that calls
 * adapter.filter. The adapter shares the activity's AllTask1 list and rewrites it on each filter,
 * keeping its own full copy to restore from.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

public class EmployeeDashboardProgressToday extends AppCompatActivity {

    private static String TAG = EmployeeDashboardProgressToday.class.getSimpleName();

    /**
     * Supplies the user details used to build the request URL; logoutUser deletes those rows.
     */
    private SQLiteHandler db;
    /**
     * Holds the login flag that logoutUser clears.
     */
    private SessionManager session;

    JsonArrayRequest jsonArrayRequest;
    /**
     * Kept as a field so onDestroy can stop the queue created by JSON_DATA_WEB_CALL.
     */
    RequestQueue requestQueue;
    AllTaskViewAdapter adapter;
    /**
     * Assigned at the end of onCreate, after the request is queued; Volley delivers responses
     * later on the main thread, so the field is set before the response handler reads it.
     */
    public EditText editsearch;

    /**
     * JSON keys read for each element of the response; getString throws when a key is absent,
     * which drops that element during parsing.
     */
    public static final String kraRecId = "id";
    public static final String kraParent_name = "parent_name";
    public static final String kra_name = "task_name";
    public static final String kra_start_date = "planned_start";
    public static final String kra_end_date = "planned_end";
    public static final String kra_assigned_date = "task_assigned_date";
    public static final String task_description = "task_description";
    public static final String kra_assigned_qty = "assigned_quantity";
    public static final String kra_completed_qty = "completed_qty";
    public static final String kra_workcompleted = "workcompleted";
    public static final String kra_subtaskstatus = "status";
    public static final String kra_actual_start = "actual_start";
    public static final String kra_actual_end = "actual_end";

    /**
     * The list the adapter displays, the same object that filter clears and refills, so after a
     * search it holds only the matching subset.
     */
    List<AllTask> AllTask1;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();

    ListView list;

    private long backPressedTime=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeedashboard1);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        // With no connection the login screen is started and this activity is finished before the
        // list setup and the web call.
        if(activeNetworkInfo == null || !activeNetworkInfo.isConnected()){
            Toast.makeText(this, R.string.err_internet_check, Toast.LENGTH_LONG).show();
            startActivity(new Intent(EmployeeDashboardProgressToday.this, FirstLoginKFON.class));
            EmployeeDashboardProgressToday.this.finish();
            return;
        }
        AllTask1 = new ArrayList<>();

        list = (ListView) findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // Missing "uid" or "district" entries give null, which string concatenation puts into the
        // URL as the text "null".
        HashMap<String, String> employeeinfo = db.getUserDetails();

        String employeecode = employeeinfo.get("uid");
        String district = employeeinfo.get("district");

        // Only queues the request; the list and the search watcher are set up later in the
        // response callback.
        JSON_DATA_WEB_CALL(employeecode, district);

        editsearch= (EditText) findViewById(R.id.search);
    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Finishes directly instead of calling the superclass handler, so back always closes this
        // screen.
        EmployeeDashboardProgressToday.this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After any handled branch the call still falls through to the superclass handler, which
        // also receives unknown items.
        int id = item.getItemId();

        if (id == R.id.notification){
            startActivity(new Intent(EmployeeDashboardProgressToday.this,KFONAllnotification.class));
        }

        else if (id == R.id.issue_request){
            startActivity(new Intent(EmployeeDashboardProgressToday.this,EmployeeFieldIssueOnTaskList.class));
        }
        else if (id == R.id.action_settings){
            // The map service is stopped before the session and user rows are cleared, so it does
            // not outlive the logged-in state.
            Intent stopMAPintent = new Intent(EmployeeDashboardProgressToday.this, MyMAPService.class);
            stopService(stopMAPintent);
            logoutUser();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the login flag, deletes the stored user rows and opens the login screen, so a later
     * launch of this screen reads no employee code or district.
     */
    public void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        // Launching the login activity
        startActivity(new Intent(EmployeeDashboardProgressToday.this, FirstLoginKFON.class));
        EmployeeDashboardProgressToday.this.finish();
    }

    private void JSON_DATA_WEB_CALL(String employeecode, String district) {
        // The URL is the base path plus "/code/district", e.g. code E12 and district D1 give
        // base/E12/D1; the values are appended without encoding.
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_SUBTASK_PROGRESS_TODAY_LIST +"/"+ employeecode+"/"+district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // An empty array leaves the list without an adapter, and no watcher is
                        // attached, so typing can never reach adapter.filter while adapter is
                        // null.
                        if(array.length() == 0){
                            // Nothing to search: disable the search box
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else {
                            // Parsing runs first so the adapter exists before the watcher below
                            // can call filter on it.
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
                                    // Lowercased with the default locale; filter lowercases again,
                                    // so the second call changes nothing.
                                    @SuppressLint("DefaultLocale") String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);

                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed request shows a network error: the list stays empty and the search box
            // stays editable but has no watcher.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
            }
        });

        // A new queue is created for each call and replaces the field, which is the one onDestroy
        // stops.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {

        // Each element becomes one AllTask; a non-object element or any missing key throws
        // JSONException and continue skips that element, so half-filled rows never enter the list.
        // For example, three elements where the second lacks "actual_end" yield two rows.
        for (int i = 0; i < array.length(); i++) {
            AllTask task = new AllTask();
            JSONObject jsonObject1 = null;
            try {
                jsonObject1 = array.getJSONObject(i);
                task.setKraRecId(jsonObject1.getString(kraRecId));
                task.setKra_parentname(jsonObject1.getString(kraParent_name));
                task.setKra_name(jsonObject1.getString(kra_name));
                task.setKra_start_date(jsonObject1.getString(kra_start_date));
                task.setKra_end_date(jsonObject1.getString(kra_end_date));
                task.setKra_assigned_date(jsonObject1.getString(kra_assigned_date));
                task.setTask_description(jsonObject1.getString(task_description));
                task.setKra_assigned_qty(jsonObject1.getString(kra_assigned_qty));
                task.setKra_completed_qty(jsonObject1.getString(kra_completed_qty));
                task.setKra_workcompleted(jsonObject1.getString(kra_workcompleted));
                task.setKrasubtaskstatus(jsonObject1.getString(kra_subtaskstatus));
                task.setKra_actual_start(jsonObject1.getString(kra_actual_start));
                task.setKra_actual_end(jsonObject1.getString(kra_actual_end));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            AllTask1.add(task);
        }

        // The adapter keeps AllTask1 as its displayed list and copies it once into its own full
        // list, the set filter searches.
        adapter = new AllTaskViewAdapter(this, AllTask1);

        list.setAdapter(adapter);
    }

    /**
     * Binds AllTask rows to the kfon_task_list_details layout and narrows the shown rows by search
     * text.
     */
    private class AllTaskViewAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater inflater;
        /**
         * The displayed list; filter rewrites it in place, and getCount, getItem and getView all
         * read it.
         */
        private List<AllTask> AllTaskList = null;
        /**
         * Snapshot of every row taken in the constructor; filter draws matches from here, so rows
         * are never lost by narrowing.
         */
        private ArrayList<AllTask> arraylist;

        /**
         * AllTask's constructors call this implicitly; it leaves the context, inflater and both
         * lists null.
         */
        public AllTaskViewAdapter() {

        }

        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList1) {
            mContext = context;
            this.AllTaskList = AllTaskList1;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList1);
        }

        /**
         * Caches a row's TextViews and is stored as the view's tag, so recycled rows skip the
         * findViewById lookups.
         */
        public class ViewHolder {
            TextView tvKRAName;
            TextView tvKRAAssignedDate;
            TextView tvParentName;
            TextView tvsubTaskplannedstart;
            TextView tvSubtaskplannedend;
            TextView tvsubtaskAssignedqty;
            TextView tvsubtaskCompletedqty;
            TextView tvsubtsakstatus;
            TextView tvsubtaskactualstart;
            TextView tvsubtaskactualend;
            TextView tvTaskDescription;

        }

        @Override
        public int getCount() {
            // Counts the current, possibly filtered, list rather than the full set.
            return AllTaskList.size();
        }

        @Override
        public Object getItem(int position) {
            return AllTaskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in the filtered list, so a row's id changes when the filter
            // changes.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;

            // A fresh row is inflated only when the ListView has no recycled view; otherwise the
            // holder saved in its tag is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfon_task_list_details, null);

                // Locate the TextViews in the row layout
                holder.tvKRAName = (TextView) view.findViewById(R.id.tvKRAName);
                holder.tvKRAAssignedDate = (TextView) view.findViewById(R.id.tvKRAAssignedDate);
                holder.tvTaskDescription = (TextView) view.findViewById(R.id.tvTaskDescription);
                holder.tvsubTaskplannedstart = (TextView) view.findViewById(R.id.start_date_display);
                holder.tvSubtaskplannedend = (TextView) view.findViewById(R.id.end_date_display);
                holder.tvsubtaskAssignedqty = (TextView) view.findViewById(R.id.total_qty_display);
                holder.tvsubtaskCompletedqty = (TextView) view.findViewById(R.id.completed_qty_display);
                holder.tvsubtsakstatus = (TextView) view.findViewById(R.id.taskstatus);
                holder.tvsubtaskactualstart = (TextView) view.findViewById(R.id.actual_start_date_display);
                holder.tvsubtaskactualend = (TextView) view.findViewById(R.id.actual_end_date_display);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the results into TextViews
            holder.tvKRAName.setText(AllTaskList.get(position).getKra_name());
            holder.tvKRAAssignedDate.setText(AllTaskList.get(position).getKra_parentname());
            holder.tvTaskDescription.setText(AllTaskList.get(position).getTask_description());
            holder.tvsubTaskplannedstart.setText(AllTaskList.get(position).getKra_start_date());
            holder.tvSubtaskplannedend.setText(AllTaskList.get(position).getKra_end_date());
            holder.tvsubtaskAssignedqty.setText(AllTaskList.get(position).getKra_assigned_qty());
            holder.tvsubtaskCompletedqty.setText(AllTaskList.get(position).getKra_completed_qty());
            // Comparison is exact and case-sensitive: "Completed" shows green, "Progress" shows
            // blue with its own text, and any other value, e.g. "completed", is shown as "Pending"
            // in blue.
            if (AllTaskList.get(position).getKrasubtaskstatus().equals("Completed")) {
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
                holder.tvsubtsakstatus.setTextColor(Color.GREEN);
            } else if (AllTaskList.get(position).getKrasubtaskstatus().equals("Progress")) {
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
                holder.tvsubtsakstatus.setTextColor(Color.BLUE);
            } else {
                holder.tvsubtsakstatus.setText("Pending");
                holder.tvsubtsakstatus.setTextColor(Color.BLUE);
            }

            // The date 0001-01-01 is treated as "not started" and shown as "Nil"; any other string
            // is shown as received.
            if (AllTaskList.get(position).getKra_actual_start().equals("0001-01-01")) {
                holder.tvsubtaskactualstart.setText("Nil");
            } else {
                holder.tvsubtaskactualstart.setText(AllTaskList.get(position).getKra_actual_start());
            }

            // Same rule for the actual end date: 0001-01-01 shows "Nil".
            if (AllTaskList.get(position).getKra_actual_end().equals("0001-01-01")) {
                holder.tvsubtaskactualend.setText("Nil");
            } else {
                holder.tvsubtaskactualend.setText(AllTaskList.get(position).getKra_actual_end());
            }

            return view;
        }

        // Filter by task name, description or parent name
        public void filter(String charText) {
            // Clears the shared list and refills it from the full snapshot in original order; an
            // empty query restores every row. Otherwise each task is added at most once if its
            // name, description or parent name contains the text, checked in that order. For
            // "cab", a task named "Cable laying" and one described as "cable route" both stay,
            // while one matching none of the three is dropped.
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    if (task.getKra_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    } else if (task.getTask_description().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    } else if (task.getKra_parentname().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView to redraw from the rewritten list.
            notifyDataSetChanged();
        }


    }

    /**
     * One row of the response, holding its thirteen fields as strings; it extends the adapter
     * type, so each instance also carries adapter fields that its constructors leave unset.
     */
    private class AllTask extends AllTaskViewAdapter {

        String kraRecId;
        String kra_name;
        String kra_parentname;
        String kra_start_date;
        String kra_end_date;
        String kra_assigned_date;
        String task_description;
        String kra_assigned_qty;
        String kra_completed_qty;
        String kra_workcompleted;
        String krasubtaskstatus;
        String kra_actual_start;
        String kra_actual_end;

        /**
         * Note the argument order: parent name comes before task name; the parser uses the
         * no-argument constructor and setters instead.
         */
        public AllTask(String kraRecId, String kra_parentname, String kra_name, String kra_start_date,
                       String kra_end_date, String kra_assigned_date,
                       String task_description, String kra_assigned_qty, String kra_completed_qty
                , String kra_workcompleted, String krasubtaskstatus, String kra_actual_start, String kra_actual_end) {
            this.kraRecId = kraRecId;
            this.kra_parentname = kra_parentname;
            this.kra_name = kra_name;
            this.kra_start_date = kra_start_date;
            this.kra_end_date = kra_end_date;
            this.kra_assigned_date = kra_assigned_date;
            this.task_description = task_description;
            this.kra_assigned_qty = kra_assigned_qty;
            this.kra_completed_qty = kra_completed_qty;
            this.kra_workcompleted = kra_workcompleted;
            this.krasubtaskstatus = krasubtaskstatus;
            this.kra_actual_start = kra_actual_start;
            this.kra_actual_end = kra_actual_end;
        }

        /**
         * Used by JSON_PARSE_DATA_AFTER_WEBCALL1, which fills each field through its setter.
         */
        public AllTask() {
        }

        public String getKraRecId() {
            return kraRecId;
        }

        public void setKraRecId(String kraRecId) {
            this.kraRecId = kraRecId;
        }

        /**
         * Parent name is shown in the row and is the third field filter matches against.
         */
        public String getKra_parentname() {
            return kra_parentname;
        }

        public void setKra_parentname(String kra_parentname) {
            this.kra_parentname = kra_parentname;
        }

        /**
         * The task name is shown in the row and is the first field filter matches against.
         */
        public String getKra_name() {
            return kra_name;
        }

        public void setKra_name(String kra_name) {
            this.kra_name = kra_name;
        }

        public String getKra_start_date() {
            return kra_start_date;
        }

        public void setKra_start_date(String kra_start_date) {
            this.kra_start_date = kra_start_date;
        }

        public String getKra_end_date() {
            return kra_end_date;
        }

        public void setKra_end_date(String kra_end_date) {
            this.kra_end_date = kra_end_date;
        }

        public String getKra_assigned_date() {
            return kra_assigned_date;
        }

        public void setKra_assigned_date(String kra_assigned_date) {
            this.kra_assigned_date = kra_assigned_date;
        }

        /**
         * The description is shown in the row and is the second field filter matches against.
         */
        public String getTask_description() {
            return task_description;
        }

        public void setTask_description(String task_description) {
            this.task_description = task_description;
        }

        public String getKra_assigned_qty() {
            return kra_assigned_qty;
        }

        public void setKra_assigned_qty(String kra_assigned_qty) {
            this.kra_assigned_qty = kra_assigned_qty;
        }

        public String getKra_completed_qty() {
            return kra_completed_qty;
        }

        public void setKra_completed_qty(String kra_completed_qty) {
            this.kra_completed_qty = kra_completed_qty;
        }

        public String getKra_workcompleted() {
            return kra_workcompleted;
        }

        public void setKra_workcompleted(String kra_workcompleted) {
            this.kra_workcompleted = kra_workcompleted;
        }

        /**
         * getView compares this exact string to choose the status text and colour.
         */
        public String getKrasubtaskstatus() {
            return krasubtaskstatus;
        }

        public void setKrasubtaskstatus(String krasubtaskstatus) {
            this.krasubtaskstatus = krasubtaskstatus;
        }

        /**
         * getView shows "Nil" when this equals 0001-01-01.
         */
        public String getKra_actual_start() {
            return kra_actual_start;
        }

        public void setKra_actual_start(String kra_actual_start) {
            this.kra_actual_start = kra_actual_start;
        }

        public String getKra_actual_end() {
            return kra_actual_end;
        }

        public void setKra_actual_end(String kra_actual_end) {
            this.kra_actual_end = kra_actual_end;
        }
    }
}
