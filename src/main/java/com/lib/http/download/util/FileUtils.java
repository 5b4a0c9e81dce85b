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
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }

        byte[] buffer = new byte[3 * 1024];
        int len;
        // Both streams are closed only when every read and write succeeds; an IOException leaves
        // them open.
        FileOutputStream fos = new FileOutputStream(file);
        while ((len = inputStream.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
        }

        inputStream.close();
        fos.flush();
        fos.close();
    }

    /**
     * 获取 uri 路径的真实路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
            data = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The query result and first row are not checked, so a missing or empty cursor breaks
            // this lookup.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            cursor.moveToFirst();
            data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            cursor.close();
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
