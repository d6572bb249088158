package com.pelvovel.library.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import com.pelvovel.universalib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cuts an image to the square in its middle (the frame shown over it). Confirm returns RESULT_OK
 * with the path of the saved JPEG in EXTRA_OUTPUT_PATH ("outputPath"); cancel returns
 * RESULT_CANCELED.
 */
public class ImageCropActivity extends Activity {

    public static final String EXTRA_INPUT_PATH = "inputPath";
    public static final String EXTRA_OUTPUT_PATH = "outputPath";

    private static final int MAX_DECODE_SIDE = 2048;
    private static final int MAX_OUTPUT_SIDE = 800;

    private Bitmap mBitmap;

    public static Intent newIntent(Context context, String path) {
        return new Intent(context, ImageCropActivity.class).putExtra(EXTRA_INPUT_PATH, path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_INPUT_PATH);
        mBitmap = path == null ? null : decode(path);
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.universalib_activity_image_crop);
        CropImageView image = findViewById(R.id.universalib_crop_image);
        image.setImageBitmap(mBitmap);
        findViewById(R.id.universalib_crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.universalib_crop_confirm).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        Bitmap square = cropCenterSquare(mBitmap, MAX_OUTPUT_SIDE);
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_PATH, out.getPath()));
        finish();
    }

    /** Decodes the file no larger than MAX_DECODE_SIDE, turned upright by its EXIF orientation. */
    static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException ignored) {
            // no EXIF: keep as decoded
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The square in the middle of the bitmap, scaled down to at most maxSide. */
    static Bitmap cropCenterSquare(Bitmap bitmap, int maxSide) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return side > maxSide ? Bitmap.createScaledBitmap(square, maxSide, maxSide, true) : square;
    }
}
