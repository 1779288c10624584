/*
 * Main touch panel: it draws the key selector and the keys, and finds the key under a touch
 * through a cached hovered key and its neighbours. It follows a slide by stepping one key width at
 * a time in the slide direction. On release it either runs a tapped function key or passes the
 * string from KeySelector.finish to InputHelper. Caps lock and symbol lock combine into one
 * shifted flag that recases the labels. Number mode swaps the first eleven keys between digits and
 * blanks.
 */
package com.renravio.keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.renravio.ime.InputEngine;
import com.renravio.support.AppState;
import com.renravio.support.Offset;

/**
 * 主面板
 */
public final class MainPanel extends Panel {
    private Key[] keys;
    private Paint paint;

    public Point touchPoint;

    public Bitmap bitmap;
    PreviewPopup popup;
    private Handler handler;

    public InputEngine inputBuffer;
    public KeySelector keySelector = new KeySelector();

    /**
     * Key the current gesture is anchored on; trackSlide measures the slide distance from its
     * centre.
     */
    private Key pressedKey;
    /**
     * Cache for findKey, so a touch near the last key is resolved without scanning every key.
     */
    private Key hoveredKey;
    /**
     * True when the key pressed on down had code 0; onUp then resolves a gesture instead of a
     * tapped function key.
     */
    private boolean holding;
    private boolean touching = false;
    private Offset motion;

    private boolean numberMode;
    private boolean capsLock;
    private boolean symbolLock;
    private boolean shifted;

    public MainPanel(final Key[] keys) {
	this.keys = keys;
	this.touchPoint = new Point();
	this.motion = new Offset();
	this.paint = new Paint();
	this.numberMode = false;
	this.capsLock = false;
	this.symbolLock = false;
	this.popup = new PreviewPopup(AppState.keyboardView.getContext());
	this.handler = new RefreshHandler(this);
    }

    private void toggleCapsLock() {
	this.capsLock = !this.capsLock;
	this.updateShifted();
    }

    private void toggleSymbolLock() {
	this.symbolLock = !this.symbolLock;
	this.updateShifted();
    }

    private void clearSymbolLock() {
	this.symbolLock = false;
	this.updateShifted();
    }

    private void updateShifted() {
	final boolean wasShifted = this.shifted;
	// XOR, so turning on both locks leaves the keys unshifted; labels are rewritten only when the
	// combined flag changes.
	this.shifted = this.capsLock ^ this.symbolLock;
	if (this.shifted == wasShifted) {
	    return;
	}
	for (final Key key : this.keys) {
	    key.setShifted(this.shifted);
	}
    }

    private void scheduleRefresh() {
	if (AppState.showCandidates) {
	    // Message 0 is handled later by RefreshHandler, not inside the touch or draw call.
	    final Message message = new Message();
	    message.what = 0;
	    this.handler.sendMessage(message);
	}
    }

    @Override
    public final void draw(final Canvas canvas) {
	// Size and colour are set again each frame because Key.draw changes the paint colour.
	this.paint.setTextSize(71.0F);
	this.paint.setColor(Color.WHITE);
	this.keySelector.draw(canvas, this.paint);
	for (final Key key : this.keys) {
	    key.draw(canvas, this.paint);
	}
	this.scheduleRefresh();
    }

    @Override
    public final void onDown(final int x, final int y) {
	this.touching = true;

	Key downKey;
	if ((downKey = this.findKey(x, y)) != null) {
	    if (AppState.showCandidates) {
		this.popup.setVisibility(View.VISIBLE);
	    }
	    // Code 0 marks a gesture key; any other code is handled as a single tap in onUp.
	    switch (downKey.getCode()) {
	    case 0:
		this.holding = true;
		break;

	    default:
		this.holding = false;
		break;
	    }
	    this.keySelector.select(downKey, this.keys, this.shifted);
	    AppState.needsRedraw = true;
	    this.pressedKey = downKey;
	}

	this.touchPoint.set(x, y);
	this.scheduleRefresh();
    }

    @Override
    public final void onMove(final int x, final int y) {
	this.trackSlide(x, y);

	Key hoveredKey;
	if ((hoveredKey = this.findKey(x, y)) != null
		&& this.keySelector.slideTo(hoveredKey)) {
	    this.pressedKey = hoveredKey;
	}

	this.touchPoint.set(x, y);
	this.scheduleRefresh();
    }

    @Override
    public final void onUp(final int x, final int y) {
	if (AppState.showCandidates) {
	    this.popup.setVisibility(View.INVISIBLE);
	}

	this.touching = false;
	AppState.needsRedraw = true;

	// Tap path: only a selected key in state 1 triggers an action; otherwise the selection is not
	// finished and only a refresh is scheduled.
	if (!this.holding) {
	    Key upKey;
	    if ((upKey = this.keySelector.selected()) != null) {
		final int code = upKey.getCode();
		if (upKey.state == 1) {
		    switch (code) {
		    // Commits the label as text; outside number mode pending engine text is flushed first,
		    // in number mode it is kept.
		    case 2:
			InputHelper.commitText(this.inputBuffer,
				String.valueOf(upKey.getLabel()),
				!this.numberMode);
			this.keySelector.finish(this.keys);
			this.clearSymbolLock();
			return;

		    case 3:
			AppState.inputService.getCurrentInputConnection()
				.sendKeyEvent(
					new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_SPACE));
			AppState.inputService
				.getCurrentInputConnection()
				.sendKeyEvent(
					new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_SPACE));
			this.keySelector.finish(this.keys);
			this.clearSymbolLock();
			return;

		    // Pending engine text is committed if there is any; only an empty engine sends a real
		    // enter key event.
		    case 4:
			if (this.inputBuffer.getLength() > 0) {
			    AppState.inputService.getCurrentInputConnection()
				    .commitText(this.inputBuffer.getCommitted(), 1);
			    this.inputBuffer.clear();
			    AppState.candidateBar.reset();
			} else {
			    AppState.inputService.getCurrentInputConnection()
				    .sendKeyEvent(
					    new KeyEvent(KeyEvent.ACTION_DOWN,
						    KeyEvent.KEYCODE_ENTER));
			    AppState.inputService.getCurrentInputConnection()
				    .sendKeyEvent(
					    new KeyEvent(KeyEvent.ACTION_UP,
						    KeyEvent.KEYCODE_ENTER));
			}
			this.keySelector.finish(this.keys);
			this.clearSymbolLock();
			return;

		    // Symbol lock is not cleared here, since that would undo the toggle; the other taps
		    // clear it after one use.
		    case 6:
			this.toggleSymbolLock();
			this.keySelector.finish(this.keys);
			return;

		    // Moves the engine cursor left while it is past the start, removes the last entry once
		    // the cursor is at 0, and sends delete only when the engine is empty.
		    case 5:
			if (this.inputBuffer.getLength() > 0) {
			    if (this.inputBuffer.getCursor() > 0) {
				this.inputBuffer.setCursor(this.inputBuffer.getCursor() - 1);
			    } else {
				this.inputBuffer.removeLast();
			    }
			    AppState.candidateBar.reset();
			} else {
			    AppState.inputService.getCurrentInputConnection()
				    .sendKeyEvent(
					    new KeyEvent(KeyEvent.ACTION_DOWN,
						    KeyEvent.KEYCODE_DEL));
			    AppState.inputService.getCurrentInputConnection()
				    .sendKeyEvent(
					    new KeyEvent(KeyEvent.ACTION_UP,
						    KeyEvent.KEYCODE_DEL));
			}
			this.keySelector.finish(this.keys);
			this.clearSymbolLock();
			return;

		    case 7:
			this.toggleCapsLock();
			this.keySelector.finish(this.keys);
			this.clearSymbolLock();
			return;

		    case 8:
			AppState.keyboardView.exitNumberMode();
			this.keySelector.finish(this.keys);
			this.clearSymbolLock();
			return;

		    default:
			this.keySelector.finish(this.keys);
			this.clearSymbolLock();
			return;
		    }
		}
	    }
	    this.scheduleRefresh();
	    return;
	}

	// Applies a last slide step at the release point before the selector produces its string.
	this.trackSlide(x, y);
	final String finish = this.keySelector.finish(this.keys);
	// Shifted output is committed as literal text, and pending engine text stays.
	if (this.shifted) {
	    InputHelper.commitText(this.inputBuffer, finish, false);
	    this.clearSymbolLock();
	    return;
	} else if (this.numberMode && finish != null && finish.length() == 1
		&& finish.charAt(0) != 'm') {
	    InputHelper.commitSuffix(this.inputBuffer, finish);
	} else if (this.numberMode && finish != null
		&& (finish.length() >= 2 && finish.charAt(0) == 'v' || finish.length() == 1
		&& finish.charAt(0) == 'm')) {
	    // For v followed by a character, that second character is offered as a suffix, and for m
	    // the m itself; the whole string is still tried as a syllable afterwards.
	    if (finish.charAt(0) == 'v') {
		InputHelper.commitSuffix(this.inputBuffer,
			String.valueOf(finish.charAt(1)));
	    } else {
		InputHelper.commitSuffix(this.inputBuffer,
			String.valueOf(finish.charAt(0)));
	    }
	    InputHelper.insertWord(this.inputBuffer, finish);
	    AppState.candidateBar.snapshot();

	} else {
	    // insertWord ignores null and strings the dictionary rejects.
	    InputHelper.insertWord(this.inputBuffer, finish);
	}
	this.clearSymbolLock();
    }

    private void trackSlide(final int x, final int y) {
	if (this.pressedKey == null) {
	    return;
	}
	this.motion.dx = x - this.pressedKey.centerX;
	this.motion.dy = y - this.pressedKey.centerY;
	if (this.motion.dx == 0.0F && this.motion.dy == 0.0F) {
	    return;
	}
	// Normalize the slide direction
	final float length = (float) Math.sqrt(this.motion.dx * this.motion.dx
		+ this.motion.dy * this.motion.dy);
	if (length != 0.0F) {
	    this.motion.dx /= length;
	    this.motion.dy /= length;
	}
	Key slideKey;
	// Each step probes one key width, 143 units, along the fixed direction. With anchor x 500,
	// touch x 800 and direction (1, 0), the probe is x 643; if that key's centre is at 643, the
	// gap of 157 still exceeds 143, so the next probe is x 786, the gap becomes 14, and the loop
	// stops. It also stops on no key, on the already selected key, or when slideTo refuses.
	while ((Math.abs(x - this.pressedKey.centerX) > 143
		|| Math.abs(y - this.pressedKey.centerY) > 165)
		&& (slideKey = this
			.findKey(
				(int) (this.pressedKey.centerX + this.motion.dx * 143.0F),
				(int) (this.pressedKey.centerY + this.motion.dy * 143.0F))) != null
				&& slideKey != this.keySelector.selected()) {
	    if (!this.keySelector.slideTo(slideKey)) {
		break;
	    }
	    this.pressedKey = slideKey;
	}
    }

    /**
     * Search order: the cached key, then its neighbours, then a full scan; a hit is cached and a
     * miss clears the cache.
     */
    private Key findKey(final int x, final int y) {
	if (this.hoveredKey != null) {
	    if (this.hoveredKey.hitTest(x, y)) {
		return this.hoveredKey;
	    }
	    Key[] neighbors;
	    for (int length = (neighbors = this.hoveredKey.neighbors).length, i = 0; i < length; i++) {
		Key key;
		if ((key = neighbors[i]) != null && key.hitTest(x, y)) {
		    this.hoveredKey = key;
		    return key;
		}
	    }
	}
	for (final Key key : this.keys) {
	    if (key.hitTest(x, y)) {
		return this.hoveredKey = key;
	    }
	}
	this.hoveredKey = null;
	return null;
    }

    @Override
    public final boolean isBusy() {
	return this.touching;
    }

    public final void dismissPopup() {
	PreviewPopup.dismiss();
    }

    public final void hidePopup() {
	this.popup.hide();
    }

    public final void enableNumberMode() {
	this.numberMode = true;
	this.showNumberKeys();
    }

    public final void disableNumberMode() {
	// Blanks the keys before clearing the flag, because blankKeys does nothing outside number
	// mode.
	this.blankKeys();
	this.numberMode = false;
    }

    public final void showNumberKeys() {
	if (!this.numberMode) {
	    return;
	}
	for (int i = 0; i < 10; ++i) {
	    this.keys[i].state = 0;
	    // Digits use code 2, so a tap commits them as text while pending engine text stays.
	    this.keys[i].defaultCode = 2;
	    this.keys[i].defaultLabel = (char) ('0' + i);
	}
	this.keys[10].state = 0;
	// Key 10 uses code 8, which calls exitNumberMode on tap; its label 65511 is drawn as an icon.
	this.keys[10].defaultCode = 8;
	this.keys[10].defaultLabel = (char) 65511;
    }

    public final void blankKeys() {
	if (!this.numberMode) {
	    return;
	}
	for (int i = 0; i < 11; ++i) {
	    this.keys[i].state = 0;
	    this.keys[i].defaultCode = 1;
	    this.keys[i].defaultLabel = (char) 65535;
	}
    }
}
