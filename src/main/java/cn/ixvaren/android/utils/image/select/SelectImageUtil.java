/*
 * Starts the image picker screen, ImageSelectActivity, for either a single or a multiple
 * selection, and offers two helpers for image files. Each selectImage overload builds an Intent,
 * tags it with a requester id taken from the current time in milliseconds, and returns that id to
 * the caller. The shorter overloads only fill in defaults: no crop, not camera only, and no
 * maximum count. getPicRealPathFromURI turns a result Intent's URI into a file path, and
 * notifySystemScanOneFile asks the media scanner to index one file.
 */
package cn.ixvaren.android.utils.image.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public abstract class SelectImageUtil {
    public static long selectImageSingle(Activity activity) {
        return selectImageSingle(activity, false, false);
    }

    public static long selectImageSingle(Activity activity, boolean needCrop) {
        return selectImageSingle(activity, needCrop, false);
    }

    /**
     * Mode 1 marks a single pick. The crop and camera-only flags are always written, so the picker
     * receives false rather than a missing extra. The returned id is the same value placed in
     * requester_id.
     */
    public static long selectImageSingle(Activity activity, boolean needCrop, boolean cameraMode) {
        long requesterId = System.currentTimeMillis();
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("select_image_mode", 1);
        intent.putExtra("select_image_need_crop", needCrop);
        intent.putExtra("select_image_from_camera_only", cameraMode);
        activity.startActivity(intent);
        return requesterId;
    }

    public static long selectImageSingle(Fragment fragment) {
        return selectImageSingle(fragment, false, false);
    }

    public static long selectImageSingle(Fragment fragment, boolean needCrop) {
        return selectImageSingle(fragment, needCrop, false);
    }

    /**
     * Puts in the same extras as the Activity version, but the component is resolved against the
     * fragment's host activity and the launch goes through the fragment.
     */
    public static long selectImageSingle(Fragment fragment, boolean needCrop, boolean cameraMode) {
        long requesterId = System.currentTimeMillis();
        Intent intent = new Intent(fragment.getActivity(), ImageSelectActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("select_image_mode", 1);
        intent.putExtra("select_image_need_crop", needCrop);
        intent.putExtra("select_image_from_camera_only", cameraMode);
        fragment.startActivity(intent);
        return requesterId;
    }

    public static long selectImageMultiple(Activity activity, ArrayList<IImage> addedList) {
        return selectImageMultiple(activity, addedList, -1);
    }

    public static long selectImageMultiple(Fragment fragment, ArrayList<IImage> addedList) {
        return selectImageMultiple(fragment, addedList, -1);
    }

    /**
     * Mode 2 marks a multiple pick, and addedList is passed as the images already chosen. The
     * max-count extra is written only when maxCount is positive: 9 writes 9, while the default -1
     * or 0 leaves it absent.
     */
    public static long selectImageMultiple(Activity activity, ArrayList<IImage> addedList, int maxCount) {
        long requesterId = System.currentTimeMillis();
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("select_image_mode", 2);
        intent.putExtra("select_image_added_image_list", addedList);
        if (maxCount > 0) {
            intent.putExtra("select_image_max_count", maxCount);
        }
        activity.startActivity(intent);
        return requesterId;
    }

    public static long selectImageMultiple(Fragment fragment, ArrayList<IImage> addedList, int maxCount) {
        long requesterId = System.currentTimeMillis();
        Intent intent = new Intent(fragment.getActivity(), ImageSelectActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("select_image_mode", 2);
        intent.putExtra("select_image_added_image_list", addedList);
        if (maxCount > 0) {
            intent.putExtra("select_image_max_count", maxCount);
        }
        fragment.startActivity(intent);
        return requesterId;
    }

    public static String getPicRealPathFromURI(Activity activity, Intent data) {
        Uri uri = data.getData();
        String result = uri.toString();
        if (result.startsWith("file:")) {
            result = uri.getPath();
        } else if (result.startsWith("content:")) {
            Cursor cursor = activity.managedQuery(uri, new String[]{"_data"}, null, null, null);
            Objects.requireNonNull(cursor, "reader file field");
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                } else {
                    result = null;
                }
                // The cursor comes from managedQuery, which hands it to the activity. It is closed
                // here only below API 14, and any exception from closing is dropped.
                if (Build.VERSION.SDK_INT < 14) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Broadcasts the media-scan action with the file's file: URI so that the system indexes that
     * single file.
     */
    public static void  notifySystemScanOneFile(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
        context.sendBroadcast(scanIntent);
    }
}
