/*
 * Shows one employee's sub-tasks for a chosen month as a searchable list, fetched from a web
 * service. onCreate checks for a network connection, reads the month from the launching intent and
 * the user id from the local database, and queues a Volley request for the JSON array. The
 * response is parsed into AllTask rows and handed to AllTaskViewAdapter; only then is a text
 * watcher attached to the search field, so typing narrows the rows by parent name. The activity's
 * task list and the adapter's visible list are the same object, which filtering clears and
 * refills.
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

/**
 * Holds the views, the fetched tasks and the request queue for one screen; everything after the
 * network check assumes the launching intent carries a "month_year" extra.
 */
public class KfonTaskMonthTotalList extends AppCompatActivity {
    /**
     * Tag for the status lines logged while rows are drawn.
     */
    private static String TAG = KfonTaskMonthTotalList.class.getSimpleName();
    public EditText editsearch;
    /**
     * The string constants from here down are the JSON keys read from each array element in
     * JSON_PARSE_DATA_AFTER_WEBCALL1.
     */
    public static final String taskRecId = "taskid";
    public static final String kraParent_name = "parent_name";
    public static final String kra_workcompleted = "workcompleted";
    public static final String kra_name = "taskname";
    public static final String task_assigned_date = "task_assigned_date";
    public static final String taskName = "subtaskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    public static final String taskCompletedQty = "actual_qty";
    public static final String taskStatus="status";
    ListView list;
    AllTaskViewAdapter adapter;
    /**
     * Set in onCreate before the request is built, because it becomes the last path segment of the
     * request URL.
     */
    public String month_year;
    JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;
    /**
     * Passed by reference to the adapter, which clears and refills this same list on every filter
     * call, so its contents change with the search text.
     */
    List<AllTask> AllTask1;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    private SQLiteHandler db;
    private SessionManager session;
    private long backPressedTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empmonthtotaltasks);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a connection, go back to the splash screen
        ConnectivityManager cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo=cm.getActiveNetworkInfo();
        // The check returns after finish(), so no web call is queued.
        if(activeNetworkInfo==null || !activeNetworkInfo.isConnected())
        {
            Toast.makeText(this,"Please check your Internet.!",Toast.LENGTH_LONG).show();
            Intent in = new Intent(this, FragmentWelcomeSplash.class);
            startActivity(in);
            finish();
            return;
        }
        // getExtras() is read straight away, so the activity needs an intent with extras and a
        // "month_year" string to build a usable URL.
        Intent Intent1 = getIntent();
        Bundle bundle1 = Intent1.getExtras();
        month_year = bundle1.getString("month_year");
        AllTask1 = new ArrayList<>();
        list = (ListView) findViewById(R.id.listview1);
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The "uid" from the locally stored user details becomes the employee segment of the URL.
        HashMap<String, String> user = db.getUserDetails();
        String uid = user.get("uid");
        // editsearch is assigned after this call, but Volley delivers the response later on the
        // main thread, after onCreate has finished, so the listener code sees the field set.
        JSON_DATA_WEB_CALL(uid);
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
     * Builds a GET for a JSON array at the monthly sub-task URL and queues it; success either
     * fills the list or disables the search box, and failure only shows a toast.
     */
    private void JSON_DATA_WEB_CALL(String empcode) {
        // The URL is the configured base followed by "/" + empcode + "/" + month_year, e.g.
        // base/<uid>/<month_year>.
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_KFON_MONTHLY_TOTAL_SUB_TASK_LIST + "/" + empcode+ "/" + month_year,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // An empty array leaves nothing to search.
                        if(array.length() == 0){
                            // These calls leave the field unfocusable, not editable and without a
                            // visible background, so no watcher is ever attached and adapter is
                            // never used.
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else {
                            // Parsing must come before the watcher is added, since
                            // afterTextChanged calls adapter.filter and adapter is only created
                            // inside the parse method.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            editsearch.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void afterTextChanged(Editable s) {
                                    // The text is lower-cased with the default locale; filter
                                    // lower-cases it again and compares it with lower-cased parent
                                    // names, so matching ignores case.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A network or server error shows a network error; the list stays empty and
                    // the search field keeps no listener.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

                    }
                });

        // A new queue is made for each call and kept in the field so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Turns each array element into an AllTask, filled through the no-arg constructor and setters,
     * then binds a new adapter over the collected list.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            AllTask task = new AllTask();
            JSONObject json = null;
            // Every key is read with getString, which throws if the key is missing; the catch
            // below then skips that task.
            try {

                // getJSONObject also throws if an element is not an object, which likewise skips
                // that element.
                json = array.getJSONObject(i);
                task.setTask_id(json.getString(taskRecId));
                task.setKra_parentname(json.getString(kraParent_name));
                task.setKra_name(json.getString(kra_name));
                task.setTask_assigned_date(json.getString(task_assigned_date));
                task.setTask_name(json.getString(taskName));
                task.setTask_start_date(json.getString(taskStartDate));
                task.setTask_end_date(json.getString(taskEndDate));
                task.setTask_total_qty(json.getString(taskTotalQty));
                task.setTask_completed_qty(json.getString(taskCompletedQty));
                task.setKra_workcompleted(json.getString(kra_workcompleted));
                task.setTask_status(json.getString(taskStatus));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            // Only elements whose eleven keys were all read reach the list; e.g. three elements
            // with the second missing "status" give two rows.
            AllTask1.add(task);
        }
        // The adapter copies the list as it stands now; that copy is the full set every later
        // filter restores from.
        adapter = new AllTaskViewAdapter(KfonTaskMonthTotalList.this, AllTask1);
        list.setAdapter(adapter);
    }

    /**
     * One row's values, all kept as the strings read from JSON, including dates and quantities.
     */
    private class AllTask extends AllTaskViewAdapter {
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
        String task_status;


        /**
         * Note the parameter order: task_status comes before kra_workcompleted, unlike the field
         * order; the parse code does not use this constructor.
         */
        public AllTask(String task_id, String kra_parentname, String kra_name, String task_assigned_date,String task_name, String task_start_date, String task_end_date, String task_total_qty, String task_completed_qty, String task_status, String kra_workcompleted) {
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
            this.task_status = task_status;
        }

        /**
         * Used by the parser, which then fills every field with setters.
         */
        public AllTask() {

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

        public String getTask_status() {
            return task_status;
        }

        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }
    }

    /**
     * Binds the visible task list to rows of kfon_task_list_details and narrows it by parent name,
     * keeping a full copy to refill from.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        /**
         * The list shown by the ListView; it is the activity's AllTask1 itself, not a copy.
         */
        private List<AllTask> AllTaskList = null;
        Context mContext;
        LayoutInflater inflater;
        /**
         * Full snapshot of the tasks taken at construction, the source each filter call rebuilds
         * the visible list from.
         */
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter() {

        }

        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList1) {
            mContext = context;
            this.AllTaskList = AllTaskList1;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Caches the row's text views in the view's tag so recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView tvKRAName;
            TextView tvKRAAssignedDate;
            TextView tvTaskDescription;
            TextView tvsubTaskplannedstart;
            TextView tvSubtaskplannedend;
            TextView tvsubtaskAssignedqty;
            TextView tvsubtaskCompletedqty;
            TextView tvsubtsakstatus;
            TextView tvStatusview;
        }

        /**
         * Rebuilds the visible list from the snapshot and redraws; it never edits the snapshot, so
         * clearing the search brings every row back.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            // Empty text puts every snapshot task back in its original order.
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    // Only the parent name is searched, as a substring: typing "net" keeps a task
                    // whose parent name is "Network Survey" and drops one named "Cabling".
                    if (task.getKra_parentname().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView the visible list changed so it asks for count and rows again.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return AllTaskList.size();
        }

        public Object getItem(int i) {
            return AllTaskList.get(i);
        }

        public long getItemId(int i) {
            // The id is the position in the current, possibly filtered, list, so the same task can
            // get a different id after filtering.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A row is inflated and its views looked up only when there is no view to recycle;
            // otherwise the cached holder is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfon_task_list_details, null);
                holder.tvKRAName = (TextView) view.findViewById(R.id.tvKRAName);
                holder.tvKRAAssignedDate = (TextView) view.findViewById(R.id.tvKRAAssignedDate);
                holder.tvTaskDescription = (TextView) view.findViewById(R.id.tvTaskDescription);
                holder.tvsubTaskplannedstart = (TextView) view.findViewById(R.id.start_date_display);
                holder.tvSubtaskplannedend = (TextView) view.findViewById(R.id.end_date_display);
                holder.tvsubtaskAssignedqty = (TextView) view.findViewById(R.id.total_qty_display);
                holder.tvsubtaskCompletedqty = (TextView) view.findViewById(R.id.completed_qty_display);
                holder.tvsubtsakstatus = (TextView) view.findViewById(R.id.taskstatus);
                holder.tvStatusview = (TextView) view.findViewById(R.id.taskstatus_view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvKRAName.setText(AllTaskList.get(position).getKra_name());
            // The view named for the assigned date shows the parent name.
            holder.tvKRAAssignedDate.setText(AllTaskList.get(position).getKra_parentname());
            holder.tvTaskDescription.setText(AllTaskList.get(position).getTask_name());
            // Dates and quantities are shown exactly as the strings the server sent.
            holder.tvsubTaskplannedstart.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvSubtaskplannedend.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvsubtaskAssignedqty.setText(AllTaskList.get(position).getTask_total_qty());
            holder.tvsubtaskCompletedqty.setText(AllTaskList.get(position).getTask_completed_qty());
            holder.tvsubtsakstatus.setText(AllTaskList.get(position).getTask_status());
            Log.d(TAG, "Status:" + AllTaskList.get(position).getTask_status());
            // Recycled rows may have had the status hidden
            holder.tvStatusview.setVisibility(View.VISIBLE);
            holder.tvsubtsakstatus.setVisibility(View.VISIBLE);
            // Status text decides the badge: an empty string shows "Pending" in blue, "Progress"
            // shows in blue, "Completed" in green; matching is exact and case-sensitive.
            if (AllTaskList.get(position).getTask_status().isEmpty()) {
                holder.tvsubtsakstatus.setText("Pending");
                holder.tvsubtsakstatus.setTextColor(Color.BLUE);
            }
            else if (AllTaskList.get(position).getTask_status().equals("Progress")) {
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getTask_status());
                holder.tvsubtsakstatus.setTextColor(Color.BLUE);
            }
            else if (AllTaskList.get(position).getTask_status().equals("Completed")) {
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getTask_status());
                holder.tvsubtsakstatus.setTextColor(Color.GREEN);
            }
            else {
                // Any other status, such as "progress" in lower case, hides both the status label
                // and its value for this row.
                holder.tvStatusview.setVisibility(View.GONE);
                holder.tvsubtsakstatus.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
