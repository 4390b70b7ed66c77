/*
 * Shows a searchable list of the user's pending tasks, fetched from a server as a JSON array.
 * onCreate checks connectivity, reads the stored user id from the local database and sends one
 * Volley request. The response is parsed into task rows held in AllTask1, which the adapter
 * displays. Once rows exist, each change to the search box calls the adapter's filter, which
 * rewrites that same list in place from a snapshot taken when the adapter was built. Tapping a row
 * whose status is In-Progress asks for confirmation and then opens the task detail screen with the
 * task's id, name and estimated quantity.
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

public class KfonPendingallTaskList extends AppCompatActivity {

    private static String TAG = KfonPendingallTaskList.class.getSimpleName();
    public EditText editsearch;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    /**
     * Rows the adapter shows. The adapter keeps this same list object, so the parser fills it and
     * the search filter later clears and refills it in place.
     */
    List<AllTask>  AllTask1;
    ListView  list;
    JsonArrayRequest jsonArrayRequest ;
    RequestQueue requestQueue ;
    /**
     * JSON keys read from each response element; all seven must be present for an element to
     * become a row.
     */
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    public static final String taskCompletedQty = "actual_qty";
    public static final String taskStatus = "status";

    AllTaskViewAdapter adapter;
    private SQLiteHandler db;
    private SessionManager session;
    private long backPressedTime = 0;
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.materialreqlist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Connectivity is checked before anything else, so no view lookup or request happens when
        // the device is offline; a null active network counts as offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // With no connection the user is sent to the splash screen, and no request is made.
        if(!isConnected){
            Toast.makeText(this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent intent1 = new Intent(this, FragmentWelcomeSplash.class);
            startActivity(intent1);
            finish();
            return;
        }
        AllTask1 = new ArrayList<>();

        list = findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The user id comes from the locally stored user details and becomes the last path segment
        // of the request, so a uid of 42 requests the configured URL followed by /42.
        HashMap<String, String> user = db.getUserDetails();
        String uid = user.get("uid");
        JSON_DATA_WEB_CALL(uid);

        // This lookup runs after the request is queued, which still works because Volley delivers
        // the response on the main thread, and that can only happen after onCreate has returned.
        editsearch =  findViewById(R.id.search);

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
     * Builds and queues a single GET request for the user's pending tasks. The success listener
     * either locks the search box for an empty result or parses the rows and attaches the search
     * listener; the error listener only shows a toast.
     */
    private void JSON_DATA_WEB_CALL(String uid )
    {

        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_KFON_PENDING1_TASK_LIST+"/"+uid,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // No pending tasks: disable the search box
                        if(array.length() == 0)
                        {

                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else{

                            // Parsing comes first because it creates the adapter that the search
                            // listener's filter call uses.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            // The listener is attached only here, after the adapter exists, so
                            // typing can never reach filter while the adapter is still null.
                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before,
                                                          int count) {

                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count,
                                                              int after) {

                                }

                                // Runs after every edit and passes the whole lowercased text on,
                                // so deleting every character restores the full list.
                                @Override
                                public void afterTextChanged(Editable s) {

                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });


                        }}
                }, new Response.ErrorListener() {
            // Network or parse failures show a network error; the screen stays empty with search
            // enabled but without a listener.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
            }
        });

        // The queue is kept in the field so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Turns the response array into AllTask rows and appends them to AllTask1. It then creates the
     * adapter over that list and attaches it to the ListView.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        // Each array element becomes one row. If a key is missing, the element is skipped.
        for(int i = 0; i<array.length(); i++) {
            AllTask task = new AllTask();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                // getString also returns non-string values as text, so a numeric quantity such as
                // 120 is stored as "120".
                task.setTask_id(json.getString(taskRecId));
                task.setTask_name(json.getString(taskName));
                task.setTask_start_date(json.getString(taskStartDate));
                task.setTask_end_date(json.getString(taskEndDate));
                task.setTask_total_qty(json.getString(taskTotalQty));
                task.setTask_completed_qty(json.getString(taskCompletedQty));
                task.setTask_status(json.getString(taskStatus));

            } catch (JSONException e) {
                e.printStackTrace();
                // Skipping here leaves the partly filled task unused, since the add below is never
                // reached.
                continue;
            }
            AllTask1.add(task);
        }

        // Built after the loop so that the adapter's snapshot holds every parsed row.
        adapter = new AllTaskViewAdapter(this, AllTask1);
        list.setAdapter(adapter);
    }

    /**
     * Displays the shared task list and filters it by task name.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter() {

        }

        /**
         * AllTaskList is the caller's list itself, while arraylist is a separate copy of its
         * current rows. Filter reads from the copy and writes into the original, so rows removed
         * by one search come back on the next.
         */
        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList1) {
            this.mContext = context;
            this.AllTaskList = AllTaskList1;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList1);
        }

        /**
         * Holds the seven text views of one row. They are looked up once per inflated view and
         * reused through the view's tag.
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
        /**
         * Rebuilds the visible list from the snapshot taken at construction. Empty text restores
         * every row; otherwise it keeps rows whose lowercased name contains the text.
         */
        public  void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            }
            else
            {
                // Example: with rows named Cable Laying and Pole Survey, typing POLE becomes pole,
                // and only Pole Survey is kept.
                for (AllTask task : arraylist)
                {
                    if (task.getTask_name().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView to redraw from the refilled list.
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

        /**
         * The id is the row's current position, so the same task gets a different id after
         * filtering.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, otherwise inflates the row layout and stores a new
         * ViewHolder in its tag. It then fills the texts from the task at this position in the
         * filtered list.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.kfontask_list_details, null);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.taskname_display);
                viewHolder.tvStartDate = (TextView) convertView.findViewById(R.id.start_date_display);
                viewHolder.tvEndDate = (TextView) convertView.findViewById(R.id.end_date_display);
                viewHolder.tvTotalQty = (TextView) convertView.findViewById(R.id.total_qty_display);
                viewHolder.tvCompletedQty = (TextView) convertView.findViewById(R.id.completed_qty_display);
                viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.taskstatus);
                viewHolder.tvStatusview = (TextView) convertView.findViewById(R.id.taskstatus_view);
                convertView.setTag(viewHolder);

            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvName.setText(AllTaskList.get(position).getTask_name());
            viewHolder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            viewHolder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            viewHolder.tvTotalQty.setText(AllTaskList.get(position).getTask_total_qty());
            viewHolder.tvCompletedQty.setText(AllTaskList.get(position).getTask_completed_qty());
            // Only the exact text In-Progress shows the status views, with the status in blue; any
            // other status hides them.
            if (AllTaskList.get(position).getTask_status().equals("In-Progress")) {
                viewHolder.tvStatusview.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setText(AllTaskList.get(position).getTask_status());
                viewHolder.tvStatus.setTextColor(Color.BLUE);

            } else {
                // Recycled row views keep their old visibility, so the In-Progress branch sets
                // both views visible again.
                viewHolder.tvStatusview.setVisibility(View.GONE);
                viewHolder.tvStatus.setVisibility(View.GONE);

            }

            // A new listener replaces the old one each time the view is bound, so a recycled view
            // always acts on its current position. The task is read from the filtered list at
            // click time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Rows with any other status do nothing when tapped.
                    if (AllTaskList.get(position).getTask_status().equals("In-Progress")) {
                        // The later button calls on this builder replace the earlier ones that
                        // were given null listeners. OK then opens the detail screen, and Cancel
                        // just closes the dialog.
                        new AlertDialog.Builder(KfonPendingallTaskList.this)
                                .setIcon(R.mipmap.ic_launcher_round).setTitle("Task Update.!")
                                .setMessage("Are you sure you want to update this pending task.?")
                                .setPositiveButton("OK", null).setNegativeButton("Cancel", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The detail screen receives the task id, name and
                                        // estimated quantity under the keys task_id, taskname and
                                        // estimated_qty.
                                        Intent intent = new Intent(KfonPendingallTaskList.this, KfonTaskDetailView.class);

                                        intent.putExtra("task_id", AllTaskList.get(position).getTask_id());
                                        intent.putExtra("taskname", AllTaskList.get(position).getTask_name());
                                        intent.putExtra("estimated_qty", AllTaskList.get(position).getTask_total_qty());

                                        startActivity(intent);
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }).show();
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * One task row held as seven strings. The parser creates it with the no-argument constructor
     * and fills it through the setters; the adapter and the click handler read it through the
     * getters.
     */
    private class AllTask extends AllTaskViewAdapter{

        String task_id;
        String task_name;
        String task_start_date;
        String task_end_date;
        String task_total_qty;
        String task_completed_qty;
        String task_status;

        public AllTask(String task_id, String task_name, String task_start_date, String task_end_date,
        String task_total_qty, String task_completed_qty, String task_status) {

            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_total_qty = task_total_qty;
            this.task_completed_qty = task_completed_qty;
            this.task_status = task_status;
        }
        public AllTask() {
            super();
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
