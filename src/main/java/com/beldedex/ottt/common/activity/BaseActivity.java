package com.beldedex.ottt.common.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Runs initView, initListener and initData, in that order, once onCreate has set the content.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected void initData() {
    }
}
