/*
 * Callback through which one BaseFragments instance is reported as the selected one.
 */
package com.beldedex.duobao.Inteface;

import com.beldedex.duobao.fragment.BaseFragments;

public interface BackHandledInterface {
    public abstract void setSelectedFragment(BaseFragments selectedFragment);
}
