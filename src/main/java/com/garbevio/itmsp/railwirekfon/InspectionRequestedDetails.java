/*
 * Shows one inspection request from the intent extras, most of them through format strings, and
 * reads the PMA's uid from the local SQLite store. On submit, the radio group's choice becomes
 * "Approved" or "Rejected" and the remarks are checked. Volley then posts the uid, request id,
 * decision and remarks as form fields. A "Success" reply clears back to the PMA list; other
 * replies and network errors leave the form as filled. The request queue is made on the first
 * submit and stopped on destroy.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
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
 * Details of one inspection request of the district, opened from the PMA's list. The PMA approves
 * or rejects it, with remarks (needed for a rejection); the list then opens again with the new
 * status.
 */
public class InspectionRequestedDetails extends AppCompatActivity {
    /**
     * Null until the first submit, then reused.
     */
    private RequestQueue requestQueue;
    String inspec_id;
    String uid;
    RadioGroup rgDecision;
    EditText etRemarks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspectionrequesteddetails);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // The extras are required: without them this is null and the reads below throw. Only
        // inspec_id is kept for the request; the other extras are for display only.
        Bundle extras = getIntent().getExtras();
        inspec_id = extras.getString("inspec_id");
        uid = new SQLiteHandler(getApplicationContext()).getUserDetails().get("uid");

        ((TextView) findViewById(R.id.tvTaskName)).setText(extras.getString("taskname"));
        ((TextView) findViewById(R.id.tvSubtask)).setText(extras.getString("subtask"));
        ((TextView) findViewById(R.id.tvCategory)).setText(getString(R.string.fmt_category, extras.getString("category")));
        ((TextView) findViewById(R.id.tvEstimatedQty)).setText(getString(R.string.fmt_estimated_qty, extras.getString("completed_qty")));
        ((TextView) findViewById(R.id.tvOfferedQty)).setText(getString(R.string.fmt_offered_qty, extras.getString("offered_qty")));
        ((TextView) findViewById(R.id.tvRequestDate)).setText(getString(R.string.fmt_requested_on, extras.getString("inspection_req_date")));
        ((TextView) findViewById(R.id.tvDcStatus)).setText(getString(R.string.fmt_dc_status, extras.getString("dc_status"), extras.getString("dc_date")));
        ((TextView) findViewById(R.id.tvBelStatus)).setText(getString(R.string.fmt_bel_status, extras.getString("bel_status"), extras.getString("bel_date")));
        rgDecision = (RadioGroup) findViewById(R.id.rgDecision);
        etRemarks = (EditText) findViewById(R.id.etRemarks);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Posts the decision. Without a decision, or a rejection without remarks, nothing is sent.
     */
    private void submit() {
        final String remarks = etRemarks.getText().toString().trim();
        int checked = rgDecision.getCheckedRadioButtonId();
        // getCheckedRadioButtonId gives -1 when no button in the group is checked.
        if (checked == -1) {
            Toast.makeText(getApplicationContext(), "Please Select Approve or Reject", Toast.LENGTH_LONG).show();
            return;
        }
        // Any checked button other than rbApprove counts as a rejection.
        final String decision = checked == R.id.rbApprove ? "Approved" : "Rejected";
        // Remarks may be empty on approval; they are then sent as an empty string.
        if (decision.equals("Rejected") && remarks.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Remarks", Toast.LENGTH_LONG).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_PMA_INSPECTION_REQ_SUBMIT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("Success")) {
                            // The decision word is reused in the message, so a rejection shows
                            // "Inspection Rejected Successfully.!".
                            Toast.makeText(getApplicationContext(), "Inspection " + decision + " Successfully.!", Toast.LENGTH_LONG).show();
                            // The list under this screen is opened again, so it loads the new status.
                            Intent intent = new Intent(InspectionRequestedDetails.this, PMAInspectionRequestedList.class);
                            // With CLEAR_TOP, if the list is already in the back stack, the
                            // screens above it are closed and it is started anew rather than
                            // stacking a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // Also finished directly, for the case where no list is below it and
                            // CLEAR_TOP has nothing to clear.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Inspection Update Failed.!", Toast.LENGTH_LONG).show();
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
                params.put("inspec_id", inspec_id);
                params.put("decision", decision);
                params.put("remarks", remarks);
                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue this screen made, if a submit created one.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
