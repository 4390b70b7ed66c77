/*
 * Shows the signed-in employee's tasks, fetched from the server, as a searchable list, and opens
 * ticket creation either for a tapped task or with empty task fields. onCreate checks for a
 * connected network, wires the two buttons, reads the employee uid from the local SQLite handler
 * and sends one Volley GET request. A non-empty response is parsed into AllTask rows, handed to
 * AllTaskViewAdapter and linked to the search box through a text watcher; an empty one disables
 * the search box. The adapter and the activity share one row list, which filter clears and refills
 * from a copy taken when the adapter is built.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class EmployeeFieldIssueOnTaskList extends AppCompatActivity {

    /**
     * Log tag used when printing the employee id read in onCreate.
     */
    private static String TAG = EmployeeFieldIssueOnTaskList.class.getSimpleName();
    public EditText editsearch;
    public Button btnCreateTicket;
    public Button btnTicketHistory;

    /**
     * Rows parsed from the server response; the adapter is given this same list object, so its
     * filter clears and refills it in place.
     */
    List<AllTask> AllTask1;

    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest ;
    AllTaskViewAdapter adapter;
    ArrayList<AllTask> arraylist = new ArrayList<>();
    ListView list;

    /**
     * JSON keys read from each task object in the response; a row missing any one of them is
     * dropped by the parser.
     */
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    private SQLiteHandler db;
    private SessionManager session;

    private long backPressedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.tickettasklist);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()){
            // With no active network the splash screen is opened and this activity finishes
            // before the web call.
            Toast.makeText(this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(EmployeeFieldIssueOnTaskList.this, FragmentWelcomeSplash.class));
            finish();
            return;
        }

        btnCreateTicket = (Button) findViewById(R.id.btnCreateTicket);
        // Starting a ticket from here sends an empty task id, name and quantity, the same three
        // extras that a row tap fills in with that task's values.
        btnCreateTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmployeeFieldIssueOnTaskList.this, EmployeeFieldIssueCreation.class);
                intent.putExtra("task_id", "");
                intent.putExtra("taskname", "");
                intent.putExtra("estimated_qty", "");
                startActivity(intent);
            }
        });

        btnTicketHistory = (Button) findViewById(R.id.btnTicketHistory);
        btnTicketHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmployeeFieldIssueOnTaskList.this, EmployeeFieldIssueTicketList.class);
                startActivity(intent);
            }
        });



        // Must exist before the web call, because the parser appends to it.
        AllTask1 = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The employee id comes from the locally stored user details under "uid" and becomes the
        // last path segment of the task URL.
        HashMap<String, String> user = db.getUserDetails();
        String Emp_ID = user.get("uid");
        Log.d(TAG, "Emp_id" + Emp_ID);

        // The request is asynchronous, and Volley runs its listeners on the main thread only after
        // onCreate returns, so editsearch, assigned on the next line, is already set when the
        // response handler touches it.
        JSON_DATA_WEB_CALL(Emp_ID);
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
        finish();
    }



    /**
     * Builds a GET request for this employee's tasks and queues it on a new Volley queue kept in
     * requestQueue so onDestroy can stop it; no adapter is set until a non-empty response arrives.
     */
    private void JSON_DATA_WEB_CALL(String emp_id){
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_GET_ALL_SUB_TASK+"/"+emp_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // An empty array leaves the list with no adapter and makes the search box
                        // non-editable and transparent, since there is nothing to filter.
                        if(array.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else {
                            // The watcher is added only after parsing has created the adapter,
                            // because afterTextChanged calls adapter.filter.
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
                                    // Runs after every edit; for example, typing "Pol" sends
                                    // "pol", and the list keeps only tasks whose names contain it.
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
                        // On failure only a toast is shown; the list stays empty and the request
                        // is not retried here.
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

                    }
                });

        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){

        // A row whose JSON lacks any of the five keys is skipped.
        for(int i = 0; i< array .length(); i++) {

            // Only the five fields read below are filled; the other two text fields stay null.
            AllTask task = new AllTask();
            JSONObject json;
            try {
                json = array .getJSONObject(i);
                task.setTask_id(json.getString(taskRecId));
                task.setTask_name(json.getString(taskName));
                task.setTask_start_date(json.getString(taskStartDate));
                task.setTask_end_date(json.getString(taskEndDate));
                task.setTask_total_qty(json.getString(taskTotalQty));

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            // Reached only when all five getString calls have succeeded.
            AllTask1 .add(task);

        }

        // The adapter copies the rows parsed so far as its unfiltered set, so every row must be
        // added before this line.
        adapter = new AllTaskViewAdapter(EmployeeFieldIssueOnTaskList.this, AllTask1);
        list.setAdapter(adapter);

    }


    /**
     * Holds one task row; the parser uses the no-argument constructor and the setters, and the
     * adapter reads the id, name, dates and quantity through the getters.
     */
    private class AllTask extends AllTaskViewAdapter{

        // Tasks Variables
        String task_id;
        String task_name;
        String task_start_date;
        String task_end_date;
        String task_total_qty;
        String task_approved_mateial;
        String task_mrq_status;

        public AllTask(String task_id, String task_name,String task_start_date, String task_end_date,String task_total_qty, String task_approved_mateial, String task_mrq_status){
            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_total_qty = task_total_qty;
            this.task_approved_mateial = task_approved_mateial;
            this.task_mrq_status = task_mrq_status;
        }

        public AllTask(){
            super();
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {this.task_id = task_id;}

        public String getTask_name() {
            return task_name;
        }

        public void setTask_name(String task_name) {this.task_name = task_name;}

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

    }

    //Adapter
    private class AllTaskViewAdapter extends BaseAdapter{

        Context mContext;
        LayoutInflater inflater;
        /**
         * The list currently shown; it is the caller's list, not a copy, so filter also changes
         * the activity's AllTask1.
         */
        private List<AllTask> AllTaskList = null;
        /**
         * Full unfiltered set copied at construction; filter always rebuilds the shown list from
         * it.
         */
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter(){

        }

        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList){
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Caches the four row TextViews in the row's tag so that a recycled row skips the
         * findViewById lookups.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvStartDate;
            TextView tvEndDate;
            TextView tvTotalQty;
        }


        @Override
        public int getCount() {
            // Counts the filtered rows, so the ListView shrinks and grows as filter runs.
            return AllTaskList.size();
        }

        @Override
        public Object getItem(int position) {
            return AllTaskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //filter Listview on basis of task name
        public void filter(String charText) {
            // Matching is a case-insensitive substring test on the task name: with names "Pole
            // Fix" and "Cable Pull", "pul" keeps only "Cable Pull", while "" restores both in
            // their original order.
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            }
            else
            {
                for (AllTask task : arraylist) {
                    if (task.getTask_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView to read the count and rows again after the in-place change.
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means there is no row to recycle, so one is inflated and its holder is
            // stored in the tag; otherwise the stored holder is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfonmaterial_reqtask_list, null);
                // Locate the TextViews in the row layout
                holder.tvName = (TextView) view.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) view.findViewById(R.id.start_date_display);
                holder.tvEndDate = (TextView) view.findViewById(R.id.end_date_display);
                holder.tvTotalQty = (TextView) view.findViewById(R.id.total_qty_display);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            // Set the results into TextViews


            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvTotalQty.setText(AllTaskList.get(position).getTask_total_qty());


            // The listener is set again on every bind, because a recycled row view would otherwise
            // keep the listener for the position it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EmployeeFieldIssueOnTaskList.this, EmployeeFieldIssueCreation.class);
                    // The item is read at tap time from the filtered list, so position refers to
                    // the row as it is currently shown.
                    intent.putExtra("task_id", AllTaskList.get(position).getTask_id());
                    intent.putExtra("taskname", AllTaskList.get(position).getTask_name());
                    intent.putExtra("estimated_qty", AllTaskList.get(position).getTask_total_qty());
                    startActivity(intent);

                }
            });
            return view;
        }

    }


}
