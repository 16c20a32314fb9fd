/*
 * Empty subclass of MpBaseUI that RulesActivity and UpdateActivity extend.
 */
package com.pelsano.activity.activity;

import com.dorroro.base.MpBaseUI;

public class TopActivity extends MpBaseUI {
}
