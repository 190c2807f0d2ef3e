/*
 * Shows the welcome layout on creation and does nothing else here.
 */
package com.calbedor.zhoushannews.handler;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calbedor.zhoushannews.R;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }
}
