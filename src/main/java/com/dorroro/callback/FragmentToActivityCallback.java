/*
 * Gives a fragment a way to pass an OrganizationCallbackBean to its host activity when a button is
 * clicked.
 */
package com.dorroro.callback;

import com.dorroro.bean.OrganizationCallbackBean;

public interface FragmentToActivityCallback {

    public void onBtnClick(OrganizationCallbackBean bean);
}
