/*
 * Shows the signed-in employee's ticket history from the server as a list, one row per ticket with
 * its id, comment, last update date, a status colored by its value, and an optional task name and
 * remarks. onCreate checks for a connected network, reads the employee uid from the local SQLite
 * handler and sends one Volley GET request. The response is parsed into AllTask rows and handed to
 * AllTaskViewAdapter, which shares the activity's row list. The adapter's filter rebuilds the
 * shown rows from a copy made when the adapter is created.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class EmployeeFieldIssueTicketList extends AppCompatActivity {

    private static String TAG = EmployeeFieldIssueTicketList.class.getSimpleName();


    /**
     * Rows parsed from the history response; the adapter shares this list object rather than a
     * copy.
     */
    List<AllTask> AllTask1;

    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest ;
    AllTaskViewAdapter adapter;
    ArrayList<AllTask> arraylist = new ArrayList<>();
    ListView list;

    /**
     * JSON keys read from each ticket object; an empty value for "taskname" or "remarks" hides
     * that part of the row.
     */
    public static final String ticketId = "id";
    public static final String ticketTaskName = "taskname";
    public static final String ticketComment = "comments";
    public static final String ticketUpdatedate = "lastupdate";
    public static final String ticketStatus = "status";
    public static final String ticketRemarks = "remarks";
    private SQLiteHandler db;
    private SessionManager session;

    private long backPressedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.ticketlist);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // With no active network the splash screen is opened and this activity finishes without
        // sending the history request.
        if (netInfo == null || !netInfo.isConnected()){
            Toast.makeText(this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(EmployeeFieldIssueTicketList.this, FragmentWelcomeSplash.class));
            finish();
            return;
        }

        // Created before the web call, because the parser appends to it.
        AllTask1 = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        // The stored user's "uid" becomes the last path segment of the history URL.
        String Emp_ID = user.get("uid");

        JSON_DATA_WEB_CALL(Emp_ID);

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



    private void JSON_DATA_WEB_CALL(String emp_id){
        // GET request for this employee's ticket history; a new Volley queue is created and kept
        // in requestQueue so onDestroy can stop it.
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_GET_ALL_TICKETS_HISTORY+"/"+emp_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                            // Every response is parsed, including an empty array, which sets an
                            // adapter with zero rows.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only a toast is shown; no adapter is set, so the list stays
                        // empty.
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

                    }
                });

        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Each object becomes one row, and the adapter is created once, after the loop.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){

        // A row missing any of the six keys is skipped.
        for(int i = 0; i< array .length(); i++) {

            // Each row starts empty; if any getString throws, the partly filled task is dropped by
            // the continue.
            AllTask task = new AllTask();
            JSONObject json;
            try {
                json = array .getJSONObject(i);
                task.setTicket_id(json.getString(ticketId));
                task.setTask_name(json.getString(ticketTaskName));
                task.setTicket_comment(json.getString(ticketComment));
                task.setTicket_status(json.getString(ticketStatus));
                task.setTicket_update_date(json.getString(ticketUpdatedate));
                task.setTicket_remarks(json.getString(ticketRemarks));

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            AllTask1 .add(task);

        }

        // The adapter copies the parsed rows as its unfiltered set, so every row must be added
        // before this line.
        adapter = new AllTaskViewAdapter(EmployeeFieldIssueTicketList.this, AllTask1);
        list.setAdapter(adapter);

    }


    /**
     * One ticket row, filled by the parser's six setters and read through the adapter's getters.
     */
    private class AllTask extends AllTaskViewAdapter{

        // Tasks Variables
        String ticket_id;
        String task_name;
        String ticket_comment;
        String ticket_update_date;
        String ticket_status;
        String ticket_remarks;


        public AllTask(String ticket_id, String task_name,String ticket_comment, String ticket_update_date,String ticket_status, String ticket_remarks){
            this.ticket_id = ticket_id;
            this.task_name = task_name;
            this.ticket_comment = ticket_comment;
            this.ticket_update_date = ticket_update_date;
            this.ticket_status = ticket_status;
            this.ticket_remarks = ticket_remarks;
        }

        public AllTask(){
            super();
        }

        public String getTicket_id() {
            return ticket_id;
        }

        public void setTicket_id(String ticket_id) {this.ticket_id = ticket_id;}

        public String getTask_name() {
            return task_name;
        }

        public void setTask_name(String task_name) {this.task_name = task_name;}

        public String getTicket_comment() {
            return ticket_comment;
        }

        public void setTicket_comment(String ticket_comment) { this.ticket_comment = ticket_comment; }

        public String getTicket_update_date() { return ticket_update_date; }

        public void setTicket_update_date(String ticket_update_date) { this.ticket_update_date = ticket_update_date; }

        public String getTicket_status() { return ticket_status; }

        public void setTicket_status(String ticket_status) {
            this.ticket_status = ticket_status;
        }

        public String getTicket_remarks() { return ticket_remarks; }

        public void setTicket_remarks(String ticket_remarks) {
            this.ticket_remarks = ticket_remarks;
        }

    }

    //Adapter
    private class AllTaskViewAdapter extends BaseAdapter{

        Context mContext;
        LayoutInflater inflater;
        /**
         * Rows currently shown; this is the same list as the activity's AllTask1.
         */
        private List<AllTask> AllTaskList = null;
        /**
         * Copy of all rows taken at construction, used by filter to restore or re-filter.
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
         * Caches the row's ten TextViews in the view tag so that a recycled row skips the lookups.
         */
        public class ViewHolder {
            TextView tvticket_id;
            TextView tvtask_nameview;
            TextView tvtask_nameview1;
            TextView tvtask_name;
            TextView tvticket_comment;
            TextView tvticket_update_date;
            TextView tvticket_status;
            TextView tvticker_remarksview;
            TextView tvticker_remarksview1;
            TextView tvticker_remarks;

        }


        @Override
        public int getCount() {
            // Counts the shown rows, which filter can reduce.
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
            // Case-insensitive substring match on the task name: "" restores every ticket, while
            // "fib" keeps a ticket named "Fiber Cut" and drops one whose task name is empty.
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
            // Makes the ListView rebuild its rows after the list has changed in place.
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A row is inflated only when no recycled view is passed in; otherwise the holder
            // stored in the tag is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.ticket_history_list_details, null);
                // Locate the TextViews in the row layout

                holder.tvticket_id = (TextView) view.findViewById(R.id.sub_myticket_id_display);
                holder.tvtask_nameview = (TextView) view.findViewById(R.id.tvTestname);
                holder.tvtask_nameview1 = (TextView) view.findViewById(R.id.tvTasknameview);
                holder.tvtask_name = (TextView) view.findViewById(R.id.sub_myticket_taskname_display);
                holder.tvticket_comment = (TextView) view.findViewById(R.id.sub_myticket_comments_display);
                holder.tvticket_update_date = (TextView) view.findViewById(R.id.sub_mysup_actiondate_display);
                holder.tvticket_status = (TextView) view.findViewById(R.id.sub_myticket_status_display);
                holder.tvticker_remarksview = (TextView) view.findViewById(R.id.tvRemarks);
                holder.tvticker_remarksview1 = (TextView) view.findViewById(R.id.tvRemarksview);
                holder.tvticker_remarks = (TextView) view.findViewById(R.id.sub_mysup_remarks_display);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            // Set the results into TextViews

            holder.tvticket_id.setText(AllTaskList.get(position).getTicket_id());
            // Tickets with an empty task name hide the three task-name views; both branches set
            // visibility explicitly, because a recycled row may have been hidden or shown for the
            // previous ticket.
            if(AllTaskList.get(position).getTask_name().isEmpty()){
                holder.tvtask_nameview.setVisibility(View.GONE);
                holder.tvtask_nameview1.setVisibility(View.GONE);
                holder.tvtask_name.setVisibility(View.GONE);

            }
            else{
                holder.tvtask_nameview.setVisibility(View.VISIBLE);
                holder.tvtask_nameview1.setVisibility(View.VISIBLE);
                holder.tvtask_name.setVisibility(View.VISIBLE);
                holder.tvtask_name.setText(AllTaskList.get(position).getTask_name());

            }
            // Comment, update date and status are always shown as received, including empty
            // strings.
            holder.tvticket_comment.setText(AllTaskList.get(position).getTicket_comment());
            holder.tvticket_update_date.setText(AllTaskList.get(position).getTicket_update_date());
            holder.tvticket_status.setText(AllTaskList.get(position).getTicket_status());

            // The status color comes from an exact, case-sensitive match: "In-Progress" is blue,
            // "Verified" yellow and "Closed" green, and anything else, such as "closed" or "Open",
            // is red. The color is set on every bind so that a recycled row never keeps the
            // previous ticket's color.
            if(AllTaskList.get(position).getTicket_status().equals("In-Progress")){
                holder.tvticket_status.setTextColor(Color.BLUE);
            }
            else if(AllTaskList.get(position).getTicket_status().equals("Verified")){
                holder.tvticket_status.setTextColor(Color.YELLOW);
            }
            else if(AllTaskList.get(position).getTicket_status().equals("Closed")){
                holder.tvticket_status.setTextColor(Color.GREEN);
            }
            else
            {
                holder.tvticket_status.setTextColor(Color.RED);
            }

            // Remarks follow the same rule as the task name: an empty string hides all three
            // remarks views, and a non-empty one shows them and sets the text.
            if(AllTaskList.get(position).getTicket_remarks().isEmpty()){
                holder.tvticker_remarksview.setVisibility(View.GONE);
                holder.tvticker_remarksview1.setVisibility(View.GONE);

                holder.tvticker_remarks.setVisibility(View.GONE);
            }
            else {
                holder.tvticker_remarksview.setVisibility(View.VISIBLE);
                holder.tvticker_remarksview1.setVisibility(View.VISIBLE);
                holder.tvticker_remarks.setVisibility(View.VISIBLE);
                holder.tvticker_remarks.setText(AllTaskList.get(position).getTicket_remarks());

            }
            // Returns the bound row, recycled or newly inflated, for the ListView to display.
            return view;
        }

    }


}
