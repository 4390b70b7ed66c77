package com.garbevio.itmsp.railwirekfon;

import android.support.v7.app.AppCompatActivity;

public class KfonTaskDetailView extends AppCompatActivity {
}
