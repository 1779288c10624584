package com.renravio.support;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap cache for keyboard key images.
 */
public final class KeyImages {

    /**
     * Indexed by the keyType passed to drawKey. loadBitmaps fills all 28 slots, though not in
     * index order. Each slot is assigned once.
     */
    public static Bitmap[] keyBitmaps = new Bitmap[28];

    public static Rect drawRect = new Rect();

    /**
     * Must run before drawKey, since unfilled slots are null.
     */
    public static void loadBitmaps(Resources res) {
        keyBitmaps[0] = ((BitmapDrawable) res.getDrawable(2130837519)).getBitmap();
        keyBitmaps[1] = ((BitmapDrawable) res.getDrawable(2130837521)).getBitmap();
        keyBitmaps[2] = ((BitmapDrawable) res.getDrawable(2130837518)).getBitmap();
        keyBitmaps[3] = ((BitmapDrawable) res.getDrawable(2130837517)).getBitmap();
        keyBitmaps[6] = ((BitmapDrawable) res.getDrawable(2130837525)).getBitmap();
        keyBitmaps[7] = ((BitmapDrawable) res.getDrawable(2130837527)).getBitmap();
        keyBitmaps[8] = ((BitmapDrawable) res.getDrawable(2130837513)).getBitmap();
        keyBitmaps[5] = ((BitmapDrawable) res.getDrawable(2130837523)).getBitmap();
        keyBitmaps[4] = ((BitmapDrawable) res.getDrawable(2130837511)).getBitmap();
        keyBitmaps[9] = ((BitmapDrawable) res.getDrawable(2130837504)).getBitmap();
        keyBitmaps[10] = ((BitmapDrawable) res.getDrawable(2130837522)).getBitmap();
        keyBitmaps[11] = ((BitmapDrawable) res.getDrawable(2130837524)).getBitmap();
        keyBitmaps[12] = ((BitmapDrawable) res.getDrawable(2130837505)).getBitmap();
        keyBitmaps[13] = ((BitmapDrawable) res.getDrawable(2130837507)).getBitmap();
        keyBitmaps[15] = ((BitmapDrawable) res.getDrawable(2130837506)).getBitmap();
        keyBitmaps[14] = ((BitmapDrawable) res.getDrawable(2130837508)).getBitmap();
        keyBitmaps[16] = ((BitmapDrawable) res.getDrawable(2130837530)).getBitmap();
        keyBitmaps[17] = ((BitmapDrawable) res.getDrawable(2130837529)).getBitmap();
        keyBitmaps[18] = ((BitmapDrawable) res.getDrawable(2130837532)).getBitmap();
        keyBitmaps[19] = ((BitmapDrawable) res.getDrawable(2130837533)).getBitmap();
        keyBitmaps[20] = ((BitmapDrawable) res.getDrawable(2130837528)).getBitmap();
        keyBitmaps[21] = ((BitmapDrawable) res.getDrawable(2130837534)).getBitmap();
        keyBitmaps[22] = ((BitmapDrawable) res.getDrawable(2130837520)).getBitmap();
        keyBitmaps[23] = ((BitmapDrawable) res.getDrawable(2130837526)).getBitmap();
        keyBitmaps[24] = ((BitmapDrawable) res.getDrawable(2130837510)).getBitmap();
        keyBitmaps[25] = ((BitmapDrawable) res.getDrawable(2130837509)).getBitmap();
        keyBitmaps[26] = ((BitmapDrawable) res.getDrawable(2130837531)).getBitmap();
        keyBitmaps[27] = ((BitmapDrawable) res.getDrawable(2130837514)).getBitmap();
    }

    /**
     * Draw a key at the given position.
     */
    public static void drawKey(Canvas canvas, Paint paint, int keyType, int x, int y, int width, int height) {
        drawRect.set(x, y, x + width, y + height);
        canvas.drawBitmap(keyBitmaps[keyType], null, drawRect, paint);
    }
}
