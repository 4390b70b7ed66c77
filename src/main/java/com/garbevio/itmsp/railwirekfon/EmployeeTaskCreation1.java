package com.garbevio.itmsp.railwirekfon;

import android.support.v7.app.AppCompatActivity;

public class EmployeeTaskCreation1 extends AppCompatActivity {
}
