package com.renravio.setting;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.renravio.support.AppState;
import com.renravio.support.KeyImages;

/**
 * The buttons in the strip while there is no text: main, shift, symbol panels and number mode,
 * the switchPanel indices 0 to 3, each 143 units wide from where the candidate cells start.
 */
public final class SettingPanel {

    /** Key images of the buttons, then of the same buttons when chosen */
    private static final int[] BUTTONS = { 16, 17, 18, 19 };
    private static final int[] CHOSEN = { 20, 21, 22, 26 };

    private final Paint paint = new Paint();
    private int chosen = 0;

    /**
     * The mode (1 for the 1575-unit strip, 0 for the 1000-unit one) has already placed the cells'
     * start in AppState.cellsStartX, which the buttons follow.
     */
    public SettingPanel(final int mode) {
    }

    public final void draw(final Canvas canvas) {
	for (int i = 0; i < BUTTONS.length; i++) {
	    KeyImages.drawKey(canvas, this.paint, i == this.chosen ? CHOSEN[i] : BUTTONS[i],
		    AppState.cellsStartX + i * 143, 25, 143, 80);
	}
    }

    public final void onUp(final int x, final int y) {
	final int index = (x - AppState.cellsStartX) / 143;
	if (x < AppState.cellsStartX || index >= BUTTONS.length) {
	    return;
	}
	this.chosen = index;
	AppState.keyboardView.switchPanel(index);
	AppState.needsRedraw = true;
    }

    /**
     * Called when number mode ends, so the panel shown is the main one again.
     */
    public final void reset() {
	this.chosen = AppState.keyboardView.currentPanelIndex();
    }
}
