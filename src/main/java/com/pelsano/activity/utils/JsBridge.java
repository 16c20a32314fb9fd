/*
 * Methods the screen supplies so that ManJsInterface can pass each page call on unchanged.
 */
package com.pelsano.activity.utils;

/**
 * 网页通过 ManJsInterface 调用的界面回调
 */
public interface JsBridge {

	void PromptWithStateMessage(int iState, String Msg);

	void Back();

	void BackAll();

	void openContent();

	void OpenContactViewClassIdDefaltVal(String classId, String defaltVal, String isLock);

	void AllowRotation(int iLandscape);
}
