package com.renravio.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renravio.RenravioInputMethodService;
import com.renravio.support.AppState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: starts the service as the system does, puts its input view under an EditText
 * in an activity's window, starts input on the EditText and touches the view as a finger does,
 * in layout units.
 */
public final class Host {
    public final RenravioInputMethodService service;
    public final RenravioKeyboardView view;
    public final EditText editor;

    public Host() {
	this.service = Robolectric.setupService(RenravioInputMethodService.class);
	final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
	final Activity activity = controller.get();
	this.editor = new EditText(activity);
	this.view = (RenravioKeyboardView) this.service.onCreateInputView();
	final LinearLayout layout = new LinearLayout(activity);
	layout.setOrientation(LinearLayout.VERTICAL);
	layout.addView(this.editor);
	this.editor.requestFocus();
	layout.addView(this.view);
	activity.setContentView(layout);
	controller.windowFocusChanged(true);
	idle();
	final EditorInfo info = new EditorInfo();
	final InputConnection connection = this.editor.onCreateInputConnection(info);
	ReflectionHelpers.callInstanceMethod(InputMethodService.class, this.service, "doStartInput",
		ClassParameter.from(InputConnection.class, connection),
		ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
	this.draw();
    }

    public static void idle() {
	shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the view as its window would, and runs what the drawing posted. */
    public void draw() {
	this.view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
		this.view.getWidth(), this.view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
	idle();
    }

    public void touch(final int action, final int x, final int y) {
	final long now = SystemClock.uptimeMillis();
	final MotionEvent event = MotionEvent.obtain(now, now, action,
		x * AppState.scaleX + AppState.leftMargin, y * AppState.scaleY, 0);
	this.view.dispatchTouchEvent(event);
	event.recycle();
	idle();
    }

    public void tap(final int x, final int y) {
	this.touch(MotionEvent.ACTION_DOWN, x, y);
	this.touch(MotionEvent.ACTION_UP, x, y);
	this.draw();
    }

    public MainPanel mainPanel() {
	return ReflectionHelpers.getField(this.view, "mainPanel");
    }

    public Key[] keys() {
	return ReflectionHelpers.getField(this.mainPanel(), "keys");
    }

    /** The first key of the main panel that shows label, a relabelled one first. */
    public Key key(final char label) {
	for (final Key key : this.keys()) {
	    if (key.getLabel() == label && key.state == 3) {
		return key;
	    }
	}
	for (final Key key : this.keys()) {
	    if (key.getLabel() == label) {
		return key;
	    }
	}
	throw new AssertionError("no key " + label);
    }

    /** Presses the key of the first letter and slides through the keys relabelled with the others. */
    public void slide(final String letters) {
	Key key = this.key(letters.charAt(0));
	this.touch(MotionEvent.ACTION_DOWN, key.centerX, key.centerY);
	for (int i = 1; i < letters.length(); i++) {
	    key = this.key(letters.charAt(i));
	    this.touch(MotionEvent.ACTION_MOVE, key.centerX, key.centerY);
	}
	this.touch(MotionEvent.ACTION_UP, key.centerX, key.centerY);
	this.draw();
    }

    public String text() {
	return this.editor.getText().toString();
    }
}
