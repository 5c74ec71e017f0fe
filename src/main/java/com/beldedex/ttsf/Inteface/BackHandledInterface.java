/*
 * Declares one callback that tells the implementer which BaseFragments instance is currently
 * selected.
 */
package com.beldedex.ttsf.Inteface;

import com.beldedex.ttsf.fragment.BaseFragments;

public interface BackHandledInterface {
    /**
     * 当前选中的Fragment
     * @param selectedFragment
     */
    public abstract void setSelectedFragment(BaseFragments selectedFragment);
}
