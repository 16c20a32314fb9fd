package com.dorroro.toolbar;

/**
 * A title bar style supplies colors as ARGB ints, text sizes as floats, and backgrounds and the
 * back icon as drawable resource ids.
 */
public interface ITitleBarStyle {

	public int getBackgroundColor();// 控件的背景颜色

	public int getTitleViewColor();// 控件标题获取颜色

	public float getTitleViewSize(); // 标题字体大小

	public int getLeftViewColor();// 控件左侧按钮获取颜色

	public float getLeftViewSize(); // 左侧按钮字体大小

	public int getRightViewColor();// 控件右侧按钮文字颜色

	public float getRightViewSize(); // 右侧按钮字体大小

	public int getLeftViewBackground();// 返回按背景

	public int getRightViewBackground();// 获取按钮背景

	public int getBackIconResource();// 返回按钮图片

	public int getLineBackgroundColor();// 下划线背景颜色

	public int getTitleBarHeight();// 控件的高度

	public boolean getLineVisibility();// 下划线是否显示
}
