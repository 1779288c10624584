package com.renravio;

import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.renravio.ime.DataPaths;
import com.renravio.keyboard.RenravioKeyboardView;
import com.renravio.support.AppState;
import com.renravio.support.AssetCopier;
import com.renravio.support.Feedback;
import com.renravio.support.KeyImages;

/**
 * The input method service: prepares the dictionary files, key images and feedback, hands the
 * keyboard view to the host and follows the editor's input lifecycle.
 */
public class RenravioInputMethodService extends InputMethodService {

    /** The dictionary files, copied from the assets to DataPaths.dataDir */
    private static final String[] DATA_FILES = { "proot.dat", "pnode.dat", "phanzi.dat", "plx.dat" };

    @Override
    public void onCreate() {
	super.onCreate();
	AppState.inputService = this;
	DataPaths.dataDir = this.getFilesDir().getPath() + "/";
	for (final String name : DATA_FILES) {
	    AssetCopier.copyAsset(name, null, name);
	}
	KeyImages.loadBitmaps(this.getResources());
	Feedback.init();
    }

    @Override
    public View onCreateInputView() {
	return new RenravioKeyboardView(this, null);
    }

    @Override
    public void onStartInputView(final EditorInfo info, final boolean restarting) {
	super.onStartInputView(info, restarting);
	AppState.keyboardView.refreshKeys();
    }

    @Override
    public void onFinishInputView(final boolean finishingInput) {
	super.onFinishInputView(finishingInput);
	suspendInput();
    }

    @Override
    public void onFinishInput() {
	super.onFinishInput();
	suspendInput();
    }

    /**
     * Input can finish before the host has asked for the keyboard view.
     */
    private static void suspendInput() {
	if (AppState.keyboardView != null) {
	    AppState.keyboardView.suspendInput();
	}
    }
}
