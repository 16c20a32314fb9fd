package com.dorroro.camera;

/**
 * Intent extra keys of the camera screen (SydCameraUI): what the caller asks for and the path of
 * the picture it gets back.
 */
public class CameraParaUtil {
    /** int, JPEG quality 0-100 of the saved picture */
    public static final String picQuality = "picQuality";
    /** int, width in pixels of the saved (portrait) picture */
    public static final String picWidth = "picWidth";
    /** int, wanted width of the camera preview */
    public static final String previewWidth = "previewWidth";
    /** String, result: path of the saved picture */
    public static final String picturePath = "picturePath";
}
