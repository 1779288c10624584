/*
 * Checks that a freshly built Host gives a full-width view with a measured size, an offscreen
 * bitmap, a 1575-unit layout width and 53 keys.
 */
package com.renravio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.renravio.support.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class StartTest {

    @Test
    public void serviceGivesAWideKeyboardThatMeasuresAndDraws() {
	final Host host = new Host();
	assertEquals(1080, host.view.getMeasuredWidth());
	// The height scales the 660-unit layout height by 1080 / 1575, so 452.57 truncates to 452.
	assertEquals((int) (1080 / 1575.0F * 660), host.view.getMeasuredHeight());
	assertNotNull(host.view.offscreenBitmap);
	assertEquals(1575, AppState.layoutWidth);
	assertEquals(53, host.keys().length);
    }
}
