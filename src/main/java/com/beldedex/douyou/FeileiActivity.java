/*
 * Shows the activity_feilei layout with no views bound and no data loaded.
 */
package com.beldedex.douyou;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class FeileiActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feilei);
    }

}
