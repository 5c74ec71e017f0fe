package com.beldedex.ottt.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldedex.ottt.Inteface.BackHandledInterface;
import com.beldedex.ottt.R;
import com.beldedex.ottt.http.JsonRequestCallback;
import com.beldedex.ottt.view.StateLayout;

/**
 * Base of every tab: its layout sits in a StateLayout, and initView, initListener and initData run
 * in that order once the view is made. The fragment the user sees is handed to a
 * BackHandledInterface activity, so that Back reaches it first.
 */
public abstract class BaseFragments extends Fragment implements JsonRequestCallback {

    protected Activity context;
    protected StateLayout stateLayout;

    /** The layout id of the fragment's content. */
    public abstract Object getContentView();

    public abstract CharSequence getTitle();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    /** True when the fragment has handled Back itself. */
    public abstract boolean onBackPressed();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        stateLayout = (StateLayout) inflater.inflate(R.layout.state_layout, container, false);
        stateLayout.setContentView((Integer) getContentView());
        initView();
        initListener();
        initData();
        return stateLayout;
    }

    public View findView(int id) {
        return stateLayout.findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getUserVisibleHint()) {
            select();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            select();
        }
    }

    private void select() {
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
