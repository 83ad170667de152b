/*
 * Creates image files in a ShipperImage folder under the external storage root and maps MediaStore
 * content URIs back to files. Both file creators check that storage is mounted first; if not, they
 * show a toast and return null. createNewFile names the file from a millisecond timestamp, while
 * createPicFile uses the caller's name and returns a path. The Context is used for toasts and for
 * the content resolver.
 */
package com.beldalia.logistics.owner.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
    private Context context;

    public FileUtils(Context ctx) {
        context = ctx;
    }

    /**
     * Returns null unless the state is exactly MEDIA_MOUNTED, so read-only mounted storage also
     * counts as absent.
     */
    private String sdDir(){
        String sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment
                .MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().toString();
        }
        return sdDir;
    }

    public File createNewFile() {
        if(sdDir() == null){
            Toast.makeText(context, "请插入sd卡", Toast.LENGTH_LONG).show();
            return null;
        }
        // The name holds the year and the millisecond, so each shot gets a file of its own.
        String imgName = getNowTime() + ".png";
        File file = new File(sdDir() + "/ShipperImage");
        // The folder is created on demand. An existing file with the same name is reused as it is,
        // because the file is created only when missing.
        if (!file.exists()) file.mkdirs();
        file = new File(file, imgName);
        if (!file.exists()) {
            try {
                // If creation fails, the toast is shown but the File object is still returned.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "图片文件创建失败", Toast.LENGTH_LONG).show();
            }
        }
        return file;
    }

    public String createPicFile(String fileName){
        if(sdDir() == null){
            Toast.makeText(context, "请插入sd卡", Toast.LENGTH_LONG).show();
            return null;
        }
        File file = new File(sdDir() + "/ShipperImage");
        if (!file.exists()) file.mkdirs();
        file = new File(file, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // Unlike createNewFile, a creation failure here returns null.
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    private String getNowTime(){
        /*获取当前时间*/
        Date date = new Date(System.currentTimeMillis());
        // Produces 17 digits. Two calls in the same millisecond get the same name, and
        // createNewFile then reuses that file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return dateFormat.format(date);
    }

    //根据Uri获取绝对路径
    public File from(Uri contentUri) {
        // Reads the path from the MediaStore DATA column. No cursor, no row or no such column gives
        // null.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        File file = null;
        if (cursor.moveToFirst() && cursor.getColumnIndex(proj[0]) >= 0) {
            file = new File(cursor.getString(cursor.getColumnIndex(proj[0])));
        }
        // The cursor is closed on every path that reaches here, whether or not a file was found.
        cursor.close();
        return file;
    }
}
