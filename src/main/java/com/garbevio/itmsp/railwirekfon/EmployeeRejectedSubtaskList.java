/*
 * Shows the signed-in employee's rejected subtask movements, fetched from the server, as a
 * searchable list, and opens a chosen task's detail screen. onCreate checks connectivity, reads
 * the stored user id and starts one Volley request. The response callback parses each element into
 * an AllTask and binds them through AllTaskViewAdapter. It also wires the search box to the
 * adapter's filter, which narrows the shared list by task name. Tapping a row asks for
 * confirmation, then passes the row's values as Intent extras to the detail screen and closes this
 * one.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageView;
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

public class EmployeeRejectedSubtaskList extends AppCompatActivity  {
    private static String TAG = EmployeeRejectedSubtaskList.class.getSimpleName();
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * JSON keys read from each element of the response array; each must be present for an element
     * to be shown.
     */
    public static final String taskMovId = "id";
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "task_date";
    public static final String taskCompletedQty = "workcompleted";
    public static final String taskTotalCompleted = "completed_qty";
    public static final String taskStatus = "status";
    public static final String taskEsriFt = "esri_ft";
    JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;
    /**
     * Filled once by the parser and then handed to the adapter by reference, so the adapter's
     * filtering clears and refills this same list.
     */
    List<AllTask> AllTask1;
    ListView list;
    AllTaskViewAdapter adapter;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    public EditText editsearch;
    private long backPressedTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_movement_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // -1 is the ARGB value 0xFFFFFFFF, white.
        toolbar.setTitleTextColor(-1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getActiveNetworkInfo can return null when no network exists, so null counts as offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isconnected = activeNetwork != null && activeNetwork.isConnected();
        // Offline leaves the screen before the list, database, session or request queue are set
        // up; onDestroy's null check on requestQueue covers this path.
        if (!isconnected) {
            Toast.makeText(this,"Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(EmployeeRejectedSubtaskList.this,FragmentWelcomeSplash.class);
            startActivity(intent);
            finish();
            return;
        }
        AllTask1 = new ArrayList<>();
        list =  (ListView)findViewById(R.id.listview1);
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The uid stored at login becomes the last path segment of the request URL; the database
        // must already hold a user row for this lookup to work.
        HashMap<String, String> user = db.getUserDetails();
        String uid = user.get("uid");
        // The request is asynchronous, and Volley delivers its callbacks later on the main thread,
        // so editsearch is assigned below before onResponse can use it.
        JSON_DATA_WEB_CALL(uid);
        // Locate the search EditText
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
        // Back only closes this screen; it does not return to any particular activity.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each menu branch starts another screen; only the settings item logs out, and every
        // branch still falls through to the superclass result.
        if (id == R.id.notification) {
            Intent intent = new Intent(EmployeeRejectedSubtaskList.this,KFONAllnotification.class);
            startActivity(intent);
        }else if (id == R.id.issue_request) {
            Intent intent = new Intent(EmployeeRejectedSubtaskList.this,EmployeeFieldIssueOnTaskList.class);
            startActivity(intent);
        }else if (id == R.id.action_settings) {
            // The map service is stopped before the session and stored user are cleared.
            stopService(new Intent(EmployeeRejectedSubtaskList.this, MyMAPService.class));
            logoutUser();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Clearing the login flag and deleting the stored user means the next start has no uid to
     * query with, so the user is sent to the login screen and this screen is closed.
     */
    public void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        Intent intent = new Intent(EmployeeRejectedSubtaskList.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }

    private void JSON_DATA_WEB_CALL(String uid){
        // The request goes to the rejected-movement endpoint with the uid appended after a slash,
        // for example uid 42 gives the base URL followed by "/42".
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_SUBTASK_REJECTED_MOVEMENT_LIST+"/"+uid,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // With an empty array no adapter is created and no text watcher is added,
                        // so the search box is disabled entirely rather than left wired to a null
                        // adapter.
                        if(response.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else {
                            // Parsing creates the adapter first; the watcher added next calls
                            // adapter.filter, so it must come after this call.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(response);
                            // Capture Text in EditText
                            editsearch.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void afterTextChanged(Editable arg0) {
                                    // Every edit re-filters from the full copy held by the
                                    // adapter, so deleting characters widens the results again.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }

                                @Override
                                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                                              int arg3) {
                                }

                                @Override
                                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                                }
                            });
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays empty and the search box stays enabled but has no
                // watcher, so typing does nothing.
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
            }
        }) ;
        // A new queue is created per call and kept in the field so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Each array element becomes one AllTask. If a field is missing, getString throws, the error
     * is printed, and the element is skipped.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        // A field holding JSON null is read by getString as the text "null", which is why the
        // adapter compares esri_ft against "null".
        for(int i = 0; i<array.length(); i++) {
            AllTask task = new AllTask();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                task.setId(json.getString(taskMovId));
                task.setTask_id(json.getString(taskRecId));
                task.setTask_name(json.getString(taskName));
                task.setTask_start_date(json.getString(taskStartDate));
                task.setTask_completed_qty(json.getString(taskCompletedQty));
                task.setTask_total_completed(json.getString(taskTotalCompleted));
                task.setTask_status(json.getString(taskStatus));
                task.setEsriFt(json.getString(taskEsriFt));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            // Reached only when all eight keys were read, so a partly filled task is never added.
            AllTask1.add(task);
        }
        // The adapter is built from the parsed list, and its constructor copies that list as the
        // unfiltered master.
        adapter = new AllTaskViewAdapter(this, AllTask1);
        list.setAdapter(adapter);
    }
    private class AllTaskViewAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context mContext;
        /**
         * The list the ListView shows; it is the same object as the activity's AllTask1, and
         * filter clears and refills it in place.
         */
        private List<AllTask> AllTaskList  = null;
        public AllTaskViewAdapter(){super();}
        /**
         * Full copy of the rows as parsed, never changed after construction; filter always selects
         * from it.
         */
        private ArrayList<AllTask> arraylist;
        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            // addAll makes a separate list, so clearing AllTaskList during filtering leaves this
            // copy intact.
            this.arraylist.addAll(AllTaskList);
        }
        /**
         * Caches the row's child views in the row's tag so a recycled row needs no new
         * findViewById lookups.
         */
        public class ViewHolder {
            TextView tvName, tvStartDate,tvTotalQty,tvStatus;
            ImageView imEsri;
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
            // The id is just the position in the current, possibly filtered, list.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            final View v;
            // A null view means no recycled row is available, so a new one is inflated and its
            // holder attached; otherwise the holder stored on the recycled row is reused.
            if(view == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.kfontask_movement_list_details, null);
                holder.imEsri=(ImageView)v.findViewById(R.id.company);
                holder.tvName = (TextView)v.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView)v.findViewById(R.id.updated_date_display);
                holder.tvTotalQty = (TextView)v.findViewById(R.id.completed_qty_display);
                holder.tvStatus = (TextView)v.findViewById(R.id.taskstatus);
                v.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
                v = view;
            }

            // The net effect of these two calls is that the icon stays hidden, but keeps its
            // space, unless the esri_ft check below makes it visible.
            holder.imEsri.setVisibility(View.GONE);
            holder.imEsri.setVisibility(View.INVISIBLE);
            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvTotalQty.setText(AllTaskList.get(position).getTask_completed_qty());
            // Status codes map to labels: "2" is Rejected (red), "3" is On-Hold (magenta), "0" is
            // In-Progress (blue). Any other code shows no label.
            if(AllTaskList.get(position).getTask_status().equals("2")){
                holder.tvStatus.setText("Rejected");
                holder.tvStatus.setTextColor(Color.RED);
            }else if(AllTaskList.get(position).getTask_status().equals("3")){
                holder.tvStatus.setText("On-Hold");
                holder.tvStatus.setTextColor(Color.MAGENTA);
            }
            else if(AllTaskList.get(position).getTask_status().equals("0")){
                holder.tvStatus.setText("In-Progress");
                holder.tvStatus.setTextColor(Color.BLUE);
            } else {
                // Clearing the text keeps a recycled row from showing the previous row's label
                // when the code is not one of the three listed.
                holder.tvStatus.setText("");
            }

            // The icon shows only when esri_ft is neither the text "null" nor empty; for example
            // "12.5" shows it and "" leaves it hidden.
            if(!AllTaskList.get(position).getEsriFt().equals("null") && !AllTaskList.get(position).getEsriFt().isEmpty()){
                holder.imEsri.setVisibility(View.VISIBLE);
            }
            // A new listener is set on each bind, so a recycled row always carries the position it
            // was last bound to.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is opened until the user confirms; Cancel just closes the dialog.
                    new AlertDialog.Builder(EmployeeRejectedSubtaskList.this)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setTitle("Task Update.!")
                            .setMessage("Are you sure you want to edit this task.?")
                            .setPositiveButton("OK",null)
                            .setNegativeButton("Cancel",null)
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(EmployeeRejectedSubtaskList.this,KfonPendingTaskmovementDetailedView.class);
                                    // These extra keys are what KfonPendingTaskmovementDetailedView
                                    // reads. esri_task is always the fixed value "esri" from this
                                    // screen.
                                    intent.putExtra("task_mov_id", AllTaskList.get(position).getId());
                                    intent.putExtra("task_id", AllTaskList.get(position).getTask_id());
                                    intent.putExtra("taskname",  AllTaskList.get(position).getTask_name());
                                    intent.putExtra("workcompleted",  AllTaskList.get(position).getTask_completed_qty());
                                    intent.putExtra("totalcompleted",  AllTaskList.get(position).getTask_total_completed());
                                    intent.putExtra("esri_task",  "esri");
                                    startActivity(intent);
                                    // Closing this screen after starting the detail view means
                                    // back from there does not return to this list.
                                    finish();
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            }).show();
                }
            });

            return v;
        }
        // Filters the list by task name
        public void filter(String charText) {
            // Lowercasing with the default locale on both the query and each name makes the match
            // case-insensitive; for example "spl" matches "Splicing".
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            // An empty query restores every row from the master copy, in parsed order.
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    if (task.getTask_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Holds one parsed row as strings; the parser fills it through the no-argument constructor and
     * setters, and the adapter and click handler read it through the getters.
     */
    private class AllTask extends AllTaskViewAdapter {
        String id,task_id, task_name, task_start_date,task_completed_qty,task_total_completed,task_status,esriFt;
        public AllTask(String id,String task_id, String task_name, String task_start_date,String task_completed_qty,String task_status,String task_total_completed,String esriFt) {
            this.id = id;
            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_completed_qty = task_completed_qty;
            this.task_total_completed = task_total_completed;
            this.task_status = task_status;
            this.esriFt = esriFt;
        }
        public AllTask() {
            super();
        }
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getTask_start_date() {
            return task_start_date;
        }

        public void setTask_start_date(String task_start_date) {
            this.task_start_date = task_start_date;
        }
        public String getTask_completed_qty() {
            return task_completed_qty;
        }

        public void setTask_completed_qty(String task_completed_qty) {
            this.task_completed_qty = task_completed_qty;
        }
        public String getTask_total_completed() {
            return task_total_completed;
        }

        public void setTask_total_completed(String task_total_completed) {
            this.task_total_completed = task_total_completed;
        }
        public String getTask_status() {
            return task_status;
        }

        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }
        public String getEsriFt() {
            return esriFt;
        }

        public void setEsriFt(String esriFt) {
            this.esriFt = esriFt;
        }
    }
}
