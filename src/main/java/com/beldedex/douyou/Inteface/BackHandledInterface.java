/*
 * Lets the current Fragment report to its Activity that it is now the selected one.
 */
package com.beldedex.douyou.Inteface;

import com.beldedex.douyou.fragment.BaseFragments;

public interface BackHandledInterface {


    /**
     * 当前 Fragment 告诉 Activity, 自身已经设置为主要的（选定的）Fragment.
     */
    public abstract void setSelectedFragment(BaseFragments selectedFragment);
}
