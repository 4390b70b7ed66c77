/*
 * Drives a chained form. onCreate loads ticket categories into the first spinner, picking a
 * category loads that category's subjects and ETRs into the second, and picking a subject shows
 * its ETR. Three lists mirror the spinners: categoryIds by category position, and subjects and
 * etrs by subject position. Each list is rebuilt when its response arrives. submitTicket checks
 * the comments and both picks, then posts the category id, subject text, comments, uid and
 * task_id. A reply of exactly "Success" opens the ticket list and closes this screen.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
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
 * Raises an issue ticket, for the task it is given or, with empty extras, without a task. The
 * category and its subject come from the server; the subject's ETR is shown once chosen.
 */
public class EmployeeFieldIssueCreation extends AppCompatActivity {
    public Spinner spCategory;
    public Spinner spSubject;
    public TextView tvEtr;
    public EditText etComments;
    /**
     * Empty when the ticket has no task; it is posted as is either way.
     */
    String task_id;
    String uid;
    /**
     * Index i holds the id of the category at spinner position i.
     */
    List<String> categoryIds = new ArrayList<>();
    /**
     * Filled in step with etrs from the same array element, so position i in one matches position
     * i in the other.
     */
    List<String> subjects = new ArrayList<>();
    List<String> etrs = new ArrayList<>();
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeefieldissuecreation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        Bundle extras = getIntent().getExtras();
        // The key must be present, even if empty; a null value fails at isEmpty below.
        task_id = extras.getString("task_id");
        TextView tvTaskName = (TextView) findViewById(R.id.tvTaskName);
        tvTaskName.setText(extras.getString("taskname"));
        // A ticket raised without a task has no task line to show.
        tvTaskName.setVisibility(task_id.isEmpty() ? View.GONE : View.VISIBLE);

        HashMap<String, String> user = new SQLiteHandler(getApplicationContext()).getUserDetails();
        uid = user.get("uid");

        spCategory = (Spinner) findViewById(R.id.spCategory);
        spSubject = (Spinner) findViewById(R.id.spSubject);
        tvEtr = (TextView) findViewById(R.id.tvEtr);
        etComments = (EditText) findViewById(R.id.etComments);
        requestQueue = Volley.newRequestQueue(this);

        // Setting an adapter with items makes the spinner select its first item and call this
        // listener. So the first category's subjects load without any tap.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the category id at the chosen position and fetches that category's
                // subjects.
                loadSubjects(categoryIds.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the ETR at the same position as the chosen subject.
                tvEtr.setText(getString(R.string.label_etr, etrs.get(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Runs when the selection disappears, for example after an empty subject list, so
                // no stale ETR stays shown.
                tvEtr.setText("");
            }
        });

        // Called after both listeners are attached, so the automatic first selection is handled.
        loadCategories();

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTicket();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    private void loadCategories() {
        // The category list takes no path segments, so it is the same for every user and task.
        requestQueue.add(new JsonArrayRequest(AppConfig.URL_KFON_TICKET_CATEGORIES,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        List<String> names = new ArrayList<>();
                        categoryIds.clear();
                        try {
                            for (int i = 0; i < array.length(); i++) {
                                categoryIds.add(array.getJSONObject(i).getString("id"));
                                // Each element needs "id" and "category". A missing key stops the
                                // loop, and the spinner shows the names read so far.
                                names.add(array.getJSONObject(i).getString("category"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        spCategory.setAdapter(new ArrayAdapter<>(EmployeeFieldIssueCreation.this,
                                android.R.layout.simple_spinner_dropdown_item, names));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                }));
    }

    private void loadSubjects(String categoryId) {
        // The category id is appended as a path segment. For example, id 3 gives base/3.
        requestQueue.add(new JsonArrayRequest(AppConfig.URL_KFON_TICKET_SUBJECT_ETR + "/" + categoryId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // Both lists are cleared together, so they stay the same length for each
                        // response.
                        subjects.clear();
                        etrs.clear();
                        try {
                            for (int i = 0; i < array.length(); i++) {
                                subjects.add(array.getJSONObject(i).getString("subject"));
                                etrs.add(array.getJSONObject(i).getString("etr"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        spSubject.setAdapter(new ArrayAdapter<>(EmployeeFieldIssueCreation.this,
                                android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(subjects)));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                }));
    }

    private void submitTicket() {
        final String comments = etComments.getText().toString().trim();
        // Both are -1 when their spinner has no items.
        final int category = spCategory.getSelectedItemPosition();
        final int subject = spSubject.getSelectedItemPosition();
        if (comments.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Comments", Toast.LENGTH_LONG).show();
            return;
        }
        // The upper bound keeps subjects.get(subject) in range if the list holds fewer entries
        // than the selected position.
        if (category < 0 || subject < 0 || subject >= subjects.size()) {
            Toast.makeText(getApplicationContext(), "Please Select Category and Subject", Toast.LENGTH_LONG).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_KFON_NEW_ISSUE_REQUEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only an exact "Success" after trimming counts. The list opens and this
                        // screen finishes, so Back does not return to the submitted form.
                        if (response.trim().equals("Success")) {
                            Toast.makeText(getApplicationContext(), "Ticket Raised Successfully.!", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(EmployeeFieldIssueCreation.this, EmployeeFieldIssueTicketList.class));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Ticket Creation Failed.!", Toast.LENGTH_LONG).show();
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
                params.put("category", categoryIds.get(category));
                // The subject is posted as its text, while the category is posted as its id.
                params.put("subject", subjects.get(subject));
                params.put("comments", comments);
                return params;
            }
        };
        requestQueue.add(request);
    }
}
