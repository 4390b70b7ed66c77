/*
 * Reads the sub task's ids, name and completed quantity from the starting intent, and the user's
 * uid from the local SQLite store, then shows the name and quantity. On submit, a non-empty
 * offered quantity is posted with Volley as four form fields. A "Success" reply finishes the
 * screen; any other reply, or a network error, leaves it open with the quantity kept so the FE can
 * retry. The request queue is created on the first submit and stopped when the screen is
 * destroyed.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Raises an inspection request for a sub task, opened from the list of sub tasks ready for
 * inspection. The FE enters the quantity offered for inspection; the request then shows in the FE's
 * inspection requests and in the district PMA's list.
 */
public class InspectionRequestCreation extends AppCompatActivity {
    /**
     * Null until the first submit, then reused for later ones.
     */
    private RequestQueue requestQueue;
    String task_pk_subtaskid;
    String task_id;
    String taskname;
    String completed_qty;
    String uid;
    EditText etOfferedQty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspectionrequestcreation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // The extras are required: a start without them gives null here, and the next line throws.
        Bundle extras = getIntent().getExtras();
        task_pk_subtaskid = extras.getString("task_pk_subtaskid");
        task_id = extras.getString("task_id");
        taskname = extras.getString("taskname");
        completed_qty = extras.getString("completed_qty");
        // Read once here; this is the value sent as "uid" with every request from this screen.
        uid = new SQLiteHandler(getApplicationContext()).getUserDetails().get("uid");

        ((TextView) findViewById(R.id.tvTaskName)).setText(taskname);
        ((TextView) findViewById(R.id.tvQty)).setText(getString(R.string.fmt_estimated_qty, completed_qty));
        etOfferedQty = (EditText) findViewById(R.id.etOfferedQty);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Posts the inspection request; an empty quantity sends nothing.
     */
    private void submit() {
        // Trimmed so that blanks alone count as empty; only emptiness is checked, and the text is
        // otherwise posted as typed.
        final String offered_qty = etOfferedQty.getText().toString().trim();
        if (offered_qty.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Offered Quantity", Toast.LENGTH_LONG).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_SAVE_INS_REQUEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is trimmed so a trailing newline still matches; any other text
                        // counts as a failure.
                        if (response.trim().equals("Success")) {
                            Toast.makeText(getApplicationContext(), "Inspection Requested Successfully.!", Toast.LENGTH_LONG).show();
                            // Finishing returns to the screen that started this one.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Inspection Request Failed.!", Toast.LENGTH_LONG).show();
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
                params.put("task_pk_subtaskid", task_pk_subtaskid);
                params.put("task_id", task_id);
                params.put("offered_qty", offered_qty);
                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of the queue this screen made; the queue is null if nothing
        // was submitted.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
