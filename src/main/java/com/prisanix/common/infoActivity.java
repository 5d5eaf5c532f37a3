package com.prisanix.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * "More info" screen of the start page: what the app does.
 */
public class infoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
