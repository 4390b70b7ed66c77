/*
 * Shows one employee's completed sub-tasks for a chosen month in a searchable list. onCreate
 * checks for a network connection, reads the month from the launching intent and the employee code
 * from the local user record, then requests a JSON array from the server. The response is parsed
 * into AllTask records held in allTasks and shown through AllTaskViewAdapter. The adapter keeps a
 * full copy of the parsed records, so typing in the search box can narrow the list by parent name
 * and later restore it. The search listener is attached only after a non-empty response, because
 * the adapter it calls exists only from that point.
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

public class KfonTaskMonthCompletedList extends AppCompatActivity {
    private static String TAG = KfonTaskMonthCompletedList.class.getSimpleName();
    /**
     * JSON keys read from each response element; kra_name maps to "taskname" while taskName maps
     * to "subtaskname", so the two setters fed from them hold different fields.
     */
    public static final String kra_name = "taskname";
    public static final String kraParent_name = "parent_name";
    public static final String task_assigned_date = "task_assigned_date";
    public static final String taskName = "subtaskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    public static final String taskCompletedQty = "actual_qty";
    public static final String taskRecId = "taskid";
    public static final String kra_workcompleted = "workcompleted";


    /**
     * Parsed records in server order; the adapter is given this same list object, so each filter
     * call clears and refills it.
     */
    List<AllTask> allTasks;
    AllTaskViewAdapter adapter;
    ListView list;
    public EditText editsearch;
    /**
     * Month value from the launching intent, appended unchanged as the last path segment of the
     * request URL.
     */
    public String month_year;
    private long backPressedTime = 0;

    /**
     * Feeds the ListView from a live list and narrows that list in place from a copy taken at
     * construction.
     */
    private class AllTaskViewAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater inflater;
        /**
         * The list the rows are drawn from; it is the caller's list, not a copy, so filter()
         * changes allTasks as well.
         */
        private List<AllTask> AllTaskList = null;
        /**
         * Copy taken once in the constructor; filter() always rebuilds from it, so rows dropped by
         * a narrow search return when the text is shortened or cleared, but records added to
         * allTasks later never appear in it.
         */
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter() {

        }

        public AllTaskViewAdapter(Context context,
                                   List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Case-insensitive substring match on the parent name only, e.g. text "Ab" becomes "ab"
         * and keeps a record whose parent name is "LAB Work", since "lab work" contains "ab".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            // Empty text restores every record in its original order.
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    if (task.getKra_parentname().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Without this the ListView keeps its old row count and contents.
            notifyDataSetChanged();
        }

        /**
         * Caches the row's view lookups; it is stored as the row's tag so recycled rows skip
         * findViewById.
         */
        public class ViewHolder {
            TextView tvKRAName;
            TextView tvKRAAssignedDate;
            TextView tvTaskDescription;
            TextView tvsubTaskplannedstart;
            TextView tvSubtaskplannedend;
            TextView tvsubtsakstatus;
            TextView tvsubtaskAssignedqty;
            TextView tvsubtaskCompletedqty;
            TextView tvStatusview;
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
            // The id is only the position, so the same record can get a different id after
            // filtering.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A recycled row already carries its holder; only new rows are inflated and looked up.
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
                holder.tvStatusview = (TextView) view.findViewById(R.id.taskstatus_view);
                // Both status views are hidden for every row in this list.
                holder.tvStatusview.setVisibility(View.GONE);
                holder.tvsubtsakstatus.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the results into TextViews
            holder.tvKRAName.setText(AllTaskList.get(position).getKra_name());
            // The view with id tvKRAAssignedDate receives the parent name, which is also the field
            // the search matches.
            holder.tvKRAAssignedDate.setText(AllTaskList.get(position).getKra_parentname());
            holder.tvTaskDescription.setText(AllTaskList.get(position).getTask_name());
            holder.tvsubTaskplannedstart.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvSubtaskplannedend.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvsubtaskAssignedqty.setText(AllTaskList.get(position).getTask_total_qty());
            holder.tvsubtaskCompletedqty.setText(AllTaskList.get(position).getTask_completed_qty());

            // Hiding again on each bind keeps a recycled row hidden whatever state it arrived
            // with.
            holder.tvStatusview.setVisibility(View.GONE);
            holder.tvsubtsakstatus.setVisibility(View.GONE);

            return view;
        }

    }

    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest;
    private SQLiteHandler db;
    private SessionManager session;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empmonthcompletetasks);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // With no active connection the screen hands over to the splash screen and returns before
        // any view lookup or request is made.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            Toast.makeText(KfonTaskMonthCompletedList.this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, FragmentWelcomeSplash.class));
            KfonTaskMonthCompletedList.this.finish();
            return;
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Value placed under "month_year" by the screen that started this one.
        month_year = extras.getString("month_year");

        allTasks = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // Fetching the user details from the sqlite database controller
        HashMap<String, String> user = db.getUserDetails();
        String employee_code = user.get("uid");
        // The request runs asynchronously and Volley delivers its result on the main thread after
        // onCreate returns, so editsearch, assigned on the next line, is set before the callback
        // uses it.
        JSON_DATA_WEB_CALL(employee_code);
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
        KfonTaskMonthCompletedList.this.finish();
    }

    /**
     * Requests the month's completed sub-tasks; with employee code "1001" and month value "X" the
     * URL is the configured base followed by "/1001/X".
     */
    private void JSON_DATA_WEB_CALL(String employee_code){
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_KFON_MONTHLY_COMPLETED_SUB_TASK_LIST + "/" + employee_code +"/" + month_year,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // Empty result: the search box is made inert, no adapter is created so the
                        // list stays blank, and no text listener is added.
                        if(array.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }else {
                            // Parsing must come first because it creates the adapter that the
                            // listener below calls on each keystroke.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                                }

                                @Override
                                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                                }

                                @Override
                                public void afterTextChanged(Editable arg0) {
                                    // Lowercasing here repeats what filter() does itself, so the
                                    // outcome is the same either way.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast is shown; no adapter is set and no search listener is
                // attached.
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
            }
        });
        // A new queue is made per call and kept in the field so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(KfonTaskMonthCompletedList.this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Builds one AllTask per array element and then installs a new adapter over allTasks. Keys are
     * read in the order below. If one is missing, getString throws and the task is skipped.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        // Each array element becomes at most one record; a malformed element does not stop the
        // rest.
        for(int i = 0; i<array.length(); i++){
            AllTask allTask = new AllTask();
            JSONObject json = null;
            try {
                // getJSONObject throws if the element is not an object, which lands in the same
                // skip path as a missing key.
                json = array.getJSONObject(i);

                allTask.setTask_id(json.getString(taskRecId));
                allTask.setKra_parentname(json.getString(kraParent_name));
                allTask.setKra_name(json.getString(kra_name));
                allTask.setTask_assigned_date(json.getString(task_assigned_date));
                allTask.setTask_name(json.getString(taskName));
                allTask.setTask_start_date(json.getString(taskStartDate));
                allTask.setTask_end_date(json.getString(taskEndDate));
                allTask.setTask_total_qty(json.getString(taskTotalQty));
                allTask.setTask_completed_qty(json.getString(taskCompletedQty));
                allTask.setKra_workcompleted(json.getString(kra_workcompleted));

            } catch (JSONException e) {
                e.printStackTrace();
                // Skipping the add keeps a partly filled record out of the list.
                continue;
            }
            allTasks.add(allTask);
        }
        // The adapter copies allTasks now, so it must be built after the loop has finished adding
        // records.
        adapter = new AllTaskViewAdapter(KfonTaskMonthCompletedList.this, allTasks);
        list.setAdapter(adapter);
    }

    /**
     * One sub-task as received, with every value kept as the string the server sent.
     */
    private class AllTask extends AllTaskViewAdapter{
        String task_id;
        String kra_parentname;
        String kra_name;
        String task_assigned_date;
        String task_name;
        String task_start_date;
        String task_end_date;
        String task_total_qty;
        String task_completed_qty;
        String kra_workcompleted;

        /**
         * Fills all ten fields at once; the parser instead uses the empty constructor and the
         * setters.
         */
        public AllTask(String task_id, String kra_parentname, String kra_name, String task_assigned_date, String task_name, String task_start_date, String task_end_date, String task_total_qty, String task_completed_qty, String kra_workcompleted) {
            super();
            this.task_id = task_id;
            this.kra_parentname = kra_parentname;
            this.kra_name = kra_name;
            this.task_assigned_date = task_assigned_date;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_total_qty = task_total_qty;
            this.task_completed_qty = task_completed_qty;
            this.kra_workcompleted = kra_workcompleted;
        }

        public AllTask (){
            super();
        }

        public String getTask_id() {
            return task_id;
        }
        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getKra_parentname() {
            return kra_parentname;
        }
        public void setKra_parentname(String kra_parentname) {
            this.kra_parentname = kra_parentname;
        }

        public String getKra_name() {
            return kra_name;
        }
        public void setKra_name(String kra_name) {
            this.kra_name = kra_name;
        }

        public String getTask_assigned_date() {
            return task_assigned_date;
        }
        public void setTask_assigned_date(String task_assigned_date) {
            this.task_assigned_date = task_assigned_date;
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
        public void setTask_start_date(String task_start_date) { this.task_start_date = task_start_date; }

        public String getTask_end_date() {
            return task_end_date;
        }
        public void setTask_end_date(String task_end_date) {
            this.task_end_date = task_end_date;
        }

        public String getTask_total_qty() {
            return task_total_qty;
        }
        /**
         * Quantities stay strings so getView can pass them straight to setText, where an int would
         * be read as a resource id.
         */
        public void setTask_total_qty(String task_total_qty) { this.task_total_qty = task_total_qty; }

        public String getTask_completed_qty() {
            return task_completed_qty;
        }
        public void setTask_completed_qty(String task_completed_qty) {
            this.task_completed_qty = task_completed_qty;
        }

        public String getKra_workcompleted() {
            return kra_workcompleted;
        }
        public void setKra_workcompleted(String kra_workcompleted) {
            this.kra_workcompleted = kra_workcompleted;
        }
    }
}
