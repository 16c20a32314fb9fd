package com.pelsano.activity.activity;

import com.dorroro.base.MpBaseUI;

/**
 * 父类Activity
 */
public class TopNActivity extends MpBaseUI {
}
