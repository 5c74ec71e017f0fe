/*
 * Shows the activity_feilei layout and does nothing more.
 */
package com.beldedex.ottt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class FeileiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feilei);
    }
}
