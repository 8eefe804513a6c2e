package com.belvatia.tupinpin.tupinpin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the pictures and the JSON index on the device. The index, in the app's files dir, is a JSON
 * array whose element id names the camera photo that tile id was made from.
 */
public class FileManerger {
    public static final String INDEX_FILE_NAME = "index.json";
    private Activity activity;
    private String cameraPath;

    public FileManerger(Activity activity, String cameraPath) {
        this.activity = activity;
        this.cameraPath = cameraPath;
    }

    /**
     * The camera folder, DCIM/Camera, ending in '/'.
     */
    public static String getCameraPath(Activity activity) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera") + "/";
    }

    /**
     * Null when the file is missing or is no picture.
     */
    public static Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The text of the JSON index, or "" when there is none.
     */
    public static String loadjson(Activity activity) {
        File file = new File(activity.getFilesDir(), INDEX_FILE_NAME);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Decodes the photo sampled down to about size wide, never at full size, and turns it upright
     * by its EXIF orientation. Null when it can't be read.
     */
    public static Bitmap getRotatedBitmap(String path, double size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, (int) (options.outWidth / size));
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
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
