/*
 * Loading dialog using the selfDialog style and a fixed loading layout; it does not close on
 * outside touches. Its nested Builer keeps a Context and a layout id, and build returns a new
 * dialog for that Context.
 */
package com.dorroro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.pelsano.activity.R;

public class SelfLoadingDialog extends Dialog {

	public SelfLoadingDialog(Context context) {
		super(context, R.style.selfDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout._loading_avi);
		this.setCanceledOnTouchOutside(false);
	}



	public static class Builer {

		private Context context;
		private int layoutId;

		public Builer(Context context) {
			this.context = context;
		}

		public Builer setLayoutId(int layoutId) {
			this.layoutId = layoutId;
			return this;
		}

		public SelfLoadingDialog build() {
			SelfLoadingDialog selfLoadingDialog = new SelfLoadingDialog(context);
			return selfLoadingDialog;
		}

	}
}
