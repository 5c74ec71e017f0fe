/*
 * Callback contract through which an implementer is handed the selected BaseFragments instance.
 */
package com.beldedex.kuaikuai.Inteface;

import com.beldedex.kuaikuai.fragment.BaseFragments;

public interface BackHandledInterface {
	
	public abstract void setSelectedFragment(BaseFragments selectedFragment);
	
}
