/*
 * Shows the signed-in employee's tasks assigned for today in a searchable list. On create it
 * checks for a network connection, reads the stored user's uid and district from the local
 * database, and sends one Volley request for a JSON array whose URL ends with those two values.
 * Its callback turns each object into an AllTask row and hands the rows to AllTaskViewAdapter,
 * after which text typed into the search box narrows the visible rows through the adapter's
 * filter. The adapter's working list is the activity's own allTasks list, while the adapter keeps
 * a separate full copy to rebuild from. The toolbar menu opens notifications or issue requests, or
 * logs the user out.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Everything after onCreate is driven by the single request's callbacks, the search box and the
 * toolbar menu.
 */
public class EmployeeDashboardAssignedToday extends AppCompatActivity {

    /**
     * The adapter keeps this same list object as its working list, so each search clears it and
     * refills it with the matching rows.
     */
    List<AllTask> allTasks;
    ListView list;
    private static String TAG = EmployeeDashboardAssignedToday.class.getSimpleName();
    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest;
    public EditText editsearch;
    /**
     * JSON keys read from each object of the response array. A row is kept only if getString
     * succeeds for all thirteen of them.
     */
    public static final String kraRecId = "id";
    public static final String kraParent_name = "parent_name";
    public static final String kra_name = "task_name";
    public static final String kra_start_date = "planned_start";
    public static final String kra_end_date = "planned_end";
    public static final String kra_assigned_date = "task_assigned_date";
    public static final String task_description = "task_description";
    public static final String kra_assigned_qty = "assigned_quantity";
    public static final String kra_completed_qty= "completed_qty";
    public static final String kra_workcompleted= "workcompleted";
    public static final String kra_subtaskstatus= "status";
    public static final String kra_actual_start= "actual_start";
    public static final String kra_actual_end= "actual_end";

    /**
     * Stays null until a non-empty response has been parsed. The search watcher that calls filter
     * is attached only after this is set.
     */
    AllTaskViewAdapter adapter;
    private SQLiteHandler db;
    private SessionManager session;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    private long backPressedTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeedashboard1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Without a connection the activity closes and returns before the steps below.
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(this, R.string.err_internet_check, Toast.LENGTH_LONG).show();
            Intent intent1 = new Intent(this, FirstLoginKFON.class);
            startActivity(intent1);
            finish();
            return;
        }
        allTasks = new ArrayList<>();
        list = (ListView) findViewById(R.id.listview1);
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The stored uid and district become the last two path segments of the request URL.
        HashMap<String, String> user = db.getUserDetails();

        String empid = user.get("uid");
        String district = user.get("district");
        // Volley posts the response to the main thread, so it cannot arrive before onCreate
        // returns, and editsearch, found on the next line, is already set when the callback uses
        // it.
        JSON_DATA_WEB_CALL(empid, district);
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

    // Raw code for custom toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Raw code for custom toolbar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.logout_all, menu);
        return true;
    }

    // Raw code for custom toolbar
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The notification and issue-request branches each start their own screen, and the logout
        // branch also stops MyMAPService. Every case, matched or not, ends in the superclass call,
        // and its result is returned.
        if (id == R.id.notification){
            Intent intent = new Intent(this,  KFONAllnotification.class);
            startActivity(intent);
        }
        else if (id == R.id.issue_request){
            Intent intent = new Intent(this, EmployeeFieldIssueOnTaskList.class);
            startActivity(intent);
        }
        else if (id == R.id.action_settings) {
            // logoutUser calls finish, but finish does not end this method, so the service is
            // still stopped afterwards.
            logoutUser();
            stopService(new Intent(this, MyMAPService.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     * */
    public void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        // Launching the login activity
        Intent intent = new Intent(this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }
    private void JSON_DATA_WEB_CALL(String empid, String district) {
        // The URL is the configured base followed by two path segments. For example, uid "E12" and
        // district "D3" request base + "/E12/D3".
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_SUBTASK_ASSIGNED_TODAY_LIST + "/" + empid + "/" + district,
                new Response.Listener<JSONArray>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(JSONArray array) {
                        // An empty array never creates an adapter, so the list stays blank. The
                        // search box is also shut off: it cannot take focus, shows no cursor,
                        // takes no key input and gets a transparent background.
                        if(array.length() == 0) {
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else {
                            // Parsing runs first and creates the adapter, so the watcher added
                            // below can never call filter on a null adapter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void afterTextChanged(Editable arg0) {
                                    // Each edit filters again on the whole box text, lower-cased.
                                    // For example, typing "Pole" filters with "pole". The other
                                    // two callbacks are empty because TextWatcher requires them.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }

                                @Override
                                public void beforeTextChanged(CharSequence arg0,
                                                              int arg1, int arg2, int arg3) {
                                }

                                @Override
                                public void onTextChanged(CharSequence arg0, int arg1,
                                                          int arg2, int arg3) {
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failure shows a network error, and the list stays empty.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                });

        // A new queue is created on each call and kept in a field so that onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }


    @SuppressWarnings("deprecation")
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        // Rows are added in the order of the array. For example, three objects where the second
        // lacks "status" give two rows, the first and the third, because continue jumps past the
        // add.
        for (int i = 0; i < array.length(); i++) {
            AllTask allTask = new AllTask();
            JSONObject json = null;
            try {
                // If a key is missing, the row is skipped.
                json = array.getJSONObject(i);
                allTask.setKraRecId(json.getString(kraRecId));
                allTask.setKra_parentname(json.getString(kraParent_name));
                allTask.setKra_name(json.getString(kra_name));
                allTask.setKra_start_date(json.getString(kra_start_date));
                allTask.setKra_end_date(json.getString(kra_end_date));
                allTask.setKra_assigned_date(json.getString(kra_assigned_date));
                allTask.setTask_description(json.getString(task_description));
                allTask.setKra_assigned_qty(json.getString(kra_assigned_qty));
                allTask.setKra_completed_qty(json.getString(kra_completed_qty));
                allTask.setKra_workcompleted(json.getString(kra_workcompleted));
                allTask.setKrasubtaskstatus(json.getString(kra_subtaskstatus));
                allTask.setKra_actual_start(json.getString(kra_actual_start));
                allTask.setKra_actual_end(json.getString(kra_actual_end));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            allTasks.add(allTask);
        }
        // The adapter is built only after every row has been added, because its constructor copies
        // the list at that moment as the full set that filter restores from.
        adapter = new AllTaskViewAdapter(EmployeeDashboardAssignedToday.this, allTasks);
        list.setAdapter(adapter);
    }
    /**
     * Shows one AllTask per list row. AllTaskList holds the rows currently shown and arraylist
     * holds every row as copied in the constructor. filter rebuilds the first from the second and
     * then asks the list to redraw.
     */
    @SuppressWarnings("unused")
    private class AllTaskViewAdapter extends BaseAdapter {
        // Declare Variables
        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;

        /**
         * This constructor sets nothing, so context, inflater and both lists stay null. AllTask's
         * constructors reach it implicitly through super().
         */
        public AllTaskViewAdapter() {

        }
        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {

            mContext = context;
            // The caller's list is stored by reference, not copied. For the activity that list is
            // allTasks, so filtering changes that list as well.
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            // This copy does not change when filter clears AllTaskList, so every row can be
            // brought back later.
            this.arraylist.addAll(AllTaskList);
        }
        /**
         * Holds a row's text views so getView looks them up only when it inflates a new row, not
         * every time it fills one.
         */
        public class ViewHolder {

            TextView tvKRAName, tvKRAAssignedDate, tvParentName, tvTaskDescription;
            TextView tvsubTaskplannedstart, tvSubtaskplannedend;
            TextView tvsubtaskAssignedqty, tvsubtaskCompletedqty;
            TextView tvsubtsakstatus, tvsubtaskactualstart, tvsubtaskactualend;
        }
        // Filters by task name, description or parent name
        public void filter(String charText) {
            // Lower-casing here as well keeps the match case-insensitive even when a caller passes
            // mixed-case text.
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            // Empty text restores every row in its original order.
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);

            } else {
                // The else-if chain adds a task at most once even when several fields match. For
                // example, "cable" against the name "Cable laying" and the parent "Cable work"
                // adds the task only once.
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
            // Without this call the ListView would keep drawing the rows from before the filter.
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
            // The position doubles as the id, so a task's id changes whenever filtering moves it
            // to a new position.
            return position;
        }
        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Declare Variables
            final AllTaskViewAdapter.ViewHolder holder;
            // A null view means there is no recycled row to reuse, so a new one is inflated and
            // its holder is stored as the view's tag.
            if (view == null) {

                holder = new ViewHolder();
                // Passing a null parent inflates the row layout without attaching it to the
                // ListView. The adapter returns the view and the ListView attaches it itself.
                view = inflater.inflate(R.layout.kfon_task_list_details, null);

                //Parent KRA Name
                holder.tvKRAName = (TextView) view.findViewById(R.id.tvKRAName);
                //parentname
                holder.tvKRAAssignedDate = (TextView) view.findViewById(R.id.tvKRAAssignedDate);
                // Task Description
                holder.tvTaskDescription = (TextView) view.findViewById(R.id.tvTaskDescription);
                // Activity planned start
                holder.tvsubTaskplannedstart = (TextView) view.findViewById(R.id.start_date_display);
                // Activity planned end
                holder.tvSubtaskplannedend = (TextView) view.findViewById(R.id.end_date_display);
                // Activity assigned quantity
                holder.tvsubtaskAssignedqty = (TextView) view.findViewById(R.id.total_qty_display);
                // Activity completed quantity
                holder.tvsubtaskCompletedqty = (TextView) view.findViewById(R.id.completed_qty_display);
                // Activity status
                holder.tvsubtsakstatus = (TextView) view.findViewById(R.id.taskstatus);
                // Activity actual start
                holder.tvsubtaskactualstart = (TextView) view.findViewById(R.id.actual_start_date_display);
                // Activiy actual end
                holder.tvsubtaskactualend = (TextView) view.findViewById(R.id.actual_end_date_display);


                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            // Initialize the text
            holder.tvKRAName.setText(AllTaskList.get(position).getKra_name());
            //parent name
            holder.tvKRAAssignedDate.setText(AllTaskList.get(position).getKra_parentname());
            // Activity description
            holder.tvTaskDescription.setText(AllTaskList.get(position).getTask_description());
            // Planned start date
            holder.tvsubTaskplannedstart.setText(AllTaskList.get(position).getKra_start_date());
            // Planned end date
            holder.tvSubtaskplannedend.setText(AllTaskList.get(position).getKra_end_date());
            // Assigned quantity
            holder.tvsubtaskAssignedqty.setText(AllTaskList.get(position).getKra_assigned_qty());
            // Completed Quantity
            holder.tvsubtaskCompletedqty.setText(AllTaskList.get(position).getKra_completed_qty());
            // Activity status
            holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
            // The match is exact and case-sensitive. "Completed" is shown in green and "Progress"
            // in blue, and any other value, such as "completed" or "Hold", is shown as "Pending"
            // in blue. The colour is set in every branch, so a recycled row never keeps the green
            // of an earlier task.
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
            // Check actual start field contains string or skip
            if (AllTaskList.get(position).getKra_actual_start().equals("0001-01-01")) {
                holder.tvsubtaskactualstart.setText("Nil");
            } else {
                holder.tvsubtaskactualstart.setText(AllTaskList.get(position).getKra_actual_start());
            }
            // Check actual end field contains string or skip
            if (AllTaskList.get(position).getKra_actual_end().equals("0001-01-01")) {
                holder.tvsubtaskactualend.setText("Nil");
            } else {
                holder.tvsubtaskactualend.setText(AllTaskList.get(position).getKra_actual_end());
            }


            return view;
        }

    }
    /**
     * Holds one task row, with every value kept as the string read from the JSON. The parse step
     * builds it with the no-argument constructor and fills it through the setters, and getView and
     * filter read it through the getters. Because it extends AllTaskViewAdapter, each instance
     * also carries that adapter's fields, all left null.
     */
    private class AllTask extends AllTaskViewAdapter {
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
         * Takes the thirteen values in the same order as the JSON key constants declared at the
         * top of the activity.
         */
        public AllTask (String kraRecId, String kra_parentname, String kra_name, String kra_start_date,
                        String kra_end_date, String kra_assigned_date, String task_description,
                        String kra_assigned_qty, String kra_completed_qty, String kra_workcompleted,
                        String krasubtaskstatus, String kra_actual_start, String kra_actual_end) {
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
        public AllTask()
        {

        }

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
         * filter matches the name against the search text, and getView shows it as the row title.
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
         * filter also matches this description when the name does not match.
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
         * getView compares this value against exact strings to choose the status text and colour
         * shown in the row.
         */
        public String getKrasubtaskstatus() {
            return krasubtaskstatus;
        }

        public void setKrasubtaskstatus(String krasubtaskstatus) {
            this.krasubtaskstatus = krasubtaskstatus;
        }

        /**
         * getView replaces the value "0001-01-01" from here with "Nil".
         */
        public String getKra_actual_start() {
            return kra_actual_start;
        }

        public void setKra_actual_start(String kra_actual_start) {
            this.kra_actual_start = kra_actual_start;
        }

        /**
         * The same "0001-01-01" check applies to this value when a row is shown.
         */
        public String getKra_actual_end() {
            return kra_actual_end;
        }

        public void setKra_actual_end(String kra_actual_end) {
            this.kra_actual_end = kra_actual_end;
        }
    }
}
