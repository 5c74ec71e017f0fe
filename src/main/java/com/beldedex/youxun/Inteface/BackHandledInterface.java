package com.beldedex.youxun.Inteface;

import com.beldedex.youxun.fragment.BaseFragments;

/**
 * Lets the Activity know which fragment is currently selected when fragments are switched.
 */
public interface BackHandledInterface {

	public abstract void setSelectedFragment(BaseFragments selectedFragment);
}
