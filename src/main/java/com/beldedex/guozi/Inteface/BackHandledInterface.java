package com.beldedex.guozi.Inteface;

import com.beldedex.guozi.fragment.BaseFragments;

/**
 * Lets a fragment tell its host activity that it is the currently selected one.
 */
public interface BackHandledInterface {

    public void setSelectedFragment(BaseFragments backHandledFragment);
}
