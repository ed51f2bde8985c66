package com.valrora.activity;

public final class StyleableIds {
	public static final int[] CToolBar = { 0x7f010000, 0x7f010001, 0x7f010002 };
	public static final int CToolBar_checkbox_left = 1;
	public static final int CToolBar_checkbox_middle = 0;
	public static final int CToolBar_checkbox_right = 2;

	 public static final int   CompoundButton_android_button  = 0;

	 public static final int[]   CompoundButton  = { 0x01010107 };
}
