/*
 * Does the preview's popup work for messages with what 1. It creates the popup if it is missing
 * and hides the view when its width is zero. If a keyboard view exists, it drops the popup from
 * that view, resizes it to the view's size offset up by its height, and redraws.
 */
package com.renravio.dict;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.renravio.support.AppState;

final class PreviewHandler extends Handler {
    final PreviewView owner;

    PreviewHandler(PreviewView owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                final PreviewView view = this.owner;
                if (view.popup == null) {
                    view.attachPopup();
                }

                if (view.width == 0) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }

                // For example, a scaleX of 1.5 gives a height of 90.
                view.height = (int)(60.0F * AppState.scaleX);
                if (AppState.keyboardView != null) {
                    view.popup.showAsDropDown(AppState.keyboardView);
                    view.popup.update(0, -view.height, view.width, view.height);
                    view.invalidate();
                }
        }

        super.handleMessage(message);
    }
}
