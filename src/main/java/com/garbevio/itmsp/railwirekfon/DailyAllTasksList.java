/*
 * Fetches the district's incomplete sub tasks for the signed-in user with one Volley request,
 * parses them into AllTask1 and shows them in a searchable list. The adapter displays AllTask1
 * itself and keeps a full copy taken when it is built. Each search edit clears AllTask1 and
 * refills it from that copy. Tapping a row sends its id as the task_id extra to
 * DCSubTaskDailyUpdatesList, which uses it to fetch that sub task's rows.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
 * The DC's incomplete list: the district's sub tasks not yet completed, with who they are
 * assigned to. Tapping a row opens that sub task's daily updates.
 */
public class DailyAllTasksList extends AppCompatActivity {
    private RequestQueue requestQueue;
    ListView list;
    public EditText editsearch;
    AllTaskViewAdapter adapter;
    List<AllTask> AllTask1 = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcalltasklist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        list = (ListView) findViewById(R.id.listview1);
        editsearch = (EditText) findViewById(R.id.search);
        // The uid and district saved in the local database form the path base/uid/district. A null
        // value becomes the text "null" in the URL.
        HashMap<String, String> user = new SQLiteHandler(getApplicationContext()).getUserDetails();
        JSON_DATA_WEB_CALL(user.get("uid"), user.get("district"));
    }

    private void JSON_DATA_WEB_CALL(String uid, String district) {
        JsonArrayRequest request = new JsonArrayRequest(AppConfig.URL_GET_ALL_TASK + "/" + uid + "/" + district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // As on the dashboard, an empty list leaves nothing to search.
                        if (response.length() == 0) {
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                            // Returning early means no adapter or watcher is set up, so the list
                            // stays empty.
                            return;
                        }
                        for (int i = 0; i < response.length(); i++) {
                            // A missing key throws before add(), so that object is skipped and the
                            // remaining objects still load.
                            try {
                                JSONObject json = response.getJSONObject(i);
                                AllTask task = new AllTask();
                                // The server's "id" becomes task_id, which is the value passed on
                                // when the row is tapped.
                                task.task_id = json.getString("id");
                                task.task_name = json.getString("task_name");
                                task.task_assigned_to = json.getString("task_assigned_to");
                                task.task_assigned_date = json.getString("task_assigned_date");
                                AllTask1.add(task);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Built after the loop, so the adapter's full copy holds every parsed
                        // task.
                        adapter = new AllTaskViewAdapter(DailyAllTasksList.this, AllTask1);
                        list.setAdapter(adapter);
                        // Added only once the adapter exists, so filter() always has an adapter to
                        // run on.
                        editsearch.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The query is lowercased here because filter() compares it as
                                // given against lowercased names. Typing "Cab" becomes "cab" and
                                // matches "Cable Laying".
                                adapter.filter(editsearch.getText().toString().toLowerCase(Locale.getDefault()));
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                });
        // Created on first use and then reused. It is kept in the field so onDestroy can stop it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /** One incomplete sub task as the server lists it. */
    private static class AllTask {
        /**
         * task_assigned_date is shown in the view with id tvTaskETR.
         */
        String task_id, task_name, task_assigned_to, task_assigned_date;
    }

    /**
     * Shows AllTaskList; filter() rebuilds it from a copy taken when the adapter is made.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        private final List<AllTask> AllTaskList;
        private final List<AllTask> arraylist;
        LayoutInflater inflater;

        AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            this.AllTaskList = AllTaskList;
            // The copy is taken at construction, and filter() always rebuilds from it, never from
            // the current shown list.
            this.arraylist = new ArrayList<>(AllTaskList);
            inflater = LayoutInflater.from(context);
        }

        /** Keeps the sub tasks whose name contains the query, ignoring case. */
        public void filter(String charText) {
            // There is no empty-query branch because every name contains the empty string, so
            // clearing the search box restores every row.
            AllTaskList.clear();
            for (AllTask task : arraylist) {
                if (task.task_name.toLowerCase(Locale.getDefault()).contains(charText)) AllTaskList.add(task);
            }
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
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // There is no holder, so each bind looks up the three TextViews again. A recycled view
            // is reused as it is.
            if (view == null) view = inflater.inflate(R.layout.all_task_assigned_view, null);
            final AllTask task = AllTaskList.get(position);
            ((TextView) view.findViewById(R.id.tvTaskame)).setText(task.task_name);
            ((TextView) view.findViewById(R.id.tvResource)).setText(task.task_assigned_to);
            ((TextView) view.findViewById(R.id.tvTaskETR)).setText(task.task_assigned_date);
            // Set on every bind, so a recycled view opens the task now at this position in the
            // filtered list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DailyAllTasksList.this, DCSubTaskDailyUpdatesList.class);
                    intent.putExtra("task_id", task.task_id);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the screen is destroyed.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
