/*
 * Lists the signed-in user's tasks from the today-total endpoint with name search, and opens a
 * task's detail screen when its row is tapped. onCreate checks connectivity, reads the stored uid
 * and issues one Volley GET for a JSON array at the endpoint plus "/" plus that uid. A non-empty
 * response is parsed into AllTask objects, shown through AllTaskViewAdapter and filtered by a text
 * watcher; an empty response locks the search box. Each row hides its status views. Its click
 * handler refuses a task whose total quantity is empty or whose status is "Completed", and
 * otherwise starts KfonTaskDetailView with four extras.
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

public class KfonTotalTaskslist extends AppCompatActivity{

    JsonArrayRequest jsonArrayRequest ;
    RequestQueue requestQueue ;
    /**
     * Tasks parsed from the response. The adapter gets this same list object, and its filter
     * clears and refills it, so after a search it holds only the matching tasks.
     */
    List<AllTask> AllTask1;
    ListView list;
    AllTaskViewAdapter adapter;

    private SQLiteHandler db;
    private SessionManager session;
    ArrayList<AllTask> arraylist = new ArrayList < AllTask > ();
    public EditText editsearch;
    private long backPressedTime = 0L;

    private static String TAG = KfonTotalTaskslist.class.getSimpleName();

    /**
     * JSON keys read from every element. An element that lacks any one of these seven keys is
     * dropped during parsing.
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
        // The toolbar must be installed first, or getSupportActionBar has no bar to return and the
        // next lines fail.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // With no usable connection, the screen shows a toast, opens FragmentWelcomeSplash and
        // finishes. The return leaves list, db and requestQueue unset.
        if(activeNetwork == null || !activeNetwork.isConnected())
        {
            Toast.makeText(this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent i = new Intent(KfonTotalTaskslist.this, FragmentWelcomeSplash.class);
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

        // The uid is appended as the last URL segment. If the map has no "uid" entry,
        // concatenation inserts the text "null".
        String uid =user.get("uid");

        // Volley runs the request in the background and posts its callbacks to the main thread
        // after onCreate ends, so editsearch below is assigned before any handler touches it.
        JSON_DATA_WEB_CALL(uid);

        editsearch = (EditText) findViewById(R.id.search);
    }

    /**
     * requestQueue stays null when onCreate returned early for lack of a connection, so it is
     * checked before stop.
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
     * Builds the URL from the configured endpoint, a slash and id, and sends one GET expecting a
     * JSON array. The queue is kept in a field so onDestroy can stop it.
     */
    private void JSON_DATA_WEB_CALL(String id){

        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_KFON_TODAY_TOTAL_TASK_LIST+"/"+id,
                new Response.Listener <JSONArray> () {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array sets no adapter and makes the search box inert: not
                        // focusable, disabled, no cursor, no key listener, transparent background.
                        if (response.length() == 0) {

                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            // The adapter is created during parsing, before the watcher is
                            // attached, so adapter.filter never runs on a null adapter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(response);

                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // When user changed the Text
                                    String text = editsearch.getText().toString()
                                            .toLowerCase(Locale.getDefault());
                                    // Example: with "Pole 12" and "Duct 3", typing "du" shows only
                                    // "Duct 3". Erasing the text brings back both.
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
                // Network failures and bodies that are not a JSON array both land here. Only a
                // toast shows, and the search box remains enabled but has no watcher.
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

            }
        });

        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Builds one task per array element, in order. A missing key throws JSONException, and the
     * task is skipped.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        for(int i = 0; i<array.length(); i++) {
            AllTask AllTask = new AllTask();
            JSONObject json = null;
            try {
                // A non-object element throws here as well. continue then bypasses the add below.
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
        // Created after the loop ends, so the full copy taken by the constructor contains every
        // parsed task.
        adapter = new AllTaskViewAdapter(this, AllTask1);
        list.setAdapter(adapter);
    }

    /**
     * Displays AllTaskList, which is the very list passed in, and keeps arraylist as a private
     * full copy made at construction. filter refills AllTaskList only from that copy.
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
         * Stored in each row's tag so recycled rows reuse the found TextViews.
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

        // Filter the list by task name
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // This also empties the activity's AllTask1, since it is the same list. The unfiltered
            // copy in arraylist is never modified.
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                // Keeps tasks whose lowercased name contains the query. An empty query instead
                // restores all tasks in their original order.
                for (AllTask task : arraylist) {
                    if (task.getTask_name()
                            .toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Prompts ListView to re-query getCount and getView for the filtered contents.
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
            // Ids are positions in the current filtered list, not stable per task.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Only a null view is inflated and given a holder. A recycled view already carries one
            // in its tag.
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
            // Both status views are hidden on every bind, so no row shows status text on this
            // screen.
            holder.tvStatusview.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.GONE);


            // A fresh listener is set on each bind, replacing any that a recycled row carried, so
            // the captured position matches the task just drawn.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // The order of checks matters. An empty total quantity is rejected before
                    // status is examined.
                    if(AllTaskList.get(position).getTask_total_qty().isEmpty()){
                        // Example: a task with total "" and status "Completed" gets this quantity
                        // message, not the completed one. isEmpty is called on a value set by
                        // getString, which does not return null.
                        new AlertDialog.Builder(KfonTotalTaskslist.this)
                                .setIcon(R.mipmap.ic_launcher_round)
                                .setTitle("Task Update.!")
                                .setMessage("Total Quantity is empty you cannot update this task.!")
                                .setPositiveButton("OK", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }else if (AllTaskList.get(position).getTask_status().equals("Completed")){
                        // Reached only with a non-empty total. The status must equal "Completed"
                        // exactly, case included, to be refused here.
                        new AlertDialog.Builder(KfonTotalTaskslist.this)
                                .setIcon(R.mipmap.ic_launcher_round)
                                .setTitle("Task Update.!")
                                .setMessage("Task completed further update cannot be done.!")
                                .setPositiveButton("OK", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    // The button only closes the dialog, and the user stays on the
                                    // list.
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                })

                                .show();
                    } else{
                        // Every other task opens the detail screen with its id, its name, its end
                        // date under the key "task_assigned_date" and its total under
                        // "estimated_qty". Completed quantity and status are not passed.
                        Intent intent = new Intent(KfonTotalTaskslist.this, KfonTaskDetailView.class);
                        intent.putExtra("task_id", AllTaskList.get(position).getTask_id());
                        intent.putExtra("taskname", AllTaskList.get(position).getTask_name());
                        intent.putExtra("task_assigned_date", AllTaskList.get(position).getTask_end_date());
                        intent.putExtra("estimated_qty", AllTaskList.get(position).getTask_total_qty());
                        startActivity(intent);
                    }

                }
            });

            return view;
        }

    }

    /**
     * Holds one task's seven values as strings, exactly as read from the JSON. The parser fills it
     * through the empty constructor and the setters.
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
