package com.pelsano.activity.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelsano.activity.R;

/**
 * Screen shown as a dialog that asks where a new photo comes from. It finishes with the choice as
 * its result code: CAMERA_CODE, ALBUM_CODE or CANCEL_CODE (back or a tap outside give
 * RESULT_CANCELED).
 */
public class PhotoSelectDialog extends Activity implements View.OnClickListener {
    /** Result codes; they differ from RESULT_OK and RESULT_CANCELED. */
    public static final int CAMERA_CODE = 1;
    public static final int ALBUM_CODE = 2;
    public static final int CANCEL_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_select_dialog);
        findViewById(R.id.photo_select_camera).setOnClickListener(this);
        findViewById(R.id.photo_select_album).setOnClickListener(this);
        findViewById(R.id.photo_select_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_select_camera:
                setResult(CAMERA_CODE);
                break;
            case R.id.photo_select_album:
                setResult(ALBUM_CODE);
                break;
            default:
                setResult(CANCEL_CODE);
                break;
        }
        finish();
    }
}
