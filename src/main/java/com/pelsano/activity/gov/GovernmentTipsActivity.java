/*
 * Prompt screen that lets the user finish or transfer a document. It takes id and
 * DocumentPathOrder from its intent. Either button forwards both values to GovernmentAgreeActivity
 * with Flag set to "完成" (finish) for R.id.ok or "转办" (transfer) for R.id.zb. It then closes, so
 * going back from the next screen skips this prompt.
 */
package com.pelsano.activity.gov;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.abs.kit.KitLog;
import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.SysApplication;

public class GovernmentTipsActivity extends MpBaseUI implements View.OnClickListener {
    /**
     * 选择完成或转办的提示页
     */
    String id;
    String DocumentPathOrder;
    Button ok;
    Button zb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_tips);
        SysApplication.getInstance().addActivity(this);
        id = getIntent().getStringExtra("id");
        // Passed through unchanged to the next screen.
        DocumentPathOrder = getIntent().getStringExtra("DocumentPathOrder");
        ok = (Button) findViewById(R.id.ok);
        zb = (Button) findViewById(R.id.zb);
        ok.setOnClickListener(this);
        zb.setOnClickListener(this);
    }

    /**
     * Closes the prompt without starting anything.
     */
    public void close(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        KitLog.e("=====");
        switch (v.getId()) {
            case R.id.ok:
                startActivity(new Intent(GovernmentTipsActivity.this, GovernmentAgreeActivity.class).putExtra("id", id).putExtra("Flag", "完成").putExtra("DocumentPathOrder", DocumentPathOrder));
                // Finishing after the start removes the prompt from the back stack.
                finish();
                break;
            case R.id.zb:
                startActivity(new Intent(GovernmentTipsActivity.this, GovernmentAgreeActivity.class).putExtra("id", id).putExtra("Flag", "转办").putExtra("DocumentPathOrder", DocumentPathOrder));
                finish();
                break;
            default:
                break;
        }
    }


}
