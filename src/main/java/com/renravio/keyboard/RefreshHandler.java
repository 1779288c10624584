/*
 * Turns message 0 from MainPanel into a popup update: with a keyboard view present, it hands the
 * panel the view's offscreen bitmap and shows a hint or a preview; otherwise it hides the popup.
 */
package com.renravio.keyboard;

import android.os.Handler;
import android.os.Message;

import com.renravio.support.AppState;

final class RefreshHandler extends Handler {
    final MainPanel owner;

    RefreshHandler(final MainPanel mainpanel) {
	this.owner = mainpanel;
    }

    @Override
    public final void handleMessage(final Message message) {
	switch (message.what) {
	case 0:
	    if (AppState.keyboardView != null) {
		this.owner.bitmap = AppState.keyboardView.offscreenBitmap;
		if (AppState.showHints) {
		    this.owner.popup.showHint(this.owner);
		} else {
		    this.owner.popup.showPopup(this.owner);
		}
	    } else {
		this.owner.popup.hide();
	    }
	    break;
	}
	super.handleMessage(message);
    }
}
