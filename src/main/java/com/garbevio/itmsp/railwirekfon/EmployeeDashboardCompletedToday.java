/*
 * Activity that fetches one user's subtask list from the server and shows it in a searchable list.
 * onCreate checks connectivity, reads uid and district from the locally stored user row, and sends
 * one Volley JSON array request. The response listener parses each object into an AllTask and
 * gives the list to AllTaskViewAdapter. The adapter keeps a full copy taken when it is built, plus
 * a live list that is the same object as AllTask1; filter rebuilds the live list from that copy.
 * The search listener is attached only after a non-empty response, because it calls the adapter,
 * which only exists once parsing has run.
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

public class EmployeeDashboardCompletedToday extends AppCompatActivity {
    private static String TAG = EmployeeDashboardCompletedToday.class.getSimpleName();

    ListView list;
    JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;
    /**
     * The adapter keeps this same list object as its live list and clears and refills it while
     * filtering, so after a search it holds only the matching rows.
     */
    List<AllTask> AllTask1; // A list to hold  data.

    //  Session Manager Class
    private SessionManager session;
    AllTaskViewAdapter adapter;
    //  Sqlite database handler
    private SQLiteHandler db;
    public EditText editsearch;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    private long backPressedTime = 0L;


    /**
     * Keys read from each JSON object in the response; a change here must match the field names
     * the server sends, or every entry fails to parse and is skipped.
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

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeedashboard1);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //display back button on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Check if Internet present
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // The check covers only the moment the screen opens. When there is no connection, the
        // login screen is started and this one finishes without sending the request.
        if ((activeNetwork != null) && (activeNetwork.isConnected())) {
            // Internet Connection is Present
        } else {
            // Internet connection is not present
            Toast toast = Toast.makeText(this, R.string.err_internet_check, Toast.LENGTH_LONG);
            toast.show();
            Intent i = new Intent(EmployeeDashboardCompletedToday.this, FirstLoginKFON.class);
            startActivity(i);
            finish();
            return;
        }
        //building your view with its components
        AllTask1 = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());
        // Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();
        // Both values become path segments of the request URL, so the request depends on the
        // stored user row.
        String uid = user.get("uid");
        String district = user.get("district");
        // The request is sent before editsearch is looked up on the next line. Volley delivers its
        // callbacks on the main thread after onCreate returns, so editsearch is set by the time
        // the listeners use it.
        JSON_DATA_WEB_CALL(uid,district);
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
        // Back closes only this screen, returning to whatever activity started it.
        finish();
    }

    //add items into the action bar
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.logout_all, menu);
        return true;
    }

    //Handel events on menu click
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // take appropriate action for each action item clicked
        switch (item.getItemId()) {
          // Each of the three handled items either opens another screen or logs out; unknown ids
          // fall through to the superclass.
          case R.id.notification:
                final Intent notification = new Intent(this, KFONAllnotification.class);
                startActivity(notification);
                break;
            // The map service is stopped before logoutUser clears the session flag and user rows
            // and moves to the login screen.
            case R.id.action_settings:
                final Intent stopMAPintent = new Intent(getApplicationContext(), MyMAPService.class);
                stopService(stopMAPintent);
                logoutUser();
                break;
            case R.id.issue_request:
                final Intent issue = new Intent(this, EmployeeFieldIssueOnTaskList.class);
                startActivity(issue);
        }
        // The superclass result is returned for every item, including the three handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences. Clears the user data from sqlite users table
     */
    public void logoutUser() {
        // Order: the login flag is cleared, the stored user rows are deleted, then the login
        // screen starts and this one finishes.
        session.setLogin(false);

        db.deleteUsers();
        // Launching the login activity
        Intent intent = new Intent(EmployeeDashboardCompletedToday.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }


    /**
     * Builds the URL as the configured base, "/", uid, "/", district, so uid "42" and district
     * "D1" give base + "/42/D1", then queues one GET for a JSON array.
     */
    private void JSON_DATA_WEB_CALL(String uid,String district){
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_SUBTASK_COMPLETED_TODAY_LIST + "/" + uid +"/"+ district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // An empty array leaves the list without an adapter and turns the search
                        // box into plain, non-editable text on a transparent background.
                        if(array.length() == 0)
                        {
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else
                        {
                            // Parsing runs first because it creates the adapter that the text
                            // watcher's filter call needs.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Reads the box's current text rather than the Editable
                                    // argument, then lowercases it; filter lowercases it again,
                                    // which does not change the result.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Request failures show a network error. The list stays empty and the search
                    // box keeps no listener.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

                    }
                });

        // A new queue is created for each call and kept in the field so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(EmployeeDashboardCompletedToday.this);
        requestQueue.add(jsonArrayRequest);
    }

    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        // Each array entry yields at most one AllTask; an entry is added only after all thirteen
        // keys have been read.
        for(int i = 0; i<array.length(); i++) {
            AllTask allTask = new AllTask();
            JSONObject json = null;
            try {
                // If any key is missing, the exception skips this task.
                json = array.getJSONObject(i);
                // getString throws JSONException when a key is absent, which sends control to the
                // catch below and skips the entry.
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
                // Skipping keeps partial tasks out of the list. With three objects where the
                // second lacks "status", AllTask1 ends up with two tasks.
                continue;

            }
            AllTask1.add(allTask);

        }
        //Setting adapter to show the items in the list
        adapter = new AllTaskViewAdapter(EmployeeDashboardCompletedToday.this, AllTask1);
        list.setAdapter(adapter);
    }

    /**
     * Holds one parsed task as strings, exactly as they came from the JSON response.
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
        public AllTask(String kraRecId,String kra_parentname, String kra_name,
                       String kra_start_date, String kra_end_date, String kra_assigned_date,
                       String task_description, String kra_assigned_qty,
                       String kra_completed_qty, String kra_workcompleted,
                       String krasubtaskstatus, String kra_actual_start, String kra_actual_end) {
            super();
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
         * Used by the parser, which fills each field through the setters.
         */
        public AllTask() {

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

        public String getKrasubtaskstatus() {
            return krasubtaskstatus;
        }

        public void setKrasubtaskstatus(String krasubtaskstatus) {
            this.krasubtaskstatus = krasubtaskstatus;
        }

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


    /**
     * Feeds the ListView from a live list and filters it in place against a snapshot taken at
     * construction.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        // Declare Variables
        Context mContext;
        LayoutInflater inflater;
        /**
         * The list shown on screen; it is the caller's list object, so filter's clear and add
         * calls also change the activity's AllTask1.
         */
        private List<AllTask> AllTaskList = null;
        /**
         * Full set of tasks, the source that filter draws from.
         */
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter() {

        }

        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            // The copy has to be taken here, before any filter call clears the live list; without
            // it the first search would lose every row that did not match.
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Caches one row's TextViews in the row view's tag so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            TextView tvKRAName;
            TextView tvKRAAssignedDate;
            TextView tvParentName;
            TextView tvTaskDescription;
            TextView tvsubTaskplannedstart;
            TextView tvSubtaskplannedend;
            TextView tvsubtaskAssignedqty;
            TextView tvsubtaskCompletedqty;
            TextView tvsubtsakstatus;
            TextView tvsubtaskactualstart;
            TextView tvsubtaskactualend;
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
            // The position doubles as the id, so ids change when filtering reorders or removes
            // rows.
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A row view is inflated only when the ListView offers none to recycle; otherwise the
            // cached holder is read back from its tag.
            if (view == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the row layout's root layout parameters are not
                // applied from the list.
                view = inflater.inflate(R.layout.kfon_task_list_details, null);
                // Locate the TextViews in the list item layout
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
                holder = (AllTaskViewAdapter.ViewHolder) view.getTag();
            }
            // Every field is reset on each call, since a recycled row still shows the previous
            // task's text.
            holder.tvKRAName.setText(AllTaskList.get(position).getKra_name());
            holder.tvKRAAssignedDate.setText(AllTaskList.get(position).getKra_parentname());
            holder.tvTaskDescription.setText(AllTaskList.get(position).getTask_description());
            holder.tvsubTaskplannedstart.setText(AllTaskList.get(position).getKra_start_date());
            holder.tvSubtaskplannedend.setText(AllTaskList.get(position).getKra_end_date());
            holder.tvsubtaskAssignedqty.setText(AllTaskList.get(position).getKra_assigned_qty());
            holder.tvsubtaskCompletedqty.setText(AllTaskList.get(position).getKra_completed_qty());
            // Only an exact, case-sensitive "Completed" turns the status text green. Any other
            // value is shown as received, in the row's plain text colour.
            if(AllTaskList.get(position).getKrasubtaskstatus().equals("Completed"))
            {
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
                holder.tvsubtsakstatus.setTextColor(Color.GREEN);
            }
            else
            {
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
                // Copies the completed-quantity view's colours so a recycled row that was green
                // for a "Completed" task goes back to the plain colour.
                holder.tvsubtsakstatus.setTextColor(holder.tvsubtaskCompletedqty.getTextColors());
            }
            // Only the exact string "0001-01-01" is shown as "Nil"; any other value, including an
            // empty string, is shown unchanged.
            if(AllTaskList.get(position).getKra_actual_start().equals("0001-01-01"))
            {
                holder.tvsubtaskactualstart.setText("Nil");
            }
            else
            {
                holder.tvsubtaskactualstart.setText(AllTaskList.get(position).getKra_actual_start());
            }
            // Same rule as the actual start: the exact string "0001-01-01" becomes "Nil".
            if(AllTaskList.get(position).getKra_actual_end().equals("0001-01-01"))
            {
                holder.tvsubtaskactualend.setText("Nil");
            }
            else
            {
                holder.tvsubtaskactualend.setText(AllTaskList.get(position).getKra_actual_end());
            }

            return view;
        }

        // Filters the list by task name, description or parent name
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            // An empty query restores every task in its original order.
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                // The else-if chain adds a task at most once even when several fields match. Tasks
                // named "Cable laying" and "Pole survey" with a query of "POLE" (lowercased to
                // "pole") keep only the second, unless the first's description or parent name
                // contains "pole".
                for (AllTask task : arraylist) {
                    if (task.getKra_name().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        AllTaskList.add(task);
                    } else if (task.getTask_description().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        AllTaskList.add(task);
                    }
                    else if (task.getKra_parentname().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        AllTaskList.add(task);
                    }

                }
            }
            // Tells the ListView the live list changed so it redraws with the filtered rows.
            notifyDataSetChanged();
        }
    }
}
