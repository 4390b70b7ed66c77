/*
 * Shows the signed-in user's pending task movements fetched from the server, with a search box
 * that narrows the list by task name. onCreate checks connectivity, reads the user id from the
 * local SQLite store and issues a Volley request. The response is parsed into AllTask records held
 * in AllTask1; the adapter shows that same list and keeps its own full copy to filter from.
 * Tapping a row asks for confirmation and then opens the detailed view with the task's fields as
 * extras. The menu opens notifications or field issues, or stops the map service and logs out.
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

public class KfonPendingtaskmomentList extends AppCompatActivity
{
    private static String TAG = KfonPendingtaskmomentList.class.getSimpleName();


    /**
     * JSON keys read from each element of the server response; JSON_PARSE_DATA_AFTER_WEBCALL1
     * needs all nine and skips any element that lacks one.
     */
    public static final String taskMovId = "id";
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "task_date";
    public static final String taskOfferedQty = "offered_qty";
    public static final String taskCompletedQty = "workcompleted";
    public static final String taskEsriFt = "esri_ft";
    public static final String taskTotalCompleted = "completed_qty";
    public static final String taskStatus = "status";

    JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;
    ListView list;
    /**
     * Parsed tasks. The adapter is handed this same list object as its visible rows, so filtering
     * clears and refills it in place.
     */
    List<AllTask> AllTask1;
    AllTaskViewAdapter adapter;
    /**
     * Search box, assigned at the end of onCreate and wired to the adapter only when the response
     * has at least one element.
     */
    public EditText editsearch;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    private SQLiteHandler db;
    private SessionManager session;
    private long backPressedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_movement_list);
        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Without a connected network the screen is not built: the user is sent to the splash
        // screen, and the early return leaves the list, database and request queue unset, which is
        // why onDestroy checks the queue for null.
        ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo n = con.getActiveNetworkInfo();
        if (n == null || !n.isConnected())
        {
            Toast.makeText(KfonPendingtaskmomentList.this, "Please check your Internet.!",
                    Toast.LENGTH_LONG).show();
            startActivity(new Intent(KfonPendingtaskmomentList.this, FragmentWelcomeSplash.class));
            finish();
            return;
        }
        this.AllTask1 = new ArrayList<AllTask>();
        list = (ListView)findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // The user id comes from the locally stored user row and becomes the last path segment of
        // the request URL.
        HashMap<String, String> user = db.getUserDetails();

        String uid = user.get("uid");

        // Load the pending task list for this user
        JSON_DATA_WEB_CALL(uid);
        // This runs after the request is queued, but Volley delivers the response on the main
        // thread only after onCreate returns, so editsearch is set before the callback reads it.
        editsearch = (EditText) findViewById(R.id.search);
    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }


    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logout_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.notification)
        {
            Intent intent = new Intent(KfonPendingtaskmomentList.this, KFONAllnotification.class);
            startActivity(intent);

        } else if (id == R.id.issue_request)
        {
            Intent intent = new Intent(KfonPendingtaskmomentList.this, EmployeeFieldIssueOnTaskList.class);
            startActivity(intent);
        }
        else if (id == R.id.action_settings)
        {
            // The settings item acts as logout: it stops the background map service before the
            // local user data is deleted.
            stopService(new Intent(KfonPendingtaskmomentList.this, MyMAPService.class));
            logoutUser();
        }
        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     * */
    public void logoutUser()
    {
        // Clears the login flag before deleting stored users; finish then removes this screen so
        // back does not return to it after logout.
        session.setLogin(false);

        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(KfonPendingtaskmomentList.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the pending task movements for the given user id, which is appended as the last
     * segment of the URL. Errors show a network error, and the list stays empty.
     */
    private void JSON_DATA_WEB_CALL(String fe_id)
    {
        // Example: a uid of 42 gives the base movement-list URL followed by "/42".
        final String FETCH_DATA_URL_USER = AppConfig.URL_FE_SUBTASK_MOVEMENT_LIST+"/"+fe_id;
        jsonArrayRequest = new JsonArrayRequest(FETCH_DATA_URL_USER,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray array)
                    {
                        // An empty array leaves the list without an adapter and locks the search
                        // box: no focus, no input, no key listener and no visible background.
                        if (array.length() == 0)
                        {
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else
                        {
                            // Parsing creates the adapter, which the watcher below needs. The
                            // watcher is added only in this branch, so an empty response never
                            // reaches filter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void afterTextChanged(Editable arg0) {
                                    // The lowercased query goes to adapter.filter, which
                                    // lowercases it again and rebuilds the visible rows on every
                                    // edit.
                                    String text = editsearch.getText().toString()
                                            .toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }

                                @Override
                                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                                }

                                @Override
                                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On failure nothing is parsed and the list stays empty; the user only
                        // sees this toast.
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                });
        // A new queue is created per call and kept in requestQueue so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(KfonPendingtaskmomentList.this);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Turns each element of the response into a task and then attaches a new adapter over the
     * whole list. If a key is missing, the task is skipped.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array)
    {
        // Each element becomes one AllTask. getString throws JSONException when a key is absent,
        // and the continue drops that element instead of adding a half-filled task.
        for (int i1 = 0; i1 < array.length(); i1++) {
            AllTask task = new AllTask();
            JSONObject json1 = null;
            try {
                json1 = array.getJSONObject(i1);
                task.setId(json1.getString(taskMovId)
                );
                task.setTask_id(json1.getString(taskRecId)
                );
                task.setTask_name(json1.getString(taskName)
                );
                task.setTask_start_date(json1.getString(taskStartDate)
                );
                task.setTask_offered_qty(json1.getString(taskOfferedQty)
                );
                task.setTask_completed_qty(json1.getString(taskCompletedQty)
                );
                task.setTask_total_completed(json1.getString(taskTotalCompleted)
                );
                task.setTask_status(json1.getString(taskStatus)
                );
                // esri_ft is stored as read; getView treats an empty string or the text "null" as
                // no value.
                task.setTask_esrift(json1.getString(taskEsriFt)
                );

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            this.AllTask1.add(task);
        }
        // A fresh adapter is built over AllTask1 after the loop. Its constructor copies the list
        // at this point, and filter restores rows from that copy.
        adapter = new AllTaskViewAdapter(this, AllTask1);
        list.setAdapter(adapter);
    }

    /**
     * Backs the ListView with two lists: AllTaskList, the caller's list shown on screen and
     * changed in place by filter, and arraylist, a full copy taken at construction that filter
     * reads from.
     */
    private class AllTaskViewAdapter extends BaseAdapter
    {
        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter()
        {
        }

        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList)
        {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Rebuilds the visible list from the full copy by a substring test on the task name only.
         * Example: with tasks "Fiber Cable Laying" and "Pole Survey", the query "CABLE" becomes
         * "cable" and leaves one row; an empty query restores both.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    if (task.getTask_name().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView to redraw now that the visible list has changed.
            notifyDataSetChanged();
        }

        /**
         * Holds a row's child views so recycled rows skip findViewById; it is kept in the row
         * view's tag.
         */
        public class ViewHolder
        {
            TextView tvName;
            TextView tvStartDate;
            TextView tvTotalQty;
            TextView tvStatus;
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
            // Returns the position itself, so an id names a place in the current filtered list,
            // not a particular task.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            final ViewHolder holder;
            // A null view means no recycled row is available, so the layout is inflated and its
            // views looked up once; otherwise the holder comes from the tag.
            if (view == null)
            {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfontask_movement_list_details, null);

                // Locate the views in the row layout
                holder.imEsri = (ImageView) view.findViewById(R.id.company);
                holder.tvName = (TextView) view.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) view.findViewById(R.id.updated_date_display);
                holder.tvTotalQty = (TextView) view.findViewById(R.id.completed_qty_display);
                holder.tvStatus = (TextView) view.findViewById(R.id.taskstatus);
                view.setTag(holder);
            } else
            {
                holder = (ViewHolder) view.getTag();
            }
            // The icon is hidden on every bind because rows are reused and may still show the
            // previous task's state. It ends up INVISIBLE, which keeps its space, and is shown
            // again below only when this task has an esri value.
            holder.imEsri.setVisibility(View.GONE);
            holder.imEsri.setVisibility(View.INVISIBLE);
            // Set the results into TextViews
            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvTotalQty.setText(AllTaskList.get(position).getTask_completed_qty());
            //Status
            if (AllTaskList.get(position).getTask_status().equals("2")) {
                holder.tvStatus.setText("Rejected");
                holder.tvStatus.setTextColor(Color.RED);
            } else if (AllTaskList.get(position).getTask_status().equals("3")) {
                holder.tvStatus.setText("On-Hold");
                holder.tvStatus.setTextColor(Color.MAGENTA);
            } else if (AllTaskList.get(position).getTask_status().equals("0")) {
                holder.tvStatus.setText("In-Progress");
                holder.tvStatus.setTextColor(Color.BLUE);
            } else {
                holder.tvStatus.setText("");
            }

            // The icon is shown only when esri_ft is neither empty nor the literal text "null".
            if (!AllTaskList.get(position).getTAsk_esrift().equals("null") && (!AllTaskList.get(position).getTAsk_esrift().isEmpty()))
            {
                holder.imEsri.setVisibility(View.VISIBLE);
            }

            // Row click listener
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // Every tap asks for confirmation before leaving. The builder keeps the last
                    // listener set for each button, so the later OK and Cancel calls replace the
                    // null ones given first.
                    new AlertDialog.Builder(KfonPendingtaskmomentList.this)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setTitle("Task Update.!")
                            .setMessage("Are you sure you want to edit this task.?")
                            .setPositiveButton("OK", null)
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // send the selected task to the detailed view
                                    Intent intent = new Intent(KfonPendingtaskmomentList.this, KfonPendingTaskmovementDetailedView.class);
                                    // Seven fields go to the detail screen under these keys;
                                    // status and start date are not passed. Values are read from
                                    // AllTaskList at the row's position when OK is pressed.
                                    intent.putExtra("task_mov_id", AllTaskList.get(position).getId());
                                    intent.putExtra("task_id", AllTaskList.get(position).getTask_id());
                                    intent.putExtra("taskname", AllTaskList.get(position).getTask_name());
                                    intent.putExtra("task_offered_qty", AllTaskList.get(position).getTask_offered_qty());
                                    intent.putExtra("workcompleted", AllTaskList.get(position).getTask_completed_qty());
                                    intent.putExtra("totalcompleted", AllTaskList.get(position).getTask_total_completed());
                                    intent.putExtra("esri_task", AllTaskList.get(position).getTAsk_esrift());
                                    // start the Intent
                                    startActivity(intent);
                                    // This list screen is finished once the detailed view starts,
                                    // so going back from that view does not return here.
                                    finish();
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            }).show();

                }
            });
            return view;
        }
    }

    /**
     * One task movement as returned by the server, with every field kept as the string read from
     * the response.
     */
    private class AllTask extends AllTaskViewAdapter
    {
        String id;
        String task_id;
        String task_name;
        String task_start_date;
        String task_offered_qty;
        String task_completed_qty;
        String task_total_completed;
        String task_status;
        String esrift;

        /**
         * The parameter order puts task_status before task_total_completed, unlike the field
         * order, so callers must pass them in that order.
         */
        public AllTask(String id, String task_id, String task_name, String task_start_date, String task_offered_qty, String task_completed_qty, String task_status, String task_total_completed, String esrift) {
            super();
            this.id = id;
            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_offered_qty = task_offered_qty;
            this.task_completed_qty = task_completed_qty;
            this.task_total_completed = task_total_completed;
            this.task_status = task_status;
            this.esrift = esrift;

        }

        /**
         * Used by the parser, which then fills each field through the setters.
         */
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

        public String getTask_offered_qty() {
            return task_offered_qty;
        }

        public void setTask_offered_qty(String task_offered_qty) {
            this.task_offered_qty = task_offered_qty;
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

        /**
         * Getter for esrift, read by getView for the icon and passed on as the esri_task extra.
         */
        public String getTAsk_esrift() {
            return esrift;
        }

        public void setTask_esrift(String esrift) {
            this.esrift = esrift;
        }
    }
}
