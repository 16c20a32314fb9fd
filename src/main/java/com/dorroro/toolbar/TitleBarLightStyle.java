/*
 * A fixed light title bar style: white background, dark grey title, lighter grey side buttons,
 * white selector backgrounds and a visible pale divider line.
 */
package com.dorroro.toolbar;

import com.pelsano.activity.R;

/**
 * 
 * 功能:亮色的标题样式
 */
public class TitleBarLightStyle implements ITitleBarStyle {

	public int getBackgroundColor() {
		// Colors are packed ARGB ints. With alpha 0xff every color here is fully opaque.
		return 0xffffffff;
	}

	public int getTitleViewColor() {
		return 0xff222222;
	}

	public float getTitleViewSize() {
		return 16;
	}

	public int getLeftViewColor() {
		return 0xff666666;
	}

	public float getLeftViewSize() {
		return 14;
	}

	public int getRightViewColor() {
		return 0xffa4a4a4;
	}

	public float getRightViewSize() {
		return 14;
	}

	public int getLeftViewBackground() {
		return R.drawable.bar_selector_selectable_white;
	}

	public int getRightViewBackground() {
		return R.drawable.bar_selector_selectable_white;
	}

	public int getBackIconResource() {
		return R.drawable.back_n;
	}

	public int getLineBackgroundColor() {
		return 0xffececec;
	}

	public int getTitleBarHeight() {
		return 0;
	}

	public boolean getLineVisibility() {
		return true;
	}

}
