package com.beldedex.ottt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.beldedex.ottt.R;

/**
 * Holds a screen's content together with a fail view and an empty view, and shows one of the
 * three at a time.
 */
public class StateLayout extends FrameLayout {

    private View contentView;

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentView(int layoutId) {
        contentView = inflate(getContext(), layoutId, null);
        addView(contentView, 0);
    }

    public void showContentView() {
        show(contentView);
    }

    public void showFailView() {
        show(findViewById(R.id.state_fail));
    }

    public void showEmptyView() {
        show(findViewById(R.id.state_empty));
    }

    private void show(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(i) == view ? VISIBLE : GONE);
        }
    }
}
