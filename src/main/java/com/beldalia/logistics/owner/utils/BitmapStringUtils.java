/*
 * Converts between images and Base64 text using Android's Base64 codec. A Base64 string decodes
 * straight to a Bitmap, and a Bitmap encodes as lossless PNG. The three file-based methods shrink
 * the image before encoding: two run it through the Compressor library into a new file, and one
 * decodes at a sampled size and lowers JPEG quality step by step. The methods share no state, and
 * those with a try block print the error and return null instead of throwing.
 */
package com.beldalia.logistics.owner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapStringUtils {

    // 将base64格式的字符转换为BitMap格式
    public static Bitmap stringtoBitmap(String string) {
        // Stays null if the text is not valid Base64, because decode throws and the exception is
        // caught. It also stays null if the bytes are not an image BitmapFactory can read, since
        // decodeByteArray then returns null without throwing.
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 将Bitmap格式编码base64的字符串进行字符转换
    public static String bitmaptoString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        // DEFAULT flags wrap the output into lines; stringtoBitmap decodes with the same flags, so
        // the two round-trip.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 将图片直接转换为base64的字符
     */
    public static String imageBase64(Context context, File img) {
        try {
            // Compressor writes a JPEG copy no larger than 1024 by 1024 at full quality and
            // returns that copy's file, which is what gets read and encoded below.
            File file = new Compressor(context)
                    .setMaxWidth(1024)
                    .setMaxHeight(1024)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .compressToFile(img);

            byte[] buffer = null;
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from the stream's available() count before the single read.
            buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            return Base64.encodeToString(buffer, Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 将图片直接转换为base64的字符串
     */
    public static String imageBase64(Context context, String imgPath) {

        File file = null;
        try {
            // Uses Compressor's default settings, unlike the File overload, which sets explicit
            // size limits and JPEG format.
            file = new Compressor(context)
                    .compressToFile(new File(imgPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed compression leaves file null, so the method returns before any stream is
        // opened.
        if(file == null)
            return null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer1 = new byte[(int) file.length()];
            in.read(buffer1);
            in.close();
            return Base64.encodeToString(buffer1, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Decodes the file at a reduced scale so its longer side ends up near 1440 px. It then
     * re-encodes as JPEG, lowering quality in steps of 10 until the data is under 2 MB or quality
     * reaches 0, and returns the Base64 text.
     */
    public static String imageToBase64(String imagePath){

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 将BitmapFactory.Options的inJustDecodeBounds参数设置为true并读取图片数据到options中
        options.inJustDecodeBounds=true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // pixels, so this first pass is cheap.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // 利用options.outHeight 与options.outWidth 读取图片的高宽到变量中，进而求出要设定的inSampleSize 的值
        int h = options.outHeight;
        int w = options.outWidth;
        int maxLength = Math.max(h, w);
        int MAX_LENGTH = 1440;
        int inSampleSize = 1;
        // Each halving bumps the sample size by one. For a longer side of 4000: 4000 becomes 2000
        // (size 2), then 1000 (size 3), and the loop ends with inSampleSize 3.
        while(maxLength > MAX_LENGTH){
            inSampleSize++;
            maxLength = maxLength / 2;
        }
        options.inJustDecodeBounds=false;
        options.inSampleSize=inSampleSize;
        // 重新读入图片 再次解码bitmap
        bitmap=BitmapFactory.decodeFile(imagePath, options);

        // 质量压缩方法，操作默认100
        int quality = 100;
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // 循环判断压缩后图片是否大于等于2mb,是则继续压缩
        while(baos.toByteArray().length/(1024*1024)>=2){
            // 重置baos即清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            quality-=10;
            // Quality goes 90, 80 … 0. At 0 the image is encoded once more and the loop breaks, so
            // there are at most ten re-encodes.
            quality = Math.max(0, quality);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if(quality == 0)
                break;
        }

        try {
            // Copies baos's bytes through an input stream back into an array, so buffer holds the
            // same bytes as baos.toByteArray().
            ByteArrayInputStream bais=new ByteArrayInputStream(baos.toByteArray());
            byte[] buffer = new byte[bais.available()];
            bais.read(buffer);
            bais.close();
            return Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }
}
