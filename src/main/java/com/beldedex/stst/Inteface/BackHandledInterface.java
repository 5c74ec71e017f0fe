/*
 * Lets a fragment pass itself to the host Activity as the selected one.
 */
package com.beldedex.stst.Inteface;

import com.beldedex.stst.fragment.BaseFragments;

public interface BackHandledInterface {
    /**
     * 把当前Fragment传递给Activity
     */
    public void setSelectedFragment(BaseFragments selectedFragment);

}
