/*
 * Shows the activity_xiaoxi layout and does nothing else: no state, listeners or requests.
 */
package com.beldedex.ottt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class XiaoxiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoxi);
    }
}
