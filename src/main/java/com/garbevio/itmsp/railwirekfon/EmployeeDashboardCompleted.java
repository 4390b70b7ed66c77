/*
 * Shows the logged-in user's completed subtasks, fetched from the server by the user's uid and
 * district, in a searchable list. onCreate checks connectivity, reads the user from the local
 * SQLite store and queues one Volley request. Its response is parsed into AllTask records, which
 * are wrapped in an AllTaskViewAdapter and bound to the ListView. The search box then feeds each
 * edit into the adapter's filter. The adapter keeps a private copy of every task and narrows the
 * activity's own list in place. The action-bar menu opens the notification or issue screens, or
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
 * Screen that lists the completed subtasks. Its state is filled in order: onCreate sets up the
 * views and the request, and the network response then builds the adapter and the search listener.
 */
public class EmployeeDashboardCompleted extends AppCompatActivity {

    /**
     * JSON keys read from each object in the server's array. Every key must be present for a task
     * to be kept (see JSON_PARSE_DATA_AFTER_WEBCALL1).
     */
    public static final String kra_name = "task_name";
    public static final String kraRecId = "id";
    public static final String kraParent_name = "parent_name";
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
    private static String TAG = EmployeeDashboardPending.class.getSimpleName();
    /**
     * Tasks parsed from the response. This same list object is handed to the adapter, so each
     * search clears and refills it.
     */
    List<AllTask> AllTask1;
    //AllTaskList Array Adapter Class
    AllTaskViewAdapter adapter;
    ListView list;
    /**
     * The request is kept in a field, and the queue that runs it is kept so onDestroy can stop it.
     */
    JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;
    /**
     * Search box. It is disabled when the server returns no tasks, and otherwise drives
     * AllTaskViewAdapter.filter.
     */
    public EditText editsearch;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    private SQLiteHandler db;
    private SessionManager session;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeedashboard1);


        // Asking for Back Button
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Checking network connectivity; without it, go back to the login screen


        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // first to avoid calling isConnected on null.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // finish() does not end this method, so the return is what keeps the rest of onCreate from
        // building the list and sending a request while offline.
        if (!isConnected) {

            Toast.makeText(this, R.string.err_internet_check, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(EmployeeDashboardCompleted.this, FirstLoginKFON.class);
            startActivity(intent);
            finish();
            return;
        }
        // Created before the request is queued, so the list exists by the time the response is
        // parsed into it.
        AllTask1 = new ArrayList<AllTask>();

        list = (ListView) findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());


        // uid and district come from the locally stored user. If a key is absent the value is
        // null, and string concatenation puts the text "null" into the request URL.
        HashMap<String, String> user = db.getUserDetails();
        String uid = user.get("uid");
        String district = user.get("district");

        // The request is queued before editsearch is looked up. This is still fine: Volley
        // delivers responses on the main thread, which cannot run the callback until onCreate has
        // returned, so editsearch is set first.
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

        // Closes this screen and returns to whatever activity lies below it in the back stack.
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

            // The three checks are separate ifs, not else-ifs. At most one matches a given item
            // id, and every path still falls through to the superclass call at the end.
            if (id == R.id.notification) {


                Intent in = new Intent(EmployeeDashboardCompleted.this, KFONAllnotification.class);
                startActivity(in);


            }

            if (id == R.id.issue_request) {


                Intent in = new Intent(EmployeeDashboardCompleted.this, EmployeeFieldIssueOnTaskList.class);
                startActivity(in);


            }


            if (id == R.id.action_settings) {

                // logoutUser calls finish(), but execution continues here, so the location service
                // is still stopped after the login screen has been started.
                logoutUser();
                stopService(new Intent(EmployeeDashboardCompleted.this, MyMAPService.class));
            }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the login flag and deletes the stored users, so the next start needs a fresh login.
     * It then opens the login screen and closes this one.
     */
    public void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(EmployeeDashboardCompleted.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }


    private void JSON_DATA_WEB_CALL(String uid, String district) {

        // URL is the configured base plus two path segments. For example, uid "42" and district
        // "D1" give base + "/42/D1".
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_SUBTASK_COMPLETED_LIST + "/" + uid + "/"+ district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // An empty array leaves nothing to search. The box is made unfocusable,
                        // non-editable and cursorless, and removing the key listener stops typing
                        // into it.
                        if(array.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);

                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }else {

                            // Parsing runs before the watcher is attached, so adapter is always
                            // built by the time afterTextChanged calls filter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);

                            editsearch.addTextChangedListener(new TextWatcher() {

                                public void afterTextChanged(Editable s) {
                                    // Reads the whole current text on each edit. Typing "ca" then
                                    // "cab" runs two full filters over the saved copy, not a
                                    // narrowing of the previous result.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }

                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network or parse errors show a network error. The list stays empty and the
                    // search box keeps its default state.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                });

        // A new queue is created for each call and stored in the field, which lets onDestroy stop
        // the queue that is actually running.
        requestQueue = Volley.newRequestQueue(EmployeeDashboardCompleted.this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Turns each element of the array into an AllTask through the no-argument constructor and
     * setters. It then binds a new adapter over AllTask1 to the ListView. Elements that fail to
     * parse are left out, and the rest keep the server's order.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            AllTask task = new AllTask();
            JSONObject json = null;
            // If a key is missing, getString throws and this task is skipped.
            try {
                // getJSONObject also throws if element i is not an object, which skips it in the
                // same way as a missing key.
                json = array.getJSONObject(i);
                task.setKraRecId(json.getString(kraRecId));
                task.setKra_parentname(json.getString(kraParent_name));
                task.setKra_name(json.getString(kra_name));
                task.setKra_start_date(json.getString(kra_start_date));
                task.setKra_end_date(json.getString(kra_end_date));
                task.setKra_assigned_date(json.getString(kra_assigned_date));
                task.setTask_description(json.getString(task_description));
                task.setKra_assigned_qty(json.getString(kra_assigned_qty));
                task.setKra_completed_qty(json.getString(kra_completed_qty));
                task.setKra_workcompleted(json.getString(kra_workcompleted));
                task.setKrasubtaskstatus(json.getString(kra_subtaskstatus));
                task.setKra_actual_start(json.getString(kra_actual_start));
                task.setKra_actual_end(json.getString(kra_actual_end));

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            // Reached only when every getString succeeded, so the list never holds a half-filled
            // task.
            AllTask1.add(task);
        }
        // Setting the data in arraylist to Array Adapter
        adapter = new AllTaskViewAdapter(EmployeeDashboardCompleted.this, AllTask1);
        // Set the adapter object to the Listview
        list.setAdapter(adapter);
    }

    /**
     * One subtask row: thirteen string fields taken directly from the JSON, with a getter and
     * setter for each. No field is converted or checked.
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
         * Sets all thirteen fields in the order given. The parser does not use this constructor;
         * it builds tasks with the empty constructor and setters instead.
         */
        public AllTask(String kraRecId, String kra_parentname, String kra_name, String kra_start_date, String kra_end_date, String kra_assigned_date, String task_description, String kra_assigned_qty, String kra_completed_qty, String kra_workcompleted, String krasubtaskstatus,String kra_actual_start,String kra_actual_end) {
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
            this.krasubtaskstatus= krasubtaskstatus;
            this.kra_actual_start=kra_actual_start;
            this.kra_actual_end=kra_actual_end;
        }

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
            this.kra_parentname=kra_parentname;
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

        public String getTask_description() {return task_description;}

        public void setTask_description(String task_description) {
            this.task_description = task_description;
        }

        public String getKra_assigned_qty() {
            return kra_assigned_qty;
        }

        public void setKra_assigned_qty(String kra_assigned_qty) {
            this.kra_assigned_qty = kra_assigned_qty;
        }

        public String getKra_completed_qty() {return kra_completed_qty;}

        public void setKra_completed_qty(String kra_completed_qty) {
            this.kra_completed_qty = kra_completed_qty;
        }

        public String getKra_workcompleted() {return kra_workcompleted;}

        public void setKra_workcompleted(String kra_workcompleted) {
            this.kra_workcompleted = kra_workcompleted;
        }

        public String getKrasubtaskstatus() {
            return krasubtaskstatus;
        }

        public void setKrasubtaskstatus(String krasubtaskstatus) {
            this.krasubtaskstatus = krasubtaskstatus;
        }

        public String getKra_actual_start() {return kra_actual_start;}

        public void setKra_actual_start(String kra_actual_start) {
            this.kra_actual_start = kra_actual_start;
        }

        public String getKra_actual_end() {return kra_actual_end;}

        public void setKra_actual_end(String kra_actual_end) {
            this.kra_actual_end = kra_actual_end;
        }

    }

    /**
     * List adapter with two lists. AllTaskList is what the ListView shows, and arraylist is the
     * full set that searches are drawn from.
     */
    private class AllTaskViewAdapter extends BaseAdapter {


        /**
         * Same object as the list passed in, so clearing it also clears the caller's list.
         */
        private List<AllTask> AllTaskList = null;
        /**
         * Copy made once at construction. Tasks added to the caller's list later are not in it and
         * can never come back after a search.
         */
        private ArrayList<AllTask> arraylist;
        Context mContext;
        LayoutInflater inflater;

        public AllTaskViewAdapter() {
        }

        public AllTaskViewAdapter(Context context,
                                  List<AllTask> AllTaskList1) {
            mContext = context;
            this.AllTaskList = AllTaskList1;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            // The copy is taken after the parse has finished, so it holds every task that parsed.
            this.arraylist.addAll(AllTaskList1);
        }

        /**
         * Caches the row's TextViews in the row's tag, so a recycled row needs no repeated
         * findViewById lookups.
         */
        public class ViewHolder {
            TextView tvParentName;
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

        }

        /**
         * Rebuilds the shown list from the full copy. Empty text restores every task; otherwise a
         * task is kept if its name, description or parent name contains the text, ignoring case
         * under the default locale. Example: "cab" keeps a task named "Cable laying", and keeps
         * one whose description mentions "cabinet".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Cleared first so the result is always drawn fresh from arraylist, never from an
            // earlier result.
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {

                // The else-if chain adds a matching task only once, even if several fields match.
                // Kept tasks stay in their original order.
                for (AllTask task : arraylist) {
                    if (task.getKra_name().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        AllTaskList.add(task);
                    }else if (task.getTask_description().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        AllTaskList.add(task);
                    }
                    else if(task.getKra_parentname().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        AllTaskList.add(task);
                    }



                }
            }

            // Tells the ListView the shown list changed, so it asks for the count and rows again.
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
            // The id is just the position, so after a filter the same id can refer to a different
            // task.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means no row is available for reuse. A new row is inflated and its
            // holder stored; otherwise the stored holder is read back from the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfon_task_list_details, null);
                holder.tvKRAName = (TextView) view
                        .findViewById(R.id.tvKRAName);
                holder.tvKRAAssignedDate = (TextView) view
                        .findViewById(R.id.tvKRAAssignedDate);
                holder.tvTaskDescription = (TextView) view
                        .findViewById(R.id.tvTaskDescription);
                holder.tvsubTaskplannedstart = (TextView) view
                        .findViewById(R.id.start_date_display);
                holder.tvSubtaskplannedend = (TextView) view
                        .findViewById(R.id.end_date_display);
                holder.tvsubtaskAssignedqty = (TextView) view
                        .findViewById(R.id.total_qty_display);
                holder.tvsubtaskCompletedqty = (TextView) view
                        .findViewById(R.id.completed_qty_display);
                holder.tvsubtsakstatus = (TextView) view
                        .findViewById(R.id.taskstatus);
                holder.tvsubtaskactualstart = (TextView) view.findViewById(R.id.actual_start_date_display);
                holder.tvsubtaskactualend = (TextView) view.findViewById(R.id.actual_end_date_display);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the results into TextViews
            holder.tvKRAName.setText(AllTaskList.get(position).getKra_name());
            // This text view shows the task's parent name, not a date.
            holder.tvKRAAssignedDate
                    .setText(AllTaskList.get(position).getKra_parentname());
            holder.tvTaskDescription
                    .setText(AllTaskList.get(position).getTask_description());
            holder.tvsubTaskplannedstart
                    .setText(AllTaskList.get(position).getKra_start_date());
            holder.tvSubtaskplannedend
                    .setText(AllTaskList.get(position).getKra_end_date());
            holder.tvsubtaskAssignedqty
                    .setText(AllTaskList.get(position).getKra_assigned_qty());
            holder.tvsubtaskCompletedqty
                    .setText(AllTaskList.get(position).getKra_completed_qty());
            // Only the exact, case-sensitive status "Completed" sets the text colour to green. Any
            // other status is shown in the row's plain text colour.
            if( AllTaskList.get(position).getKrasubtaskstatus().equals("Completed")) {
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
                holder.tvsubtsakstatus.setTextColor(Color.GREEN);
            } else {
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
                // Rows are reused, so a row that was green must be reset. Copying the
                // completed-quantity view's colour list restores the row's plain colour.
                holder.tvsubtsakstatus.setTextColor(holder.tvsubtaskCompletedqty.getTextColors());
            }

            // The actual start and end dates are compared with a fixed date string, and only an
            // exact match is shown as "Nil". Any other text, empty text included, is shown
            // unchanged.
            if(AllTaskList.get(position).getKra_actual_start().equals("0001-01-01")){
                holder.tvsubtaskactualstart.setText("Nil");
            }else {
                holder.tvsubtaskactualstart.setText(AllTaskList.get(position).getKra_actual_start());
            }
            if(AllTaskList.get(position).getKra_actual_end().equals("0001-01-01")){
                holder.tvsubtaskactualend.setText("Nil");
            }else {
                holder.tvsubtaskactualend.setText(AllTaskList.get(position).getKra_actual_end());
            }

            return view;
        }
    }

}
