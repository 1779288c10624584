/*
 * Loads the key, arrow, cell and mode-button images into a fixed 28-slot bitmap table and draws
 * any of them scaled into a given rectangle. loadBitmaps must run before drawKey, which picks the
 * image by its slot index.
 */
package com.renravio.support;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.renravio.R;

/**
 * Bitmap cache for keyboard key images.
 */
public final class KeyImages {

    /**
     * The slot index is the keyType passed to drawKey; loadBitmaps fills every slot from 0 to 27,
     * though not in index order.
     */
    public static Bitmap[] keyBitmaps = new Bitmap[28];

    /**
     * One rectangle reused by every drawKey call, so draws must not run on several threads at
     * once.
     */
    public static Rect drawRect = new Rect();

    /**
     * Each drawable must be a bitmap resource, because the result of getDrawable is cast to
     * BitmapDrawable.
     */
    public static void loadBitmaps(Resources res) {
        keyBitmaps[0] = ((BitmapDrawable) res.getDrawable(R.drawable.key_normal)).getBitmap();
        keyBitmaps[1] = ((BitmapDrawable) res.getDrawable(R.drawable.key_pressed)).getBitmap();
        keyBitmaps[2] = ((BitmapDrawable) res.getDrawable(R.drawable.key_path)).getBitmap();
        keyBitmaps[3] = ((BitmapDrawable) res.getDrawable(R.drawable.key_linked)).getBitmap();
        keyBitmaps[6] = ((BitmapDrawable) res.getDrawable(R.drawable.spare_b)).getBitmap();
        keyBitmaps[7] = ((BitmapDrawable) res.getDrawable(R.drawable.key_space)).getBitmap();
        keyBitmaps[8] = ((BitmapDrawable) res.getDrawable(R.drawable.key_delete)).getBitmap();
        keyBitmaps[5] = ((BitmapDrawable) res.getDrawable(R.drawable.spare_a)).getBitmap();
        keyBitmaps[4] = ((BitmapDrawable) res.getDrawable(R.drawable.key_enter)).getBitmap();
        keyBitmaps[9] = ((BitmapDrawable) res.getDrawable(R.drawable.key_shift)).getBitmap();
        keyBitmaps[10] = ((BitmapDrawable) res.getDrawable(R.drawable.arrow_back)).getBitmap();
        keyBitmaps[11] = ((BitmapDrawable) res.getDrawable(R.drawable.arrow_forward)).getBitmap();
        keyBitmaps[12] = ((BitmapDrawable) res.getDrawable(R.drawable.cell_first)).getBitmap();
        keyBitmaps[13] = ((BitmapDrawable) res.getDrawable(R.drawable.cell_last)).getBitmap();
        keyBitmaps[15] = ((BitmapDrawable) res.getDrawable(R.drawable.cell_middle)).getBitmap();
        keyBitmaps[14] = ((BitmapDrawable) res.getDrawable(R.drawable.cell_single)).getBitmap();
        keyBitmaps[16] = ((BitmapDrawable) res.getDrawable(R.drawable.button_main)).getBitmap();
        keyBitmaps[17] = ((BitmapDrawable) res.getDrawable(R.drawable.button_shift)).getBitmap();
        keyBitmaps[18] = ((BitmapDrawable) res.getDrawable(R.drawable.button_symbol)).getBitmap();
        keyBitmaps[19] = ((BitmapDrawable) res.getDrawable(R.drawable.button_numbers)).getBitmap();
        keyBitmaps[20] = ((BitmapDrawable) res.getDrawable(R.drawable.button_main_chosen)).getBitmap();
        keyBitmaps[21] = ((BitmapDrawable) res.getDrawable(R.drawable.button_shift_chosen)).getBitmap();
        keyBitmaps[22] = ((BitmapDrawable) res.getDrawable(R.drawable.button_symbol_chosen)).getBitmap();
        keyBitmaps[23] = ((BitmapDrawable) res.getDrawable(R.drawable.key_caps)).getBitmap();
        keyBitmaps[24] = ((BitmapDrawable) res.getDrawable(R.drawable.arrow_clear)).getBitmap();
        keyBitmaps[25] = ((BitmapDrawable) res.getDrawable(R.drawable.key_function)).getBitmap();
        keyBitmaps[26] = ((BitmapDrawable) res.getDrawable(R.drawable.button_numbers_chosen)).getBitmap();
        keyBitmaps[27] = ((BitmapDrawable) res.getDrawable(R.drawable.key_exit_numbers)).getBitmap();
    }

    /**
     * Draw a key at the given position.
     */
    public static void drawKey(Canvas canvas, Paint paint, int keyType, int x, int y, int width, int height) {
        // Right and bottom edges come from the size, e.g. x 10, y 20, width 50, height 40 gives
        // the rectangle (10, 20, 60, 60).
        drawRect.set(x, y, x + width, y + height);
        // A null source rectangle scales the whole bitmap to fill the target, stretching it if the
        // aspect differs; keyType must lie in 0..27.
        canvas.drawBitmap(keyBitmaps[keyType], null, drawRect, paint);
    }
}
