/*
 * Callback through which a fragment registers itself as the currently selected BaseFragments.
 */
package com.beldedex.gm.Inteface;

import com.beldedex.gm.fragment.BaseFragments;

public interface BackHandledInterface {

	public void setSelectedFragment(BaseFragments backHandledFragment);
}
