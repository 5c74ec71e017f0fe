package com.beldedex.stnn.Inteface;

import com.beldedex.stnn.fragment.BaseFragments;

/**
 * This interface must be implemented for activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface BackHandledInterface {

    /**
     * 
     * @param selectedFragment
     *            设置当前所选中的fragment
     */
    public abstract void setSelectedFragment(BaseFragments selectedFragment);
}
