/*
 * Shows a list of tasks fetched for the signed-in employee and lets the user search it. On create
 * it checks connectivity, reads the stored user's uid and district from the local SQLite store,
 * and sends one Volley GET that returns a JSON array. Each array element becomes an AllTask record
 * in AllTask1. The inner adapter both displays that list and, while filtering, rewrites it in
 * place from its own full copy. The search box gets a filter listener only when the response is
 * non-empty; otherwise it is disabled. The menu opens notifications or issue requests, or logs out
 * by clearing the session and the stored user rows.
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

/**
 * The list, database handler and search box are set up in onCreate, but rows appear only after the
 * single network response arrives and is parsed.
 */
public class EmployeeDashboardPendingToday extends AppCompatActivity {
    /**
     * JSON keys read from each element of the response array; if any one of them is missing, the
     * parser skips that element.
     */
    public static final String kraRecId="id";
    public static final String kraParent_name="parent_name";
    public static final String kra_name="task_name";
    public static final String kra_start_date="planned_start";
    public static final String kra_end_date="planned_end";
    public static final String kra_assigned_date="task_assigned_date";
    public static final String task_description="task_description";
    public static final String kra_assigned_qty="assigned_quantity";
    public static final String kra_completed_qty="completed_qty";
    public static final String kra_workcompleted="workcompleted";
    public static final String kra_subtaskstatus="status";
    public static final String kra_actual_start="actual_start";
    public static final String kra_actual_end="actual_end";

    private static String TAG = EmployeeDashboardPendingToday.class.getSimpleName();

    /**
     * Rows currently shown. The adapter holds this same list object and clears and refills it on
     * every search, so after filtering it holds only the matching tasks.
     */
    List<AllTask> AllTask1;

    ListView list;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    JsonArrayRequest jsonArrayRequest ;
    RequestQueue requestQueue ;
    /**
     * Stays null when the response array is empty, which is why the search listener is attached
     * only in the non-empty branch.
     */
    AllTaskViewAdapter adapter;
    private SQLiteHandler db;
    private SessionManager session;
    public EditText editsearch;
    private long backPressedTime = 0L;

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeedashboard1);

        // The toolbar must become the action bar first, so that getSupportActionBar returns it and
        // the up arrow can be enabled.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Connectivity is checked before any database or network work; getActiveNetworkInfo
        // returns null when no network is active.
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // The offline case starts the login screen and finishes this activity without sending the
        // request.
        if(networkInfo == null || !networkInfo.isConnected()) {
            // display error
            Toast.makeText(EmployeeDashboardPendingToday.this, R.string.err_internet_check, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(EmployeeDashboardPendingToday.this, FirstLoginKFON.class);
            startActivity(intent);
            finish();
            return;
        }

        AllTask1 = new ArrayList<>();
        list = (ListView)findViewById(R.id.listview1);
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The stored user's uid and district become the two trailing path segments of the request
        // URL.
        HashMap<String, String> user = db.getUserDetails();
        String employeeid = user.get("uid");
        String employeedistrict = user.get("district");
        JSON_DATA_WEB_CALL(employeeid,employeedistrict);

        // The search box is looked up after the request is queued. Volley delivers the response on
        // the main thread after onCreate returns, so editsearch is already assigned when the
        // callback uses it.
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
        // Back simply closes this screen.
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logout_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.notification) {
            Intent notification = new Intent(EmployeeDashboardPendingToday.this, KFONAllnotification.class);
            startActivity(notification);
        }
        else if (id == R.id.issue_request) {
            Intent createIssueRequest = new Intent(EmployeeDashboardPendingToday.this, EmployeeFieldIssueOnTaskList.class);
            startActivity(createIssueRequest);
        }
        else if (id == R.id.action_settings ) {
            // Logout first stops MyMAPService, then clears the session. The selection still falls
            // through to the superclass call below.
            stopService(new Intent(EmployeeDashboardPendingToday.this, MyMAPService.class));
            logoutUser();
        }
        return super.onOptionsItemSelected(item);
    }
    public void logoutUser() {
        // Order: the login flag is cleared, the locally stored user rows are deleted, the login
        // screen is started, and this activity is finished.
        session.setLogin(false);
        db.deleteUsers();
        Intent intent = new Intent(EmployeeDashboardPendingToday.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }
    private void JSON_DATA_WEB_CALL(String employeeid,String employeedistrict ){
        // The URL is the configured base followed by /uid/district; for example, uid E7 and
        // district D2 give base + "/E7/D2". A new request queue is created for each call and kept
        // in a field so onDestroy can stop it.
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_SUBTASK_PENDING_TODAY_LIST+"/"+employeeid+"/"+employeedistrict,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // An empty array means no adapter is ever created, so the search box is
                        // made inert instead of being given a filter listener.
                        if (array.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else {
                            // Rows are parsed and the adapter built before the listener is
                            // attached, so every text change finds a non-null adapter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);

                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Each edit filters against the full copy held by the adapter.
                                    // For example, typing "Cab" becomes "cab" and keeps any task
                                    // whose name, description or parent name contains it.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only shows a toast. The list stays empty and the search
                        // box gets no filter listener.
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

                    }
                });

        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }


    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        // Each array element is parsed on its own. A JSONException on any key drops only that
        // element via continue, so five elements with one missing status key yield four rows.
        for(int i = 0; i<array.length(); i++) {
            AllTask AllTask = new AllTask();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                AllTask.setKraRecId(json.getString(kraRecId));
                AllTask.setKra_parentname(json.getString(kraParent_name));
                AllTask.setKra_name(json.getString(kra_name));
                AllTask.setKra_start_date(json.getString(kra_start_date));
                AllTask.setKra_end_date(json.getString(kra_end_date));
                AllTask.setKra_assigned_date(json.getString(kra_assigned_date));
                AllTask.setTask_description(json.getString(task_description));
                AllTask.setKra_assigned_qty(json.getString(kra_assigned_qty));
                AllTask.setKra_completed_qty(json.getString(kra_completed_qty));
                AllTask.setKra_workcompleted(json.getString(kra_workcompleted));
                AllTask.setKrasubtaskstatus(json.getString(kra_subtaskstatus));
                AllTask.setKra_actual_start(json.getString(kra_actual_start));
                AllTask.setKra_actual_end(json.getString(kra_actual_end));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            AllTask1.add(AllTask);
        }

        // The adapter is built once after the loop, even if every element was skipped. It receives
        // AllTask1 itself rather than a copy.
        adapter = new AllTaskViewAdapter(EmployeeDashboardPendingToday.this, AllTask1);
        list.setAdapter(adapter);
    }
    /**
     * Adapter over two lists: AllTaskList is the caller's list, which is shown and rewritten by
     * filter, while arraylist is a private snapshot of all tasks taken at construction and never
     * changed afterwards.
     */
    private class AllTaskViewAdapter extends BaseAdapter
    {
        // Declare Variables
        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;
        public AllTaskViewAdapter() {

        }

        public AllTaskViewAdapter(Context context,
                                  List<AllTask> AllTask1) {
            mContext = context;
            this.AllTaskList = AllTask1;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<>();
            // This snapshot is the source for every later filter, so a task added to AllTaskList
            // after construction would disappear on the next search.
            this.arraylist.addAll(AllTaskList);
        }
        //Override totalcount function
        @Override
        public int getCount() {
            return AllTaskList.size();
        }

        //Override getItem function
        @Override
        public Object getItem(int position) {
            return AllTaskList.get(position);
        }

        //getItemId Function
        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        //getView function builds the row view for a list item.
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means no recycled row is available, so one is inflated and its TextViews
            // cached in a ViewHolder tag. Otherwise the cached holder is reused and findViewById
            // is not repeated.
            if (view == null) {
                holder = new ViewHolder();

                view = inflater.inflate(R.layout.kfon_task_list_details, null);
                // Locate the TextViews in the row layout
                holder.tvKRAName = (TextView) view.findViewById(R.id.tvKRAName);
                holder.tvKRAAssignedDate = (TextView) view.findViewById(R.id.tvKRAAssignedDate);
                holder.tvTaskDescription= ( TextView ) view.findViewById(R.id.tvTaskDescription);
                holder.tvsubTaskplannedstart =(TextView) view.findViewById(R.id.start_date_display);
                holder.tvSubtaskplannedend = (TextView) view.findViewById(R.id.end_date_display);
                holder.tvsubtaskAssignedqty = (TextView) view.findViewById(R.id.total_qty_display);
                holder.tvsubtaskCompletedqty = (TextView) view.findViewById(R.id.completed_qty_display);
                holder.tvsubtsakstatus = (TextView) view.findViewById(R.id.taskstatus);
                holder.tvsubtaskactualstart = (TextView) view.findViewById(R.id.actual_start_date_display);
                holder.tvsubtaskactualend = (TextView) view.findViewById(R.id.actual_end_date_display);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the results into holder
            holder.tvKRAName.setText(AllTaskList.get(position).getKra_name());
            // The view held in tvKRAAssignedDate receives the parent name.
            holder.tvKRAAssignedDate.setText(AllTaskList.get(position).getKra_parentname());
            holder.tvTaskDescription.setText(AllTaskList.get(position).getTask_description());
            holder.tvsubTaskplannedstart.setText(AllTaskList.get(position).getKra_start_date());
            holder. tvSubtaskplannedend.setText(AllTaskList.get(position).getKra_end_date());
            holder. tvsubtaskAssignedqty.setText(AllTaskList.get(position).getKra_assigned_qty());
            holder.tvsubtaskCompletedqty.setText(AllTaskList.get(position).getKra_completed_qty());
            // Status text: "Completed" is shown in green and "Progress" in blue, and any other
            // value, for example "Hold", is shown as "Pending" in blue. The comparisons are exact
            // and case-sensitive, and the status must be non-null.
            if(AllTaskList.get(position).getKrasubtaskstatus().equals("Completed")){
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
                holder.tvsubtsakstatus.setTextColor(Color.GREEN);
            }
            else if ((AllTaskList.get(position).getKrasubtaskstatus().equals("Progress"))) {
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
                holder.tvsubtsakstatus.setTextColor(Color.BLUE);
            }
            else {
                holder.tvsubtsakstatus.setText("Pending");
                holder.tvsubtsakstatus.setTextColor(Color.BLUE);
            }
            // The date string 0001-01-01 is shown as Nil; any other value is shown unchanged. The
            // same rule applies to the actual end date below.
            if (AllTaskList.get(position).getKra_actual_start().equals("0001-01-01")) {
                holder.tvsubtaskactualstart.setText("Nil");
            }
            else {
                holder.tvsubtaskactualstart.setText(AllTaskList.get(position).getKra_actual_start());
            }
            if (AllTaskList.get(position).getKra_actual_end().equals("0001-01-01")) {
                holder.tvsubtaskactualend.setText("Nil");
            }
            else{
                holder.tvsubtaskactualend.setText(AllTaskList.get(position).getKra_actual_end());
            }
            return view;
        }
        //Class holder keeps the views of a list row
        public class ViewHolder {
            TextView tvKRAName;
            TextView tvKRAAssignedDate;
            TextView tvTaskDescription;
            TextView tvsubTaskplannedstart;
            TextView tvSubtaskplannedend;
            TextView tvsubtaskAssignedqty;
            TextView tvsubtaskCompletedqty;
            TextView tvsubtsakstatus;
            TextView tvsubtaskactualstart;
            TextView tvsubtaskactualend;
            TextView tvParentName;

        }
        // Filter by task name, description or parent name
        public void filter(String s) {

            // The text is lowercased again here, so callers may pass any case. Because the list is
            // cleared first and then rebuilt, an empty query restores every task in snapshot
            // order.
            String charText = s.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            }
            else {
                // The else-if chain adds each task at most once, even when several fields match. A
                // task named "Pole fix" with the description "fix pole" is added once for the
                // query "fix".
                for (AllTask task : arraylist) {
                    if (task.getKra_name().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        AllTaskList.add(task);
                    }
                    else if (task.getTask_description().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                    else if (task.getKra_parentname().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // This makes the ListView call getCount and getView again over the rebuilt list.
            notifyDataSetChanged();
        }
    }
    /**
     * Holds one task as the raw string values read from the JSON keys above; no field is parsed or
     * checked.
     */
    private class AllTask extends AllTaskViewAdapter{
        String kraRecId;
        String kra_parentname;
        String kra_name;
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
         * The full constructor sets all thirteen fields, while the parser uses the empty
         * constructor and the setters instead.
         */
        public AllTask(String kraRecId, String kra_parentname, String kra_name, String kra_start_date, String kra_end_date, String kra_assigned_date, String task_description, String kra_assigned_qty, String kra_completed_qty, String kra_workcompleted, String krasubtaskstatus, String kra_actual_start,String kra_actual_end) {
            this.kraRecId = kraRecId;
            this.kra_parentname =kra_parentname;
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
        public AllTask(){}
        public String getKraRecId() {
            return kraRecId;
        }

        public void setKraRecId(String kraRecId) {
            this.kraRecId = kraRecId;
        }

        public String getKra_parentname() {
            return kra_parentname;
        }

        public void setKra_parentname(String kra_parentname) {
            this.kra_parentname = kra_parentname;
        }

        /**
         * Name, description and parent name may all be lowercased by filter, so they must be
         * non-null for a search to run.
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
         * getView compares this value with equals, so a row only renders if the status is
         * non-null.
         */
        public String getKrasubtaskstatus() {
            return krasubtaskstatus;
        }

        public void setKrasubtaskstatus(String krasubtaskstatus) {
            this.krasubtaskstatus = krasubtaskstatus;
        }

        /**
         * getView compares both actual dates with equals, so these must be non-null for a row to
         * render.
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
