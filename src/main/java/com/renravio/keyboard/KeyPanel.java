/*
 * Draws its keys in white 71-unit text and handles one tap at a time. On down it stores in a
 * KeySelector the first key whose hit test passes. On up it acts on that key through the service's
 * current input connection, then clears the selection. Down and up both set AppState.needsRedraw.
 */
package com.renravio.keyboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.renravio.support.AppState;

/**
 * A panel of plain keys (the shift and symbol panels): a tap commits the key's label, or sends
 * space, enter or delete for codes 3, 4 and 5.
 */
public final class KeyPanel extends Panel {
    private final Key[] keys;
    private final Paint paint = new Paint();
    private final KeySelector keySelector = new KeySelector();
    /**
     * True from down until up; isBusy reports it.
     */
    private boolean touching = false;

    public KeyPanel(final Key[] keys) {
	this.keys = keys;
    }

    @Override
    public final void draw(final Canvas canvas) {
	this.paint.setTextSize(71.0F);
	this.paint.setColor(Color.WHITE);
	for (final Key key : this.keys) {
	    key.draw(canvas, this.paint);
	}
    }

    @Override
    public final void onDown(final int x, final int y) {
	this.touching = true;
	// Keys are tried in array order, so where two overlap, the earlier key wins.
	for (final Key key : this.keys) {
	    if (key.hitTest(x, y)) {
		// Always unshifted here, so any relabelled letters stay as the dictionary gives them.
		this.keySelector.select(key, this.keys, false);
		break;
	    }
	}
	AppState.needsRedraw = true;
    }

    /**
     * Moves are ignored, so a tap acts on the key first touched, wherever the finger lifts.
     */
    @Override
    public final void onMove(final int x, final int y) {
    }

    @Override
    public final void onUp(final int x, final int y) {
	this.touching = false;
	// Null when the down hit no key, because finish left the path empty.
	final Key key = this.keySelector.selected();
	if (key != null) {
	    final InputConnection connection = AppState.inputService.getCurrentInputConnection();
	    // Codes other than 2 to 5 do nothing on up.
	    switch (key.getCode()) {
	    case 2:
		connection.commitText(String.valueOf(key.getLabel()), 1);
		break;
	    case 3:
		sendKey(connection, KeyEvent.KEYCODE_SPACE);
		break;
	    case 4:
		sendKey(connection, KeyEvent.KEYCODE_ENTER);
		break;
	    case 5:
		sendKey(connection, KeyEvent.KEYCODE_DEL);
		break;
	    }
	}
	// Runs even with no key selected, so every key returns to its own label after each tap.
	this.keySelector.finish(this.keys);
	AppState.needsRedraw = true;
    }

    /**
     * A down event followed by an up event, so the editor sees one full key press.
     */
    private static void sendKey(final InputConnection connection, final int keyCode) {
	connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Override
    public final boolean isBusy() {
	return this.touching;
    }
}
