/*
 * A singleton that makes a four-character picture check code. createBitmap draws a fresh random
 * code on a 200 by 70 white bitmap with three random lines over it. getCode returns the text of
 * the last picture drawn so that typed input can be compared with it. Each createBitmap call
 * replaces the stored code, and getCode returns null before the first call.
 */
package com.tellerel.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码（修改密码页使用）
 */
public class Code {
    // 字母和数字，去掉了容易看错的0、O、o、1、l、I
    private static final String CHARS = "23456789abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";

    /**
     * Created lazily; getInstance is synchronized so all threads get one instance and share its
     * last code.
     */
    private static Code instance;
    private final Random random = new Random();
    private String code;

    private Code() {
    }

    public static synchronized Code getInstance() {
        if (instance == null) {
            instance = new Code();
        }
        return instance;
    }

    /**
     * 生成新的4位验证码并画成图片
     */
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        // Each of the four characters is picked independently and uniformly from CHARS.
        for (int i = 0; i < 4; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        code = sb.toString();

        int width = 200;
        int height = 70;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        paint.setFakeBoldText(true);
        for (int i = 0; i < code.length(); i++) {
            // Keeping each color component below 150 keeps the text dark enough to stand out on
            // the white background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Characters start at x = 20 and step 45 pixels, so the fourth starts at 155 and stays
            // within the 200-pixel width; y = 50 is the text baseline.
            canvas.drawText(String.valueOf(code.charAt(i)), 20 + i * 45, 50, paint);
        }
        // 干扰线
        paint.setStrokeWidth(2);
        for (int i = 0; i < 3; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            // Both line ends are random anywhere in the bitmap, so a line can cross the text.
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    // 最近一次画出的验证码
    public String getCode() {
        return code;
    }
}
