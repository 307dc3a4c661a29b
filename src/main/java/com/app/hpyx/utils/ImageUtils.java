/*
 * Builds the intents for picking, shooting and cropping a picture, and turns the Uris those steps
 * return into content Uris or file paths. The pieces fit in sequence. A File shot through
 * getCameraIntent gets a Uri from getImageContentUri. That Uri is handed to cropForN or
 * startPhotoZoom, whose output overwrites it. A picked image's Uri is resolved by getPath_above19
 * or getFilePath_below19, and both end in getDataColumn for content Uris. generatBitmap is
 * separate and renders a View off screen.
 */
package com.app.hpyx.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

/**
 * 拍照、相册、裁剪与图片路径工具类
 */
public class ImageUtils {

    /**
     * Must match the FileProvider authority in the manifest.
     */
    private static final String AUTHORITY = "com.app.hpyx.fileprovider";

    /**
     * 打开相册
     */
    public static Intent getAlbumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 拍照，照片写入 file。7.0 以上用 FileProvider
     */
    public static Intent getCameraIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, AUTHORITY, file));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        return intent;
    }

    /**
     * The MediaStore Uri of imageFile, inserted when absent. From Android 10 on, the FileProvider Uri.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        // Here no MediaStore lookup or insert by path happens. FileProvider throws unless the file
        // sits under a path declared for the provider.
        if (Build.VERSION.SDK_INT >= 29) {
            return FileProvider.getUriForFile(context, AUTHORITY, imageFile);
        }
        String filePath = imageFile.getAbsolutePath();
        // Looks up a MediaStore row whose DATA column equals the absolute path. On a match, its
        // _ID is appended to the images Uri, so id 42 ends in /images/media/42.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }
        if (cursor != null) {
            cursor.close();
        }
        // When no row matched, a new row is inserted holding only the path. insert may return
        // null, and the caller then receives that null.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 7.0 以上裁剪：同 startPhotoZoom，另加读写授权
     */
    public static Intent cropForN(Uri uri) {
        Intent intent = startPhotoZoom(uri);
        // The read and write grants let the crop app open the content Uri and write its result
        // back into it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * 1:1 裁剪。结果写回 uri 本身，所以裁剪后的图片覆盖原照片
     */
    public static Intent startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // No bitmap is asked for in the result, so the output Uri is the only place the crop
        // lands.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    /**
     * 4.4 以上：由 Uri 取文件路径（DocumentsContract、content、file 三种），失败返回 null
     */
    public static String getPath_above19(Context context, Uri uri) {
        // Document Uris come from the system picker. Their authority decides how the document id
        // maps to a path, and an unknown authority gives null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // External-storage ids look like primary:DCIM/a.jpg. These map to the primary
                // storage root plus the part after the colon, while ids on other volumes give
                // null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // Download ids are numeric and are appended to the public downloads Uri. A
                    // non-numeric id returns null instead of throwing.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                // Media ids look like image:123. The prefix picks the table, and the number
                // becomes the _ID selection argument.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // An unknown prefix, or an id with nothing after the colon, gives null.
                if (contentUri == null || split.length < 2) {
                    return null;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 4.4 以下：由 content Uri 取文件路径，失败返回 null
     */
    public static String getFilePath_below19(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Queries the Uri for the DATA column and returns the first row's value. It returns null when
     * there is no row or the query throws, and the cursor is closed on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 把一个未显示的 View 画成图片。View 会被测量并布局，之后 getWidth() 可用
     */
    public static Bitmap generatBitmap(View view) {
        // UNSPECIFIED in both directions lets the view measure to the size of its own content, and
        // the bitmap takes exactly that size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap throws when the measured width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
