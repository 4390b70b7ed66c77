/*
 * Shows the signed-in employee's task list, fetched from a web service, with a search box that
 * narrows rows by task name, and opens a task editor once the user confirms a dialog. onCreate
 * checks connectivity, reads the employee id from the local SQLite user record and sends one
 * Volley request. The response callback parses each JSON object into an AllTask, builds
 * AllTaskViewAdapter over the list and hooks the search box to the adapter's filter. The activity
 * and adapter share one list object: filtering rewrites it in place, while the adapter keeps its
 * own full copy to rebuild from. The options menu offers navigation and a logout that clears the
 * session and the local user rows.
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
import android.util.Log;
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

public class LinkDetailsKSEBNotification extends AppCompatActivity{

    /**
     * Log tag for the employee id and the raw response dump written during loading.
     */
    private static String TAG = LinkDetailsKSEBNotification.class.getSimpleName();
    private SessionManager session;
    private SQLiteHandler db;
    public EditText editsearch;
    ListView list;
    AllTaskViewAdapter adapter;
    /**
     * JSON keys of a task row. The parser writes the same key strings inline, so a changed key
     * must be edited in both places.
     */
    public static final String taskMovId = "id";
    public static final String taskRecId = "taskid";
    public static final String taskStartDate = "task_start_date";
    public static final String taskEndDate = "task_end_date";
    public static final String taskName = "taskname";
    public static final String taskBaseLineStartDate = "task_baselinestart_date";
    public static final String taskBaselineEndDate = "task_baselineend_date";
    public static final String taskStatus = "status";

    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    /**
     * Created in onCreate and handed to the adapter, which clears and refills this same list
     * object on every search; it is what the ListView shows.
     */
    List<AllTask> AllTask1;
    JsonArrayRequest jsonArrayRequest ;
    /**
     * Assigned only inside JSON_DATA_WEB_CALL, so it stays null when onCreate leaves early for
     * lack of network; that is why onDestroy checks it.
     */
    RequestQueue requestQueue ;
    private long backPressedTime = 0L;

    /**
     * this is onCreate method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_movement_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Without an active, connected network the user is sent to the splash screen and this one
        // closes. The return skips all setup below, so list, db, session and the queue stay null.
        if (netInfo == null || !netInfo.isConnected()) {
            Toast.makeText(LinkDetailsKSEBNotification.this, "Please check your Internet.!",
                    Toast.LENGTH_LONG).show();

            Intent in = new Intent(LinkDetailsKSEBNotification.this, FragmentWelcomeSplash.class);
            startActivity(in);
            finish();
            return;
        }
        AllTask1 = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // getUserDetails returns the locally stored user row. Its "uid" value becomes the last
        // path segment of the request URL; for example, uid 42 gives URL_FE_TASK_LIST + "/42".
        HashMap<String, String> user = db.getUserDetails();
        String emp_id = user.get("uid");
        Log.d(TAG, "Emp ID" + emp_id);
        // The request runs asynchronously and Volley delivers its result on the main thread after
        // onCreate returns, so editsearch, assigned on the next line, is already set when the
        // callback uses it.
        JSON_DATA_WEB_CALL(emp_id);
        editsearch = (EditText) findViewById(R.id.search);
    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * this method is used for backbutton press
     */
    @Override
    public void onBackPressed() {
        // Back only closes this screen, so the user returns to whatever activity lies beneath it
        // on the back stack.
        finish();
    }

    /**
     * {@inheritDoc}
     *
     * @param menu This is for menu bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logout_all, menu);
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @param item For menu button item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The notification and issue_request items open other screens on top of this one,
            // which stays open underneath.
            case R.id.notification:
                Intent i = new Intent(this, KFONAllnotification.class);
                startActivity(i);
                break;
            case R.id.issue_request:
                Intent issue = new Intent(this, EmployeeFieldIssueOnTaskList.class);
                startActivity(issue);
                break;
            // action_settings acts as logout: it stops MyMAPService first, then clears the session
            // and local user data through logoutUser.
            case R.id.action_settings:
                stopService(new Intent(this, MyMAPService.class));
                logoutUser();
                break;
            default:
                break;
        }
        // Every branch, handled or not, returns the superclass result instead of returning true
        // directly.
        return super.onOptionsItemSelected(item);
    }

    /**
     * log out method for logout
     */
    public void logoutUser() {
        // The login flag is cleared and the local user rows are deleted before the login screen
        // starts, so that screen sees a logged-out state. finish then removes this screen so Back
        // cannot return to it.
        session.setLogin(false);

        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(LinkDetailsKSEBNotification.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }

    /**
     * this Method will Call a webservice and get the task list of the employee.
     */
    private void JSON_DATA_WEB_CALL(final String emp_id) {

        // The URL is the configured base, then "/", then the employee id. Because this is string
        // concatenation, a null id puts the text "null" in the path.
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_TASK_LIST + "/" + emp_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        //Parse details here with list view
                        if(array.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }else {
                            // Parsing runs first so that adapter exists before the watcher is
                            // attached; afterTextChanged can then call adapter.filter without a
                            // null adapter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count,
                                                              int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Refresh ListView according to text enter by user
                                    String text = editsearch.getText().toString()
                                            .toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, such as a timeout, an HTTP error or a body that is
                        // not a JSON array, only shows a toast. The list stays empty and no
                        // watcher is attached to the search box.
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

                    }
                });

        // A new queue is built on each call and kept in requestQueue so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * This is the json parsing after web call which contains values from webserver
     *
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        // Dumps the entire response array at debug level before parsing.
        Log.d(TAG,"Array:"+array);
        for (int i = 0; i < array.length(); i++) {
            // A row with a missing field is skipped.
            AllTask task = new AllTask();
            JSONObject json = null;
            try {
                // getJSONObject throws when the element is not an object, and getString throws
                // when a key is absent. Either case ends in the catch, which skips only that row.
                json = array.getJSONObject(i);
                task.setId(json.getString("id"));
                task.setTask_id(json.getString("taskid"));
                task.setTask_name(json.getString("taskname"));
                task.setTask_start_date(json.getString("task_start_date"));
                task.setTask_end_date(json.getString("task_end_date"));
                task.setTask_baselinestart_date(json.getString("task_baselinestart_date"));
                task.setTask_baselineend_date(json.getString("task_baselineend_date"));
                task.setTask_status(json.getString("status"));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            // Only rows whose eight fields all parsed are added, in the order the server sent
            // them.
            AllTask1.add(task);
        }
        // The adapter receives AllTask1 itself, not a copy, so later filtering also changes this
        // activity's list.
        adapter = new AllTaskViewAdapter(this, AllTask1);
        list.setAdapter(adapter);
    }

    /**
     * Backs the ListView with the list it shares with the activity, plus a private snapshot of
     * every row taken at construction. filter uses that snapshot as its source when rebuilding the
     * visible list.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        private List<AllTask> AllTaskList = null;
        Context mContext;
        LayoutInflater inflater;
        private ArrayList<AllTask> arraylist;

        /**
         * Leaves both lists, the context and the inflater null. This constructor is reached
         * through AllTask's super() calls, so every AllTask carries these adapter fields unset.
         */
        public AllTaskViewAdapter(){
            super();
        }
        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            // Copies the rows into a separate list, so clearing AllTaskList in filter does not
            // lose the full set.
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Rebuilds the visible list from the snapshot. Empty text restores every row; otherwise it
         * keeps, in original order, the rows whose lowercased task name contains the lowercased
         * text. Example: with names "Pole Erection" and "Cable Laying", the text "la" keeps only
         * "Cable Laying". notifyDataSetChanged then redraws the ListView.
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
            notifyDataSetChanged();
        }

        /**
         * Caches the six TextViews of one row layout, so a recycled row skips the findViewById
         * lookups.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvStartDate;
            TextView tvEndDate;
            TextView tvBaselineStart;
            TextView tvBaseLineEnd;
            TextView tvStatus;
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
            // The id is the position in the current filtered list, so the same task can get a
            // different id after a search.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;

            // A null view means the ListView has no recycled row to offer. A new row is inflated
            // without attaching it to the parent, and its holder is stored as the view tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfon_ksebtask_details, null);
                // Locate the TextViews in kfon_ksebtask_details.xml
                holder.tvName = (TextView) view.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) view.findViewById(R.id.start_date_display);
                holder.tvEndDate = (TextView) view.findViewById(R.id.end_date_display);
                // Baseline dates go into the actual_* fields, and the status goes into the field
                // whose id is completed_qty_display.
                holder.tvBaselineStart = (TextView) view.findViewById(R.id.actual_start_date_display);
                holder.tvBaseLineEnd = (TextView) view.findViewById(R.id.actual_end_date_display);
                holder.tvStatus = (TextView) view.findViewById(R.id.completed_qty_display);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Capture position and set results to the TextViews
            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvBaselineStart.setText(AllTaskList.get(position).getTask_baselinestart_date());
            holder.tvBaseLineEnd.setText(AllTaskList.get(position).getTask_baselineend_date());
            holder.tvStatus.setText(AllTaskList.get(position).getTask_status());

            // A new click listener is set on every bind, replacing the one left from the row's
            // previous use, and it captures this bind's position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The builder keeps one positive and one negative button, so the later
                    // setPositiveButton and setNegativeButton calls with listeners replace the
                    // earlier ones given null.
                    new AlertDialog.Builder(LinkDetailsKSEBNotification.this)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setTitle("Task Update.!")
                            .setMessage("Are you sure you want to edit this task.?")
                            .setPositiveButton("OK", null)
                            .setNegativeButton("Cancel",null)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // On OK, the row at the captured position in the current list
                                    // supplies its task id, name and four dates as extras for
                                    // KSEBNotificationTask; its id and status are not passed. This
                                    // screen then finishes.
                                    Intent intent = new Intent(mContext, KSEBNotificationTask.class);
                                    intent.putExtra("task_id", AllTaskList.get(position).getTask_id());
                                    intent.putExtra("taskname", AllTaskList.get(position).getTask_name());
                                    intent.putExtra("start_date", AllTaskList.get(position).getTask_start_date());
                                    intent.putExtra("end_date", AllTaskList.get(position).getTask_end_date());
                                    intent.putExtra("baseline_start", AllTaskList.get(position).getTask_baselinestart_date());
                                    intent.putExtra("baseline_end", AllTaskList.get(position).getTask_baselineend_date());
                                    startActivity(intent);
                                    finish();
                                    dialog.dismiss();
                                    dialog.cancel();
                                }

                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                // Cancel only closes the dialog and leaves the list as it was.
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }

                            })
                            .show();
                }
            });
            return view;
        }


    }

    /**
     * Holds one row's eight string fields from the response. The parser uses the no-argument
     * constructor and fills the fields through the setters.
     */
    private class AllTask extends AllTaskViewAdapter{
        String id;
        String task_id;
        String task_name;
        String task_start_date;
        String task_end_date;
        String task_baselinestart_date;
        String task_baselineend_date;
        String task_status;

        public AllTask(String id, String task_id, String task_name, String task_start_date, String task_end_date,
                       String task_baselinestart_date, String task_baselineend_date, String task_status) {
            super();
            this.id = id;
            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_baselinestart_date = task_baselinestart_date;
            this.task_baselineend_date = task_baselineend_date;
            this.task_status = task_status;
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

        public String getTask_end_date() {
            return task_end_date;
        }

        public void setTask_end_date(String task_end_date) {
            this.task_end_date = task_end_date;
        }

        public String getTask_baselinestart_date() {
            return task_baselinestart_date;
        }

        public void setTask_baselinestart_date(String task_baselinestart_date) {
            this.task_baselinestart_date = task_baselinestart_date;
        }

        public String getTask_baselineend_date() {
            return task_baselineend_date;
        }

        public void setTask_baselineend_date(String task_baselineend_date) {
            this.task_baselineend_date = task_baselineend_date;
        }

        public String getTask_status() {
            return task_status;
        }

        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }
    }

}
