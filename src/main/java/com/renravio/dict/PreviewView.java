/*
 * Shows the current composing label in a popup that ignores touches and is anchored to the
 * keyboard view. setText measures the label and sets the width. requestUpdate posts a message that
 * PreviewHandler uses to create, size and show the popup. onDraw paints the label with a top and
 * right border, and hide dismisses and drops the popup.
 */
package com.renravio.dict;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import com.renravio.support.AppState;

public final class PreviewView extends View {
    PopupWindow popup;
    private Handler handler;
    private Paint paint;
    /**
     * Turns on anti-aliasing and bitmap filtering for everything drawn in onDraw.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private String text;
    int width;
    int height;

    public PreviewView(Context context) {
        super(context);
        this.paint = new Paint();
        this.paint.setColor(Color.BLACK);
        this.paint.setStrokeWidth(1.0F);
        this.setBackgroundColor(Color.argb(200, 255, 255, 255));
        this.popup = null;
        this.handler = new PreviewHandler(this);
    }

    public final Handler getHandler() {
        return this.handler;
    }

    /**
     * Draws nothing until attachPopup has created the popup.
     */
    public final void onDraw(Canvas canvas) {
        if (this.popup == null) {
            return;
        }

        canvas.setDrawFilter(this.drawFilter);
        if (this.text != null) {
            // The text baseline sits 14 scaled units above the bottom edge and 20 scaled units
            // from the left.
            canvas.drawText(this.text, (int)(20.0F * AppState.scaleY), this.height - (int)(14.0F * AppState.scaleY), this.paint);
        }

        canvas.drawLine(0.0F, 0.0F, this.width - 1, 0.0F, this.paint);
        canvas.drawLine(this.width - 1, 1.0F, this.width - 1, this.height, this.paint);
    }

    public final void setText(String text) {
        this.text = text;
        if (text != null && !text.equals(" ")) {
            this.paint.setTextSize(45.0F * AppState.scaleX);
            // Width is the measured text plus 50 scaled units; for example, text measuring 200 px
            // at scaleY 1 gives 250.
            this.width = (int)this.paint.measureText(text) + (int)(50.0F * AppState.scaleY);
        } else {
            // A width of zero makes PreviewHandler hide the view.
            this.width = 0;
        }
    }

    /**
     * Defers sizing and showing to PreviewHandler through a message.
     */
    public final void requestUpdate() {
        Message message;
        (message = new Message()).what = 1;
        this.handler.sendMessage(message);
    }

    public final void hide() {
        if (this.popup == null) {
            return;
        }

        this.setVisibility(View.INVISIBLE);
        this.popup.dismiss();
        this.popup = null;
    }

    /**
     * Replaces any existing popup with a new one that holds this view and ignores touches.
     */
    final void attachPopup() {
        if (this.popup != null) {
            this.hide();
        }

        this.popup = new PopupWindow(this);
        this.popup.setTouchable(false);
        this.popup.setContentView(this);
    }

    public final void showPopup() {
        this.attachPopup();
    }
}
