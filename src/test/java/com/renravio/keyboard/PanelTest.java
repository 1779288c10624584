/*
 * Drives the keyboard view through a test Host, switching panels with the top strip's buttons and
 * checking both the view's current panel index and the colour drawn for a chosen button in the
 * view's offscreen bitmap. The helpers turn a button index into strip coordinates and look a key
 * up by label in a panel's private keys array. The second test covers number mode: digits typed on
 * the strip, the digit labels while a slide runs, and leaving the mode.
 */
package com.renravio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renravio.support.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The qualifiers give a 1080 by 1920 mdpi screen, and native graphics mode makes the drawing real,
 * so getPixel reads what the view actually painted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts from a fresh Host.
     */
    private final Host host = new Host();

    /**
     * Button index 2, for example, is tapped at cellsStartX + 356, y 60; these are unscaled
     * values, whereas buttonChosen scales its point to bitmap pixels.
     */
    private void tapButton(final int index) {
	this.host.tap(AppState.cellsStartX + index * 143 + 70, 60);
    }

    /**
     * Samples a point 20 units inside the button's left edge and 40 down, converted to bitmap
     * pixels, and needs one exact ARGB value; any other colour counts as not chosen.
     */
    private boolean buttonChosen(final int index) {
	return this.host.view.offscreenBitmap.getPixel(
		(int) ((AppState.cellsStartX + index * 143 + 20) * AppState.scaleX),
		(int) (40 * AppState.scaleY)) == 0xFFF39C12;
    }

    private void tapPanelKey(final String panel, final char label) {
	// The panel and its keys array are private fields, read with Robolectric's ReflectionHelpers;
	// the first key with a matching label is tapped at its centre.
	for (final Key key : (Key[]) ReflectionHelpers.getField(
		ReflectionHelpers.getField(this.host.view, panel), "keys")) {
	    if (key.getLabel() == label) {
		this.host.tap(key.centerX, key.centerY);
		return;
	    }
	}
	throw new AssertionError("no key " + label);
    }

    @Test
    public void stripButtonsSwitchToTheLatinAndSymbolPanels() {
	// Button 0 is already chosen before any tap.
	assertTrue(buttonChosen(0));
	tapButton(1);
	assertEquals(1, this.host.view.currentPanelIndex());
	assertTrue(buttonChosen(1));
	tapPanelKey("shiftPanel", 'q');
	tapPanelKey("shiftPanel", 'a');
	tapPanelKey("shiftPanel", (char) 65505);
	assertEquals("qa ", this.host.text());
	tapButton(2);
	assertEquals(2, this.host.view.currentPanelIndex());
	tapPanelKey("symbolPanel", '1');
	tapPanelKey("symbolPanel", '?');
	tapPanelKey("symbolPanel", (char) 65507);
	tapPanelKey("symbolPanel", (char) 65506);
	assertEquals("qa 1\n", this.host.text());
	tapButton(0);
	assertEquals(0, this.host.view.currentPanelIndex());
	// An unknown index leaves the panel as it is.
	this.host.view.switchPanel(9);
	assertEquals(0, this.host.view.currentPanelIndex());
    }

    @Test
    public void numberModeDigitsBlankingAndExit() {
	tapButton(3);
	// Button 3 switches the strip into number mode instead of choosing a panel.
	assertTrue(this.host.view.numberMode);
	final Key[] keys = this.host.keys();
	assertEquals('5', keys[5].getLabel());
	// The strip's touches go to the number keys, not to the buttons under them.
	this.host.tap(keys[2].centerX, keys[2].centerY);
	this.host.tap(keys[5].centerX, keys[5].centerY);
	assertEquals("25", this.host.text());
	assertTrue(this.host.view.numberMode);
	// While this slide runs, the digit key's label changes away from '5'.
	this.host.slide("ni");
	assertEquals((char) 65535, keys[5].getLabel());
	this.host.tap(AppState.cellsStartX + 70, 60);
	this.host.tap(50, 60);
	// After the two strip taps the slide's hanzi follows the digits and the digit label is back.
	assertEquals("25你", this.host.text());
	assertEquals('5', keys[5].getLabel());
	// keys[10] ends number mode; button 0 is chosen again, and the strip's buttons switch panels
	// once more.
	this.host.tap(keys[10].centerX, keys[10].centerY);
	assertEquals(false, this.host.view.numberMode);
	assertEquals((char) 65535, keys[5].getLabel());
	assertTrue(buttonChosen(0));
	tapButton(1);
	assertEquals(1, this.host.view.currentPanelIndex());
    }
}
