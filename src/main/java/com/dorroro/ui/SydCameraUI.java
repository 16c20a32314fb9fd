/*
 * Runs a back-camera capture screen on android.hardware.Camera. The camera is opened in onResume
 * and released in onPause, while the SurfaceHolder callbacks track whether the preview surface
 * exists. Preview starts from openCamera or from surfaceCreated, whichever finds the other already
 * ready. The take button calls takePicture once, guarded by taking. onPictureTaken then rotates,
 * scales and writes the picture and returns its path, or on failure restarts the preview for
 * another try.
 */
package com.dorroro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.dorroro.camera.CameraParaUtil;
import com.pelsano.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera screen on the back camera. The caller passes CameraParaUtil.picQuality (JPEG quality),
 * picWidth (largest width of the saved picture) and previewWidth (wanted preview width). The
 * picture is turned upright, saved as a JPEG in the app's Pictures/sydPhoto folder and its path returned under
 * CameraParaUtil.picturePath with RESULT_OK; "取消" or back returns RESULT_CANCELED.
 */
public class SydCameraUI extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

    /**
     * The same id is used both to open the camera and to read its mounting orientation, so both
     * refer to one device.
     */
    private static final int CAMERA_ID = 0;

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * surfaceReady is true from surfaceCreated until surfaceDestroyed. Preview needs both this
     * flag and an open camera.
     */
    private boolean surfaceReady;
    /**
     * taking is set when a capture starts and cleared in openCamera and failed, so repeated taps
     * cannot issue a second takePicture while one is pending.
     */
    private boolean taking;
    private int picQuality;
    private int picWidth;
    private int previewWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.syd_camera_ui);
        // Missing extras fall back to quality 70, picture width 1536 and preview width 1280.
        picQuality = getIntent().getIntExtra(CameraParaUtil.picQuality, 70);
        picWidth = getIntent().getIntExtra(CameraParaUtil.picWidth, 1536);
        previewWidth = getIntent().getIntExtra(CameraParaUtil.previewWidth, 1280);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
        holder = surfaceView.getHolder();
        holder.addCallback(this);

        findViewById(R.id.camera_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After onPause the camera is null, so taps between pause and resume do nothing.
                if (camera != null && !taking) {
                    taking = true;
                    camera.takePicture(null, null, SydCameraUI.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera field is nulled after release so the surface callbacks and the take button
        // treat the camera as closed.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        try {
            camera = Camera.open(CAMERA_ID);
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // closestWidth returns null for a null or empty list, and in that case the camera keeps
        // its default size.
        Camera.Size previewSize = closestWidth(parameters.getSupportedPreviewSizes(), previewWidth);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        Camera.Size pictureSize = closestWidth(parameters.getSupportedPictureSizes(), picWidth);
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        // This quality applies to the camera's own JPEG. The same value is used again when the
        // rotated picture is re-encoded.
        parameters.setJpegQuality(picQuality);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // setDisplayOrientation turns only the on-screen preview; the JPEG bytes are rotated later
        // in onPictureTaken.
        camera.setDisplayOrientation(cameraRotation());
        taking = false;
        // If the surface already exists, as on a resume after a pause, the preview starts here;
        // otherwise surfaceCreated starts it.
        if (surfaceReady) {
            startPreview();
        }
    }

    /**
     * Picks the size with the smallest absolute width gap and ignores height. Because the
     * comparison is strict, the first of several equal gaps wins. Example: for 1536 among widths
     * 1920, 1280 and 640, the gaps are 384, 256 and 896, so 1280 is chosen.
     */
    private static Camera.Size closestWidth(List<Camera.Size> sizes, int width) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width - width) < Math.abs(best.width - width)) {
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * Degrees the camera image must turn clockwise to stand upright on the screen.
     */
    private int cameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CAMERA_ID, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Subtracts the display rotation from the sensor's mounting angle, and adding 360 keeps
        // the value non-negative. With a sensor at 90, ROTATION_0 gives 90 and ROTATION_270 gives
        // (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        if (camera != null) {
            // The camera stays open here and is released only in onPause.
            camera.stopPreview();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // A null bitmap means the JPEG bytes could not be decoded.
        if (bitmap == null) {
            failed();
            return;
        }
        Matrix matrix = new Matrix();
        int rotation = cameraRotation();
        matrix.postRotate(rotation);
        // After a 90 or 270 degree turn, the upright width is the decoded height. Example: a
        // 4000x3000 JPEG at rotation 90 is 3000 wide upright; that is above 1536, so the scale is
        // 1536/3000 = 0.512 and the result is about 1536x2048.
        int uprightWidth = rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        if (uprightWidth > picWidth) {
            float scale = (float) picWidth / uprightWidth;
            matrix.postScale(scale, scale);
        }
        // createBitmap applies the rotate-then-scale matrix in one pass, with filtering on.
        Bitmap picture = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "sydPhoto");
        dir.mkdirs();
        // The name uses the time in milliseconds, so each capture gets its own file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, picQuality, out);
        } catch (IOException e) {
            e.printStackTrace();
            failed();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CameraParaUtil.picturePath, file.getPath()));
        finish();
    }

    /**
     * takePicture stops the preview, so the preview must be restarted here; clearing taking lets
     * the take button work again.
     */
    private void failed() {
        Toast.makeText(this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
        taking = false;
        if (camera != null) {
            camera.startPreview();
        }
    }
}
