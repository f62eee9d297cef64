/*
 * Moves between picture files, MediaStore content uris and encoded forms: it finds or inserts a
 * file's media row, turns a uri back into a path, writes a bitmap to a cache JPEG and encodes a
 * bitmap as Base64 PNG. The methods share no state. getImageContentUri and getRealFilePath work in
 * opposite directions over the same DATA column, one from path to uri and the other from uri to
 * path.
 */
package com.welbevia.utillibrary.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    /**
     * The MediaStore content uri of a picture file, inserted when not yet known; null if neither.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        // The DATA lookup below is an exact string match, so the file's absolute path is what gets
        // compared.
        String filePath = imageFile.getAbsolutePath();
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Try-with-resources closes the cursor on every exit, including the early return. Only the
        // _ID column is fetched.
        try (Cursor cursor = context.getContentResolver().query(base, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null)) {
            // An empty result or a null cursor falls through to the insert below. When several
            // rows share the path, the first one wins.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                // For example, id 42 gives the images base uri with "/42" appended.
                return Uri.withAppendedPath(base, String.valueOf(id));
            }
        } catch (Exception e) {
            // 查询失败则插入
        }
        // A new row is added only for a file that exists. A missing file with no row gives null.
        if (!imageFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        // The resolver's result is returned as it is, so a refused insert reaches the caller as
        // null.
        return context.getContentResolver().insert(base, values);
    }

    /**
     * The file path behind a uri: file scheme as it is, content scheme from its _data column.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri with no scheme is read as a bare path, so "/sdcard/a.jpg" comes back unchanged.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        // Schemes other than file and content, such as http, skip the query and return null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex gives -1 when the provider has no DATA column, and data then
                    // stays null.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // 无 _data 列
            }
        }
        return data;
    }

    /**
     * Writes the bitmap as a JPEG into the cache folder; returns its path, "" on failure.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // The name carries the current millisecond, so two saves in the same millisecond write to
        // the same file.
        File file = new File(context.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get "" rather than null and must test for an empty string.
            return "";
        }
    }

    /**
     * Compresses to PNG, where the quality argument has no effect because the format is lossless,
     * then encodes with NO_WRAP so the text is a single line. A null bitmap gives "", the same
     * empty value saveBitmap returns on failure.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
