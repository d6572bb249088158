package com.pelvovel.library;

import android.app.Activity;

import com.pelvovel.library.view.ImagePickActivity;

/**
 * Picks images from the gallery or takes a photo, through Android's own apps. The result comes
 * back to the calling activity's onActivityResult with REQUEST_CODE (66) and, on RESULT_OK, the
 * local file paths in the extra "outputList" (an ArrayList of String).
 */
public final class ImagePicker {

    public static final int REQUEST_CODE = 66;
    public static final String EXTRA_OUTPUT_LIST = "outputList";

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /** Up to count images from the gallery. */
    public void pickImage(Activity activity, int count) {
        activity.startActivityForResult(
                ImagePickActivity.newIntent(activity, ImagePickActivity.MODE_PICK, count, false), REQUEST_CODE);
    }

    /** One photo from the camera. */
    public void takePhoto(Activity activity) {
        activity.startActivityForResult(
                ImagePickActivity.newIntent(activity, ImagePickActivity.MODE_CAMERA, 1, false), REQUEST_CODE);
    }

    /** One image from the gallery; with crop it is cut to a square first. */
    public void pickAvatar(Activity activity, boolean crop) {
        activity.startActivityForResult(
                ImagePickActivity.newIntent(activity, ImagePickActivity.MODE_PICK, 1, crop), REQUEST_CODE);
    }
}
