/*
 * Collects and posts a new sub task under a parent task. onCreate takes the parent's ids from the
 * launching intent, shows its name, id and start date, and begins loading the district's field
 * engineers into a spinner. Engineer ids are kept in feIds in the same order as the spinner's
 * names, so a selected position maps straight to an id. submit checks the fields, then posts them
 * with the chosen engineer's id and the stored uid. Only a trimmed reply of exactly "Success"
 * closes the screen.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a sub task under a district task, opened from the DC's district task list. The DC picks
 * a field engineer of the district and enters the sub task's name, description, quantity and
 * planned dates; the sub task is assigned to that FE on the day it is created.
 */
public class DCSubTaskCreation extends AppCompatActivity {
    /**
     * Server id of the parent task, posted as task_id.
     */
    String task_id;
    /**
     * Task id shown on screen and posted as taskid, separate from task_id.
     */
    String taskid_mpp;
    String uid;
    Spinner spFieldEngineer;
    EditText etSubTaskName, etDescription, etQuantity, etPlannedStart, etPlannedEnd;
    /**
     * Parallel to the spinner's adapter: index i holds the id of the engineer shown at position i.
     */
    List<String> feIds = new ArrayList<>();
    /**
     * One queue per screen, created in onCreate and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcsubtaskcreation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // Extras are required; a launch without them fails on the first read.
        Bundle extras = getIntent().getExtras();
        task_id = extras.getString("task_id");
        taskid_mpp = extras.getString("taskid_mpp");
        ((TextView) findViewById(R.id.tvTaskName)).setText(extras.getString("taskname"));
        ((TextView) findViewById(R.id.tvTaskId)).setText(getString(R.string.fmt_task_id, taskid_mpp));
        ((TextView) findViewById(R.id.tvPlannedStart)).setText(getString(R.string.fmt_start, extras.getString("planned_start")));

        spFieldEngineer = (Spinner) findViewById(R.id.spFieldEngineer);
        etSubTaskName = (EditText) findViewById(R.id.etSubTaskName);
        etDescription = (EditText) findViewById(R.id.etDescription);
        etQuantity = (EditText) findViewById(R.id.etQuantity);
        etPlannedStart = (EditText) findViewById(R.id.etPlannedStart);
        etPlannedEnd = (EditText) findViewById(R.id.etPlannedEnd);
        // A sub task starts with its task unless the DC changes the date.
        etPlannedStart.setText(extras.getString("planned_start"));

        HashMap<String, String> user = new SQLiteHandler(getApplicationContext()).getUserDetails();
        uid = user.get("uid");
        requestQueue = Volley.newRequestQueue(this);
        // Both uid and district go into the lookup URL, so the stored user needs both.
        loadFieldEngineers(user.get("district"));

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /** Fills the spinner with the district's field engineers. */
    private void loadFieldEngineers(String district) {
        // The URL is the base, then "/" + uid + "/" + district. For example, uid 7 and district D1
        // give base/7/D1.
        requestQueue.add(new JsonArrayRequest(AppConfig.URL_DC_GET_FE_NAME_LIST + "/" + uid + "/" + district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        List<String> names = new ArrayList<>();
                        // Cleared before refilling, so ids from an earlier response never sit
                        // behind the new names.
                        feIds.clear();
                        try {
                            // Each element must supply "id" and "name". A missing key ends the
                            // loop, and the spinner then shows the names read so far.
                            for (int i = 0; i < array.length(); i++) {
                                feIds.add(array.getJSONObject(i).getString("id"));
                                names.add(array.getJSONObject(i).getString("name"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // With an empty array the spinner has no items, its selected position is
                        // -1, and submit refuses to send.
                        spFieldEngineer.setAdapter(new ArrayAdapter<>(DCSubTaskCreation.this,
                                android.R.layout.simple_spinner_dropdown_item, names));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The spinner stays empty after a failure, so submit keeps asking for a
                        // field engineer until the screen is opened again.
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /**
     * Posts the new sub task. Without a name, a quantity, both dates or a field engineer nothing
     * is sent.
     */
    private void submit() {
        final String name = etSubTaskName.getText().toString().trim();
        final String description = etDescription.getText().toString().trim();
        final String quantity = etQuantity.getText().toString().trim();
        final String plannedStart = etPlannedStart.getText().toString().trim();
        final String plannedEnd = etPlannedEnd.getText().toString().trim();
        // -1 when the spinner has no items.
        final int fe = spFieldEngineer.getSelectedItemPosition();
        // Checks run in this order and only the first failure is reported. The description may be
        // left empty.
        if (name.isEmpty() || quantity.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Sub Task Name and Quantity", Toast.LENGTH_LONG).show();
            return;
        }
        if (plannedStart.isEmpty() || plannedEnd.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Planned Start and End", Toast.LENGTH_LONG).show();
            return;
        }
        if (fe < 0) {
            Toast.makeText(getApplicationContext(), "Please Select Field Engineer", Toast.LENGTH_LONG).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_DC_CREATE_SUBTASK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any other body, including "success" in another case, counts as failure
                        // and keeps the form open for another try.
                        if (response.trim().equals("Success")) {
                            Toast.makeText(getApplicationContext(), "Sub Task Created Successfully.!", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Sub Task Creation Failed.!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("task_id", task_id);
                params.put("taskid", taskid_mpp);
                // Turns the spinner position into the engineer id through the parallel list.
                params.put("fe_id", feIds.get(fe));
                params.put("subtask_name", name);
                params.put("description", description);
                params.put("quantity", quantity);
                params.put("planned_start", plannedStart);
                params.put("planned_end", plannedEnd);
                return params;
            }
        };
        requestQueue.add(request);
    }
}
