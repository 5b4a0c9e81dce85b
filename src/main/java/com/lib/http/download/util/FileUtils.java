/*
 * Static file helpers that copy a stream into a named file under a directory, resolve a Uri to a
 * filesystem path, and create a directory tree. None of them keep any state.
 */
package com.lib.http.download.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * 保存文件
     */
    public static void saveFile(String path, String fileName, InputStream inputStream) throws IOException {
        // Missing parent directories are created, and an existing file of the same name is deleted
        // so the copy starts from an empty file.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }

        // Copies in 3 KB chunks until read returns -1. This method closes the caller's input
        // stream, so the caller must not reuse it afterward.
        byte[] buffer = new byte[3 * 1024];
        int len;
        // Both streams are closed whether the copy succeeds or throws.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
            fos.flush();
            fos.close();
        }
    }

    /**
     * 获取 uri 路径的真实路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        // A null Uri gives null. A Uri with no scheme or the file scheme yields its path directly.
        // A content Uri is looked up in the media DATA column, and any other scheme returns null.
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
            data = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // A missing or empty cursor leaves the path null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return data;
    }

    /**
     * 创建目录
     */
    public static void createDir(String dirPath) {
        File targetDirectory = new File(dirPath);
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
    }

}
