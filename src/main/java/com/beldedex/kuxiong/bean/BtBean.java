/*
 * Holds a reply whose data is one btsy object with three lists. isBest and islatest rows carry
 * only image, name and softId, while BT rows also carry keys, an int size and a version.
 */
package com.beldedex.kuxiong.bean;

import java.util.ArrayList;

public class BtBean {
	public String code;
	public btsy data;
	public String msg;
	public String page;
public class btsy{
		public ArrayList<BtBean.btsy.Best> isBest;
		public ArrayList<BtBean.btsy.Btyx> BT;
		public ArrayList<BtBean.btsy.Latest> islatest;
		public class Best{
			public String Img;
			public String resName;
			public String softId;
		}
		public class Btyx{
			public String Img;
			public String Keys;
			public int ResSize;
			public String ResVer;
			public String resName;
			public String softId;
		}
		public class Latest{
			public String Img;
			public String resName;
			public String softId;
		}

}
}
