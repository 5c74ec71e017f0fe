/*
 * Declares one callback that hands over a BaseFragments instance as the selected fragment.
 */
package com.beldedex.ottt.Inteface;

import com.beldedex.ottt.fragment.BaseFragments;

public interface  BackHandledInterface{
	
	void setSelectedFragment(BaseFragments selectedFragment);
}
