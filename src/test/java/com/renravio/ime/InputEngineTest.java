/*
 * Tests the conversion engine on real dictionary files. The helper type clears the engine, feeds
 * one syllable at a time and returns the committed text. Later tests then read candidates, the
 * cursor and the buffer from the state that type leaves behind.
 */
package com.renravio.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.renravio.RenravioInputMethodService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversion engine on the dictionary files that the service's start copies.
 */
@RunWith(RobolectricTestRunner.class)
public class InputEngineTest {
    private final InputEngine engine;

    public InputEngineTest() {
	// Must run before the engine is built, because the service's start sets DataPaths.dataDir and
	// copies the dictionary files there.
	Robolectric.setupService(RenravioInputMethodService.class);
	this.engine = new InputEngine();
    }

    private String type(final String syllables) {
	this.engine.clear();
	// Syllables are split on single spaces.
	for (final String syllable : syllables.split(" ")) {
	    this.engine.inputSyllable(syllable);
	}
	return this.engine.getCommitted();
    }

    @Test
    public void bestTextForSeveralSyllables() {
	assertEquals("你好", type("ni hao"));
	assertEquals("中国人", type("zhong guo ren"));
	assertEquals("大学生活", type("da xue sheng huo"));
	// A three-syllable word through a pair that is no word
	assertEquals("我爱你", type("wo vai ni"));
	// Words where they are, single hanzi between them
	assertEquals("我们是学生", type("wo men shi xue sheng"));
    }

    @Test
    public void candidatesSelectionCursorAndRemoval() {
	type("ni hao");
	assertEquals("你好", this.engine.getCandidate(0));
	assertEquals("你", this.engine.getCandidate(1));
	assertEquals("呢", this.engine.getCandidate(2));
	assertNull(this.engine.getCandidate(99));
	// Candidate 2 covers only ni. That fixes the first syllable, moves the cursor to 1 and turns
	// the candidates to those of hao.
	this.engine.selectCandidate(2);
	assertEquals(1, this.engine.getCursor());
	assertEquals("呢好", this.engine.getCommitted());
	assertEquals("好", this.engine.getCandidate(0));
	assertEquals("呢", this.engine.getBeforeCursor());
	assertEquals("hao", this.engine.getSyllables());
	this.engine.selectCandidate(1);
	assertEquals("呢号", this.engine.getCommitted());
	assertEquals(2, this.engine.getCursor());
	// Back on the first syllable, its best candidate takes its place again.
	this.engine.setCursor(0);
	assertEquals("你好", this.engine.getCommitted());
	// Removing a syllable also drops it from the syllable text.
	this.engine.removeLast();
	assertEquals("你", this.engine.getCommitted());
	assertEquals("ni", this.engine.getSyllableText());
    }

    @Test
    public void aTrailingSyllableTakesItsLexiconHanzi() {
	assertEquals("马", type("ma"));
	assertEquals("好吗", type("hao ma"));
    }

    @Test
    public void moreThanTenSyllablesAreIgnored() {
	// Twelve syllables go in, but only ten are kept, one hanzi each.
	type("yi yi yi yi yi yi yi yi yi yi yi yi");
	assertEquals(10, this.engine.getLength());
	assertEquals(10, this.engine.getCommitted().length());
    }

    @Test
    public void aMissingHanziFileIsReportedNotTurnedIntoText() {
	// With the hanzi file gone, the next lookup has to throw rather than yield text.
	new File(DataPaths.dataDir + "phanzi.dat").delete();
	assertThrows(RuntimeException.class, () -> this.engine.inputSyllable("ni"));
    }
}
