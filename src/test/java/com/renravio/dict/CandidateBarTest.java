/*
 * Tests the candidate bar through a Host that runs the real service, view and editor. Cell texts
 * are read by reflection, and cells are tapped at layout coordinates. Arrows are found by sampling
 * pixels in the view's offscreen bitmap after a draw.
 */
package com.renravio.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.renravio.keyboard.Host;
import com.renravio.support.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CandidateBarTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own service and view.
     */
    private final Host host = new Host();

    private SuggestionController bar() {
	return AppState.candidateBar;
    }

    private String cells() {
	final StringBuilder texts = new StringBuilder();
	// An empty cell adds only a space, which trim removes when it is at the end.
	for (final Cell cell : (Cell[]) ReflectionHelpers.getField(bar(), "cells")) {
	    texts.append(cell.text == null ? "" : cell.text).append(' ');
	}
	return texts.toString().trim();
    }

    private void tapCell(final int index) {
	// The tap lands 70 units into a 143-unit cell, about its middle; for example, cell 2 is hit at
	// cellsStartX + 356.
	this.host.tap(AppState.cellsStartX + index * 143 + 70, 60);
    }

    private void swipe(final int fromX, final int toX) {
	this.host.touch(MotionEvent.ACTION_DOWN, fromX, 60);
	this.host.touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 60);
	this.host.touch(MotionEvent.ACTION_UP, toX, 60);
	// Redraws so the strip's bitmap shows the new page before arrowAt samples it.
	this.host.draw();
    }

    /** Whether the strip shows an arrow image at x (layout units). */
    private boolean arrowAt(final int x) {
	// Samples 6 units right of x and 23 below arrowY, scaled to pixels, and compares against one
	// fixed opaque colour.
	final int pixel = this.host.view.offscreenBitmap.getPixel((int) ((x + 6) * AppState.scaleX),
		(int) ((AppState.arrowY + 23) * AppState.scaleY));
	return pixel == 0xFF2980B9;
    }

    @Test
    public void partialPickKeepsComposingAndAFullPickCommits() {
	this.host.slide("ni");
	this.host.slide("hao");
	assertEquals("你好 你 呢 尼 泥 逆", cells());
	// Cell 2 is a single hanzi for the first syllable only, so nothing reaches the editor and the
	// pick waits before the cursor.
	tapCell(2);
	assertEquals("", this.host.text());
	assertEquals("呢", this.host.mainPanel().inputBuffer.getBeforeCursor());
	// The preview shows the text before the cursor and the syllables after it.
	final PreviewView preview = ReflectionHelpers.getField(bar(), "preview");
	assertEquals("呢 hao", ReflectionHelpers.getField(preview, "text"));
	assertTrue(preview.popup.isShowing());
	assertTrue(cells().startsWith("好 号"));
	// Picking for the last syllable completes the text, so all of it is committed and the buffer
	// empties.
	tapCell(1);
	assertEquals("呢号", this.host.text());
	assertEquals(0, this.host.mainPanel().inputBuffer.getLength());
    }

    @Test
    public void pagesBySwipeAndArrowsAndNotBeforeTheFirst() {
	this.host.slide("shi");
	final String first = cells();
	assertEquals("是 时 事 十 市 使 世 师 式", first);
	// The first page shows a forward arrow but no back arrow at x = 16.
	assertTrue(arrowAt(AppState.forwardArrowX));
	assertFalse(arrowAt(16));
	// A right-to-left swipe turns forward.
	swipe(900, 700);
	assertEquals("试 识 实 石 示 失 视 室 史", cells());
	assertTrue(arrowAt(16));
	// A tap one cell past the nine shown turns forward as well.
	tapCell(9);
	assertEquals("诗", cells());
	assertFalse(arrowAt(AppState.forwardArrowX));
	swipe(700, 900);
	assertEquals("试 识 实 石 示 失 视 室 史", cells());
	// A tap left of the cells turns back a page; on the first page it stays put.
	this.host.tap(50, 60);
	assertEquals(first, cells());
	this.host.tap(50, 60);
	assertEquals(first, cells());
	// A tap on an empty cell does nothing.
	tapCell(0);
	// The earlier tap on cell 0 committed 是 as a whole one-syllable pick, so kan starts a new
	// composition.
	this.host.slide("kan");
	assertEquals("看 砍 刊", cells());
	// Cell 6 is beyond kan's three candidates, so kan stays composing with length 1.
	tapCell(6);
	assertEquals("是", this.host.text());
	assertEquals(1, this.host.mainPanel().inputBuffer.getLength());
    }

    @Test
    public void afterACommitTheBarPredictsNextWords() {
	this.host.slide("ni");
	this.host.slide("hao");
	tapCell(0);
	assertEquals("你好", this.host.text());
	final String predicted = cells();
	// The cells are passed as the message, so a failure shows what was predicted.
	assertTrue(predicted, predicted.startsWith("的 吗 了 人 的 了 是 我 你"));
	// A predicted word is committed at once.
	tapCell(1);
	assertEquals("你好吗", this.host.text());
	// 吗 has no next words of its own: the default words.
	assertTrue(cells().startsWith("的 了 是 我 你 在 有 不 这"));
	assertTrue(arrowAt(AppState.forwardArrowX));
	// A tap left of the cells on the first page leaves prediction.
	this.host.tap(50, 60);
	assertFalse(bar().hasText());
	assertEquals("你好吗", this.host.text());
    }
}
