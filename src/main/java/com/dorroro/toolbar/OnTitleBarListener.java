/*
 * Callback for clicks on a title bar's left button, its title and its right button.
 */
package com.dorroro.toolbar;

import android.view.View;

/**
 * 
 * 功能:标题栏点击事件
 */
public interface OnTitleBarListener {

	void onLeftClick(View v);

	void onTitleClick(View v);

	void onRightClick(View v);

}
