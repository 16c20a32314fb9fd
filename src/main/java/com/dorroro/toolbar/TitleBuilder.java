/*
 * Collects a title, left and right texts and left and right icons on a Builder. Calling build()
 * creates a TitleBuilder, and its constructor applies them to the TitleBar at once, so nothing
 * reaches the bar until build() runs.
 */
package com.dorroro.toolbar;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * 
 * 功能:Title 标题栏类
 */
public class TitleBuilder {

	TitleBar titleBar;
	Builder builder;

	public TitleBuilder(TitleBar titleBar, Builder builder) {
		this.titleBar = titleBar;
		this.builder = builder;
		// Values are applied during construction, so creating the object is enough to update the
		// bar.
		bindValue();
	}

	/**
	 * Texts are applied only when non-empty, so an empty title leaves the bar's current text
	 * alone. Icons are always passed on, null included.
	 */
	private void bindValue() {
		if (isNotNull(builder.title)) {
			titleBar.setTitle(builder.title);
		}
		if (isNotNull(builder.rightTitle)) {
			titleBar.setRightTitle(builder.rightTitle);
		}
		titleBar.setRightIcon(builder.rightIcon);
		if (isNotNull(builder.leftTitle)) {
			titleBar.setLeftTitle(builder.leftTitle);
		}
		titleBar.setLeftIcon(builder.leftIcon);

	}

	/**
	 * True only for a non-null text of length at least one. TextUtils.isEmpty already covers null
	 * and zero length.
	 */
	private boolean isNotNull(CharSequence title) {
		return !(TextUtils.isEmpty(title)||"".equals(title)||title.length()==0);
	}

	public static class Builder {

		TitleBar titleBar;
		CharSequence title;
		CharSequence leftTitle;
		Drawable leftIcon;
		CharSequence rightTitle;
		Drawable rightIcon;

		public Builder(TitleBar titleBar) {
			this.titleBar = titleBar;
		}

		public Builder title(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder leftTitle(CharSequence leftTitle) {
			this.leftTitle = leftTitle;
			return this;
		}

		public Builder leftIcon(Drawable leftIcon) {
			this.leftIcon = leftIcon;
			return this;
		}

		public Builder rightTitle(CharSequence rightTitle) {
			this.rightTitle = rightTitle;
			return this;
		}

		public Builder rightIcon(Drawable rightIcon) {
			this.rightIcon = rightIcon;
			return this;
		}

		/**
		 * Each call builds a new TitleBuilder and re-applies every stored value, so one Builder
		 * can be built more than once.
		 */
		public TitleBuilder build() {
			return new TitleBuilder(titleBar, this);
		}

	}

}
