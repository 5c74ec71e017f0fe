/*
 * Contract through which a host is told which BaseFragments instance is currently selected.
 */
package com.beldedex.kuxiong.Inteface;

import com.beldedex.kuxiong.fragment.BaseFragments;

public interface BackHandledInterface{
         //接口，强制必须实现这个方法
         public void setSelectedFragment(BaseFragments selectedFragment);
}
