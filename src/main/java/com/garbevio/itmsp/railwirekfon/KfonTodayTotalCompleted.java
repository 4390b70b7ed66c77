/*
 * Shows the signed-in user's tasks from the today-completed endpoint as a list the user can
 * search. onCreate checks for a connection, reads the stored uid from SQLiteHandler and starts one
 * Volley GET for a JSON array at the endpoint plus "/" plus that uid. When the array is empty, the
 * response callback locks the search box. Otherwise it parses each element into an AllTask, gives
 * the list to AllTaskViewAdapter and attaches a text watcher that filters by name. The activity's
 * AllTask1 and the adapter's displayed list are one object, so a search rewrites it in place; the
 * adapter keeps its own full copy to filter from.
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

public class KfonTodayTotalCompleted extends AppCompatActivity{

    JsonArrayRequest jsonArrayRequest ;
    RequestQueue requestQueue ;
    /**
     * Tasks parsed from the response. The adapter receives this same list object, and its filter
     * clears and refills it, so after a search it holds only the matches.
     */
    List<AllTask> AllTask1;
    ListView list;
    AllTaskViewAdapter adapter;

    private SQLiteHandler db;
    private SessionManager session;
    ArrayList<AllTask> arraylist = new ArrayList < AllTask > ();
    public EditText editsearch;
    private long backPressedTime = 0L;

    private static String TAG = KfonTodayTotalCompleted.class.getSimpleName();

    /**
     * JSON keys read from every array element. An element that lacks any one of these seven keys
     * is dropped by the parser, so it never appears half-filled.
     */
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    public static final String taskCompletedQty = "actual_qty";
    public static final String taskStatus = "status";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.materialreqlist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar, or there is no toolbar-backed
        // bar to return and the next line fails.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the screen shows a toast, opens
        // FragmentWelcomeSplash and finishes. The return skips every later step, so list, db and
        // requestQueue stay unset.
        if(activeNetwork == null || !activeNetwork.isConnected())
        {
            Toast.makeText(this,"Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent i = new Intent(KfonTodayTotalCompleted.this, FragmentWelcomeSplash.class);
            startActivity(i);
            finish();
            return;
        }

        AllTask1 = new ArrayList < AllTask > ();

        list =  (ListView) findViewById(R.id.listview1);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        HashMap < String, String > user = db.getUserDetails();

        // The stored uid becomes the last path segment of the request URL. If the map has no "uid"
        // entry, Java string concatenation puts the text "null" into the URL.
        String uid =user.get("uid");

        // The request is asynchronous, and Volley delivers its callbacks on the main thread after
        // onCreate returns. So editsearch, found just below, is already set when the response
        // handlers use it.
        JSON_DATA_WEB_CALL(uid);

        editsearch = (EditText) findViewById(R.id.search);
    }

    /**
     * requestQueue is still null when onCreate returned early for lack of a connection, hence the
     * null check before stopping it.
     */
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
     * Sends one GET for a JSON array to the configured endpoint, a slash and the given id. The new
     * queue is kept in requestQueue so onDestroy can stop it.
     */
    private void JSON_DATA_WEB_CALL(String id){

        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_KFON_TODAY_COMPLETED_TASK_LIST+"/"+id,
                new Response.Listener <JSONArray> () {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array leaves the list with no adapter and locks the search box:
                        // not focusable, disabled, no cursor, no key listener and a transparent
                        // background, so nothing can be typed.
                        if (response.length() == 0) {

                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            // Parsing runs first, so adapter already exists when the watcher below
                            // calls adapter.filter on the first keystroke.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(response);

                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // When user changed the Text
                                    String text = editsearch.getText().toString()
                                            .toLowerCase(Locale.getDefault());
                                    // Example: with tasks named "Splice A" and "Trench B", typing
                                    // "sp" leaves only "Splice A". Clearing the box restores both
                                    // from the adapter's full copy.
                                    adapter.filter(text);
                                }

                                @Override
                                public void beforeTextChanged(CharSequence arg0, int arg1,
                                                              int arg2, int arg3) {

                                }

                                @Override
                                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                                          int arg3) {

                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a body that is not a JSON array, only shows this
                // toast. The list stays empty, and the search box stays enabled but has no
                // watcher.
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

            }
        });

        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Converts each array element into a task, in array order. If a key is missing, JSONException
     * skips that task.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        for(int i = 0; i<array.length(); i++) {
            AllTask AllTask = new AllTask();
            JSONObject json = null;
            try {
                // An element that is not a JSON object also throws, here. continue then skips the
                // add below.
                json = array.getJSONObject(i);

                AllTask.setTask_id(json.getString(taskRecId));
                AllTask.setTask_name(json.getString(taskName));
                AllTask.setTask_start_date(json.getString(taskStartDate));
                AllTask.setTask_end_date(json.getString(taskEndDate));
                AllTask.setTask_total_qty(json.getString(taskTotalQty));
                AllTask.setTask_completed_qty(json.getString(taskCompletedQty));
                AllTask.setTask_status(json.getString(taskStatus));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            AllTask1.add(AllTask);
        }
        // The adapter is built once, after the loop, so the copy it takes in its constructor holds
        // every parsed task.
        adapter = new AllTaskViewAdapter(this, AllTask1);
        list.setAdapter(adapter);
    }

    /**
     * Serves rows from AllTaskList, which is the caller's list object itself. It keeps arraylist
     * as a private full copy taken at construction, and filter rebuilds AllTaskList from that
     * copy, so repeated searches never lose tasks.
     */
    private class AllTaskViewAdapter extends BaseAdapter{
        // Declare Variables

        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter() {

        }

        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList < AllTask > ();
            this.arraylist.addAll(AllTaskList);
        }
        /**
         * Caches a row's TextViews in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvStartDate;
            TextView tvEndDate;
            TextView tvTotalQty;
            TextView tvCompletedQty;
            TextView tvStatus;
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
            // The id is the position in the current, possibly filtered list, so a task's id
            // changes when a search narrows the list.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // ListView passes either a recycled row or null. Only null inflates a new row and
            // stores a holder in its tag, which the else branch reads back.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfontask_list_details, null);

                holder.tvName = (TextView) view.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) view.findViewById(R.id.start_date_display);
                holder.tvEndDate = (TextView) view.findViewById(R.id.end_date_display);
                holder.tvTotalQty = (TextView) view.findViewById(R.id.total_qty_display);
                holder.tvCompletedQty = (TextView) view.findViewById(R.id.completed_qty_display);
                holder.tvStatus = (TextView) view.findViewById(R.id.taskstatus);
                holder.tvStatusview = (TextView) view.findViewById(R.id.taskstatus_view);
                view.setTag(holder);


            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvTotalQty.setText(AllTaskList.get(position).getTask_total_qty());
            holder.tvCompletedQty.setText(AllTaskList.get(position).getTask_completed_qty());
            // The status text and green color are set only for "Completed". Other rows show no
            // status, as the layout has none.
            if(AllTaskList.get(position).getTask_status().equals("Completed")){
                holder.tvStatus.setText(AllTaskList.get(position).getTask_status());
                holder.tvStatus.setTextColor(Color.GREEN);
            } else {
                // The text is cleared because a recycled row may still show "Completed" from an
                // earlier task. The green color stays, but there is no text to color.
                holder.tvStatus.setText("");
            }
            return view;
        }

        // Filter the list by task name
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing AllTaskList also clears the activity's AllTask1, as both names refer to one
            // list. arraylist is untouched and is the only source for refilling.
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                // The match is a case-insensitive substring test on the name only, in the default
                // locale. An empty query takes the branch above and restores every task in its
                // original order.
                for (AllTask task : arraylist) {
                    if (task.getTask_name()
                            .toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Makes ListView call getCount and getView again for the new contents.
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one task's seven values as strings, quantities and dates included, exactly as read
     * from JSON. The parser uses the empty constructor and then the setters.
     */
    private class AllTask extends AllTaskViewAdapter{
        String task_id;
        String task_name;
        String task_start_date;
        String task_end_date;
        String task_total_qty;
        String task_completed_qty;
        String task_status;
        public AllTask (String task_id,
                        String task_name,
                        String task_start_date,
                        String task_end_date,
                        String task_total_qty,
                        String task_completed_qty,
                        String task_status) {

            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_total_qty = task_total_qty;
            this.task_completed_qty = task_completed_qty;
            this.task_status = task_status;
        }
        public AllTask() {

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
        public String getTask_status() {
            return task_status;
        }
        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }

    }
}
