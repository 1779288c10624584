/*
 * Builds the panels, candidate bar and setting panel on the first measure, and sizes the view by
 * scaling a design layout 1575 or 1000 units wide and 660 tall. Each frame is drawn into one
 * offscreen bitmap under the view matrix: first the candidate bar or the setting strip, then the
 * active panel. Touches are mapped back to layout units and routed by where the down lands, and
 * that target keeps receiving move and up.
 */
package com.renravio.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.renravio.R;
import com.renravio.dict.SuggestionController;
import com.renravio.ime.InputEngine;
import com.renravio.setting.SettingPanel;
import com.renravio.setting.SettingView;
import com.renravio.support.AppState;

public class RenravioKeyboardView extends KeyboardView {
    /**
     * Set at the end of the first onMeasure, where the panels are created; drawing, touches and
     * refreshes are ignored until then.
     */
    private boolean measured = false;
    public boolean numberMode = false;

    private MainPanel mainPanel;
    private KeyPanel shiftPanel;
    private KeyPanel symbolPanel;
    private Panel activePanel;

    private SettingPanel settingPanel;
    private SuggestionController candidateBar;
    private InputEngine inputBuffer;

    public Bitmap offscreenBitmap;
    public Canvas offscreenCanvas;
    private PaintFlagsDrawFilter drawFilter;
    public Matrix viewMatrix;
    public Matrix inverseMatrix;

    /**
     * 0 routes a touch to the setting strip, 1 to the candidate bar and 2 to the active panel; it
     * is chosen on each down.
     */
    public int touchMode;

    public RenravioKeyboardView(Context context, AttributeSet attrs) {
	super(context, attrs);
	// Registered first, because MainPanel's constructor, run from onMeasure, reads this view's
	// context through AppState.
	AppState.keyboardView = this;
	this.setDrawingCacheEnabled(true);

	this.inputBuffer = new InputEngine();

	SettingView.init();

	this.viewMatrix = new Matrix();
	this.inverseMatrix = new Matrix();
	this.touchMode = 2;

	this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
		| Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec,
	    final int heightMeasureSpec) {
	final DisplayMetrics metrics = new DisplayMetrics();
	final WindowManager wm = (WindowManager) this.getContext()
		.getSystemService(Context.WINDOW_SERVICE);
	wm.getDefaultDisplay().getMetrics(metrics);

	int keyboardWidth = metrics.widthPixels;
	int keyboardHeight = metrics.heightPixels;

	AppState.screenWidth = keyboardWidth;
	AppState.screenHeight = keyboardHeight;

	if (keyboardWidth < keyboardHeight) {
	    // Portrait
	    if (!this.measured) {
		// Portrait picks the layout by predictEnabled and landscape by autoCorrect: either the
		// wide layout of 1575 units with argument 1, or the narrow layout of 1000 units with
		// argument 0.
		if (AppState.predictEnabled) {
		    // Layout resources for the main, shift and symbol panels
		    PanelFactory.prepare();
		    this.mainPanel = (MainPanel) PanelFactory.create(
			    R.xml.main_wide, 1);

		    PanelFactory.prepare();
		    this.shiftPanel = (KeyPanel) PanelFactory.create(
			    R.xml.shift, 1);

		    PanelFactory.prepare();
		    this.symbolPanel = (KeyPanel) PanelFactory.create(
			    R.xml.symbol, 1);

		    this.candidateBar = new SuggestionController(
			    this.inputBuffer, 1);

		    this.settingPanel = new SettingPanel(1);
		    // The layout width in design units; the scale is the screen width divided by it.
		    AppState.layoutWidth = 1575;

		} else {
		    PanelFactory.prepare();
		    this.mainPanel = (MainPanel) PanelFactory.create(
			    R.xml.main_narrow, 0);

		    PanelFactory.prepare();
		    this.shiftPanel = (KeyPanel) PanelFactory.create(
			    R.xml.shift, 0);

		    PanelFactory.prepare();
		    this.symbolPanel = (KeyPanel) PanelFactory.create(
			    R.xml.symbol, 0);

		    this.candidateBar = new SuggestionController(
			    this.inputBuffer, 0);

		    this.settingPanel = new SettingPanel(0);

		    AppState.layoutWidth = 1000;
		}

		// MainPanel and the candidate bar share one engine, so key input and candidates work on
		// the same text.
		this.mainPanel.inputBuffer = this.inputBuffer;
		this.activePanel = this.mainPanel;

		AppState.candidateBar = this.candidateBar;

	    }

	    AppState.layoutPixelWidth = keyboardWidth;
	    // Scales by screen width: 1080 pixels over 1000 units gives 1.08, so the view is 1080 wide
	    // and (int)(1.08 × 660) = 712 tall.
	    AppState.scaleX = AppState.scaleY = (float) keyboardWidth / AppState.layoutWidth;
	    AppState.scaledHeight = (int) AppState.scaleY * keyboardHeight;
	    AppState.leftMargin = 0;

	    keyboardWidth = (int) (AppState.scaleY * AppState.layoutWidth);
	    keyboardHeight = (int) (AppState.scaleX * 660.0F);

	} else {
	    // Landscape
	    if (!this.measured) {
		if (AppState.autoCorrect) {
		    PanelFactory.prepare();
		    this.mainPanel = (MainPanel) PanelFactory.create(
			    R.xml.main_wide, 1);

		    PanelFactory.prepare();
		    this.shiftPanel = (KeyPanel) PanelFactory.create(
			    R.xml.shift, 1);

		    PanelFactory.prepare();
		    this.symbolPanel = (KeyPanel) PanelFactory.create(
			    R.xml.symbol, 1);

		    this.candidateBar = new SuggestionController(
			    this.inputBuffer, 1);

		    this.settingPanel = new SettingPanel(1);
		    AppState.layoutWidth = 1575;

		    AppState.leftMargin = 0;
		    AppState.layoutPixelWidth = keyboardWidth;

		} else {
		    PanelFactory.prepare();
		    this.mainPanel = (MainPanel) PanelFactory.create(
			    R.xml.main_narrow, 0);

		    PanelFactory.prepare();
		    this.shiftPanel = (KeyPanel) PanelFactory.create(
			    R.xml.shift, 0);

		    PanelFactory.prepare();
		    this.symbolPanel = (KeyPanel) PanelFactory.create(
			    R.xml.symbol, 0);

		    this.candidateBar = new SuggestionController(
			    this.inputBuffer, 0);

		    this.settingPanel = new SettingPanel(0);
		    AppState.layoutWidth = 1000;

		    // The narrow layout is centred in a square: on a 1920 by 1080 screen the margin is 420
		    // and the layout spans 1080 pixels, a scale of 1.08.
		    AppState.leftMargin = (keyboardWidth - keyboardHeight) / 2;
		    AppState.layoutPixelWidth = keyboardHeight;

		}

		this.mainPanel.inputBuffer = this.inputBuffer;
		this.activePanel = this.mainPanel;

		AppState.candidateBar = this.candidateBar;

	    }

	    AppState.scaleX = AppState.scaleY = (float) AppState.layoutPixelWidth / AppState.layoutWidth;
	    AppState.scaledHeight = (int) AppState.scaleY * keyboardHeight;

	    // The measured width stays the full screen width; only the height follows the scale.
	    keyboardHeight = (int) (AppState.scaleX * 660.0F);

	}

	this.setMeasuredDimension(keyboardWidth, keyboardHeight);

	// Layout-to-screen transform: scale first, then shift right by the margin; its inverse maps
	// touches back into layout units.
	this.viewMatrix.reset();
	this.viewMatrix.postScale(AppState.scaleY, AppState.scaleX);
	this.viewMatrix.postTranslate(AppState.leftMargin, 0.0F);
	this.viewMatrix.invert(this.inverseMatrix);

	this.measured = true;

	this.refreshKeys();
    }

    @Override
    public void onDraw(final Canvas canvas) {
	if (!this.measured) {
	    return;
	}
	if (this.offscreenBitmap == null) {
	    // Created once at the first draw with both sides set to the view width, then reused.
	    this.offscreenBitmap = Bitmap.createBitmap(AppState.keyboardView.getWidth(), AppState.keyboardView.getWidth(), Bitmap.Config.ARGB_8888);


	    this.offscreenCanvas = new Canvas(this.offscreenBitmap);
	}

	// The whole bitmap is cleared to dark grey each frame before the strip and the panel are
	// painted over it.
	this.offscreenBitmap.eraseColor(Color.rgb(0x32, 0x32, 0x32));
	this.offscreenCanvas.setMatrix(this.viewMatrix);
	this.offscreenCanvas.setDrawFilter(this.drawFilter);

	// The top strip shows candidates while the bar has text; otherwise it shows the setting panel,
	// with the candidate preview hidden.
	if (this.candidateBar.hasText()) {
	    this.candidateBar.drawCells(this.offscreenCanvas);

	} else {
	    this.settingPanel.draw(this.offscreenCanvas);
	    this.candidateBar.hidePreview();
	}

	this.activePanel.draw(this.offscreenCanvas);

	canvas.drawBitmap(this.offscreenBitmap, 0.0F, 0.0F, null);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
	if (!this.measured) {
	    return true;
	}
	final float[] coords = new float[2];
	coords[0] = motionEvent.getX();
	coords[1] = motionEvent.getY();
	this.inverseMatrix.mapPoints(coords);

	final int x = (int) coords[0];
	final int y = (int) coords[1];

	boolean candidateTouch = false;
	boolean settingTouch = false;

	// The strip is the top 110 layout units; it is ignored while the panel is mid-touch, and in
	// number mode an empty strip passes touches to the panel.
	if (y < 110 && !this.activePanel.isBusy()) {
	    if (this.candidateBar.hasText()) {
		candidateTouch = true;
	    } else if (!this.numberMode) {
		settingTouch = true;
	    }
	}

	// The target picked on down is kept for move and up, even if the finger leaves the strip.
	switch (motionEvent.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    if (candidateTouch) {
		this.candidateBar.beginTouch(x);
		this.touchMode = 1;
	    } else if (settingTouch) {
		this.touchMode = 0;
	    } else {
		this.activePanel.onDown(x, y);
		this.touchMode = 2;
	    }
	    break;

	case MotionEvent.ACTION_UP:
	    if (this.touchMode == 1) {
		this.candidateBar.endTouch(x);
	    } else if (this.touchMode == 0) {
		this.settingPanel.onUp(x, y);
	    } else {
		this.activePanel.onUp(x, y);
	    }
	    break;

	case MotionEvent.ACTION_MOVE:
	    if (this.touchMode == 1) {
		// Moves on the candidate bar call an empty handler, and moves on the setting strip are
		// dropped.
		SuggestionController.doNothing();
	    } else if (this.touchMode != 0) {
		this.activePanel.onMove(x, y);
	    }
	    break;
	}

	// Handlers set needsRedraw instead of invalidating; the flag is consumed here.
	if (AppState.needsRedraw) {
	    this.invalidate();
	    AppState.needsRedraw = false;
	}

	return true;
    }

    public final void switchPanel(final int panelIndex) {
	final Panel previousPanel = this.activePanel;
	switch (panelIndex) {
	case 0:
	    if (this.activePanel != this.mainPanel) {
		this.activePanel = this.mainPanel;
	    }
	    break;

	case 1:
	    if (this.activePanel != this.shiftPanel) {
		this.activePanel = this.shiftPanel;
	    }
	    break;

	case 2:
	    if (this.activePanel != this.symbolPanel) {
		this.activePanel = this.symbolPanel;
	    }
	    break;

	case 3:
	    if (this.activePanel != this.mainPanel) {
		this.activePanel = this.mainPanel;
	    }
	    // Index 3 shows the main panel in number mode, with digits on its first eleven keys.
	    this.numberMode = true;
	    this.mainPanel.enableNumberMode();
	    break;
	}
    }

    /**
     * The number row shows while the strip is idle and is blanked while there is text.
     */
    public final void setIdle(final boolean idle) {
	this.setNumberRow(idle);
    }

    public final void setNumberRow(final boolean shown) {
	// Acts only in number mode, swapping the first eleven keys between digits and blanks.
	if (!this.numberMode) {
	    return;
	}
	if (shown) {
	    this.mainPanel.showNumberKeys();
	} else {
	    this.mainPanel.blankKeys();
	}
    }

    public final void exitNumberMode() {
	this.mainPanel.disableNumberMode();
	this.settingPanel.reset();
	this.numberMode = false;
	this.invalidate();
    }

    public final int currentPanelIndex() {
	if (this.activePanel == this.mainPanel) {
	    return 0;
	}
	if (this.activePanel == this.shiftPanel) {
	    return 1;
	}
	// Any panel other than main or shift reports 2.
	return 2;
    }

    public final void refreshKeys() {
	if (!this.measured) {
	    return;
	}
	this.candidateBar.showPreview();
	this.mainPanel.dismissPopup();
	this.invalidate();
    }

    public final void suspendInput() {
	if (!this.measured) {
	    return;
	}
	// Cancels the candidate bar and hides the popup; before the first measure it does nothing.
	this.candidateBar.cancel();
	this.mainPanel.hidePopup();
    }
}
