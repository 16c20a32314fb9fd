/*
 * Subclass of MpBaseUI that adds no fields or methods.
 */
package com.pelsano.activity.activity;

import com.dorroro.base.MpBaseUI;

public class MaopBaseUI extends MpBaseUI {


}
