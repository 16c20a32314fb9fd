/*
 * Holds the texts and listeners passed to the setters and applies them to the views in onCreate.
 * They must therefore be set before the first show(); later changes do not reach views that are
 * already built. Each button dismisses the dialog before it calls its listener, and a touch
 * outside the dialog does not close it.
 */
package com.dorroro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsano.activity.R;

/**
 * Confirm dialog: title, message and two buttons. Either button closes the dialog; the yes
 * button then calls its listener.
 */
public class SelfHintDialog extends Dialog {

    private String titleStr;
    private String messageStr;
    private String yesStr;
    private String noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public SelfHintDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_hint_dialog);
        // Only a button or the back key closes the dialog; touches outside are ignored.
        setCanceledOnTouchOutside(false);

        TextView title = (TextView) findViewById(R.id.self_hint_title);
        TextView message = (TextView) findViewById(R.id.self_hint_message);
        TextView yes = (TextView) findViewById(R.id.self_hint_yes);
        TextView no = (TextView) findViewById(R.id.self_hint_no);
        title.setText(titleStr);
        message.setText(messageStr);
        // Null button text keeps the label from the layout.
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener finds it
                // already closing.
                dismiss();
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    /**
     * Overloads Dialog.setTitle(CharSequence): a String argument selects this one, which only
     * stores the text for onCreate and does not set the window title.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

    public void setMessage(String message) {
        messageStr = message;
    }

    /**
     * Sets text and listener together; null text keeps the layout's label while still installing
     * the listener.
     */
    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        yesStr = str;
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        noStr = str;
        noOnclickListener = listener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
