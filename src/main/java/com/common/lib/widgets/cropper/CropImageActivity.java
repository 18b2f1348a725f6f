package com.common.lib.widgets.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the album or the camera (Android's own pick and capture screens), crops it
 * (the centred square, or the whole picture for a free crop), saves it as a JPEG in the app's
 * cache dir and returns RESULT_OK with the file's path in the extra tag_crop_image_result_path.
 * Started for result with request code 9999 by crop().
 */
public class CropImageActivity extends Activity {

    public static final int REQUEST_CODE_CROP = 9999;
    public static final String TAG_CROP_IMAGE_RESULT_PATH = "tag_crop_image_result_path";

    private static final String EXTRA_CHOOSE_TYPE = "choose_image_type";
    private static final String EXTRA_CROP_TYPE = "crop_image_type";
    private static final String STATE_CAMERA_URI = "camera_uri";
    private static final int REQUEST_CODE_PICK = 1;
    /** Longest side of the saved picture. */
    private static final int MAX_SIZE = 1280;

    public enum ChooseImageType {
        TYPE_CHOOSE_FROM_ALBUM, TYPE_CHOOSE_FROM_CAMERA
    }

    public enum CropImageType {
        TYPE_CROP_IMAGE_SQUARE, TYPE_CROP_IMAGE_FREE
    }

    /** Where the camera writes the photo (a MediaStore entry), or null when it returns a thumbnail. */
    private Uri mCameraUri;

    public static void crop(Activity activity, ChooseImageType chooseType, CropImageType cropType) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(EXTRA_CHOOSE_TYPE, chooseType);
        intent.putExtra(EXTRA_CROP_TYPE, cropType);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            return;
        }
        Intent intent;
        if (getIntent().getSerializableExtra(EXTRA_CHOOSE_TYPE) == ChooseImageType.TYPE_CHOOSE_FROM_CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            } catch (SecurityException e) {
                // No storage permission: the camera then returns a small picture instead.
                mCameraUri = null;
            }
            if (mCameraUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            }
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
        }
        try {
            startActivityForResult(intent, REQUEST_CODE_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, mCameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            if (data != null && data.getParcelableExtra("data") != null) {
                // A camera given no EXTRA_OUTPUT returns a small picture in "data".
                bitmap = (Bitmap) data.getParcelableExtra("data");
            } else if (data != null && data.getData() != null) {
                bitmap = decode(data.getData());
            } else if (mCameraUri != null) {
                bitmap = decode(mCameraUri);
            }
            if (bitmap != null) {
                path = save(cropCenter(bitmap));
            }
        }
        if (mCameraUri != null) {
            getContentResolver().delete(mCameraUri, null, null);
        }
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra(TAG_CROP_IMAGE_RESULT_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Decodes the picture scaled down by a power of two so its longest side is near MAX_SIZE.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * The centred square for a square crop, otherwise the whole picture; scaled to MAX_SIZE at most.
     */
    private Bitmap cropCenter(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (getIntent().getSerializableExtra(EXTRA_CROP_TYPE) == CropImageType.TYPE_CROP_IMAGE_SQUARE) {
            int size = Math.min(width, height);
            bitmap = Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
            width = height = size;
        }
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(width, height));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
        }
        return bitmap;
    }

    private String save(Bitmap bitmap) {
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
