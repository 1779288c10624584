package com.renravio.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.renravio.support.AppState;

/**
 * The key preview: an enlarged copy of the keyboard's picture under the finger, shown in one
 * popup window above the keyboard, with the slide's letters when hints are on.
 */
public final class PreviewPopup extends View {
    private static PopupWindow window;

    private final Paint paint = new Paint();
    private final Rect source = new Rect();
    private final Rect target = new Rect();
    private Bitmap bitmap;
    private String hint;

    public PreviewPopup(final Context context) {
	super(context);
	window = new PopupWindow(this);
	window.setTouchable(false);
	this.paint.setColor(Color.WHITE);
    }

    public final void showPopup(final MainPanel panel) {
	this.show(panel, null);
    }

    public final void showHint(final MainPanel panel) {
	final StringBuilder text = panel.keySelector.text;
	this.show(panel, text == null ? null : text.toString());
    }

    /**
     * Shows the key cell around the touch point at twice its size; nothing while the view is
     * hidden, that is while no finger is down.
     */
    private void show(final MainPanel panel, final String hint) {
	if (this.getVisibility() != View.VISIBLE || panel.bitmap == null) {
	    return;
	}
	this.bitmap = panel.bitmap;
	this.hint = hint;
	final int x = (int) (panel.touchPoint.x * AppState.scaleX) + AppState.leftMargin;
	final int y = (int) (panel.touchPoint.y * AppState.scaleY);
	final int width = (int) (143 * AppState.scaleX);
	final int height = (int) (165 * AppState.scaleY);
	this.source.set(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
	this.target.set(0, 0, 2 * width, 2 * height);
	final int[] location = new int[2];
	AppState.keyboardView.getLocationInWindow(location);
	final int left = x - width + location[0];
	final int top = location[1] - 2 * height;
	if (!window.isShowing()) {
	    window.showAtLocation(AppState.keyboardView, Gravity.NO_GRAVITY, left, top);
	}
	window.update(left, top, 2 * width, 2 * height);
	this.invalidate();
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
	if (this.bitmap == null) {
	    return;
	}
	canvas.drawBitmap(this.bitmap, this.source, this.target, null);
	if (this.hint != null) {
	    this.paint.setTextSize(this.target.height() / 4.0F);
	    canvas.drawText(this.hint, 10, this.target.height() - 10, this.paint);
	}
    }

    public final void hide() {
	this.setVisibility(View.INVISIBLE);
	window.dismiss();
    }

    public static void dismiss() {
	if (window != null) {
	    window.dismiss();
	}
    }
}
