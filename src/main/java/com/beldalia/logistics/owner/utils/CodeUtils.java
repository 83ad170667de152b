/*
 * Draws a four-character captcha on a light grey bitmap sized in dp, each character in a random
 * dark colour at a jittered spot, with three random lines over it. One lazily made shared instance
 * keeps the random source and the last code, so createBitmap must run before getCode has a code to
 * check, and each new bitmap replaces the previous code.
 */
package com.beldalia.logistics.owner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Image captcha: createBitmap draws a new random code, and getCode returns the code of the last
 * bitmap drawn.
 */
public class CodeUtils {

    // 0/O and 1/I/l are left out so the code reads unambiguously
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 80, HEIGHT = 36, FONT_SIZE = 24, LINE_NUMBER = 3; // dp

    private static CodeUtils codeUtils;

    private final Random random = new Random();
    private String code = "";

    public static CodeUtils getInstance() {
        if (codeUtils == null) {
            codeUtils = new CodeUtils();
        }
        return codeUtils;
    }

    public Bitmap createBitmap(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds dp to pixels: at density 2.0, 80 * 2 + 0.5 = 160.5 gives 160 wide, and 36 gives
        // 72 high.
        int width = (int) (WIDTH * density + 0.5f);
        int height = (int) (HEIGHT * density + 0.5f);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE * density);
        paint.setFakeBoldText(true);
        // Five equal slots for four characters: at 160 px each is 32 wide, and character 0 starts
        // at 16 plus 0 to 16 px of jitter.
        float step = width / (float) (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            float x = step * (i + 0.5f) + random.nextInt((int) (step / 2) + 1);
            // Baseline at 70% of height with up to one twelfth either way: at 72 px, 50.4 + 0..12
            // - 6 gives 44.4 to 56.4.
            float y = height * 0.7f + random.nextInt(height / 6 + 1) - height / 12f;
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }
        paint.setStrokeWidth(density);
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 160, darker than the 238 grey background, so text and lines
        // stay visible.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
