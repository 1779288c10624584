package com.renravio.keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.renravio.dict.Cell;
import com.renravio.support.AppState;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program in its host, kept out of the test run (README): slides the syllables of
 * -Dsyllables, prints the candidate bar, saves target/keyboard.png, picks the leading word and
 * prints the editor's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardExample {

    @Test
    public void run() throws Exception {
	final Host host = new Host();
	for (final String syllable : System.getProperty("syllables", "ni hao").split(" +")) {
	    // Syllables with no initial start on the v key.
	    host.slide("aeo".indexOf(syllable.charAt(0)) >= 0 ? "v" + syllable : syllable);
	}
	final StringBuilder bar = new StringBuilder();
	for (final Cell cell : (Cell[]) ReflectionHelpers.getField(AppState.candidateBar, "cells")) {
	    if (cell.text != null) {
		bar.append(cell.text).append(' ');
	    }
	}
	System.out.println("candidate bar: " + bar);
	final Bitmap picture = Bitmap.createBitmap(host.view.getWidth(), host.view.getHeight(),
		Bitmap.Config.ARGB_8888);
	host.view.draw(new Canvas(picture));
	try (FileOutputStream out = new FileOutputStream("target/keyboard.png")) {
	    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
	}
	host.tap(AppState.cellsStartX + 50, 60);
	System.out.println("editor: " + host.text());
    }
}
