/*
 * Exercises sliding input on the main panel. Pressing a key relabels its neighbours and sets key
 * states, and moving onto a relabelled key extends the path. Releasing hands the syllable to the
 * panel's InputEngine, whose committed text, syllable buffer and cursor the tests then read.
 * Further tests cover syllables with no initial, slides that yield nothing, punctuation and other
 * special keys, the order in which deletion works, one-key shift and caps lock, and the click and
 * vibration of a key press.
 */
package com.renravio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.renravio.R;
import com.renravio.ime.InputEngine;
import com.renravio.support.Feedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideTest {
    private final Host host = new Host();

    private InputEngine engine() {
	// The engine is the main panel's inputBuffer, read directly so the tests can check state the
	// editor text doesn't show.
	return this.host.mainPanel().inputBuffer;
    }

    private void tapKey(final char label) {
	final Key key = this.host.key(label);
	this.host.tap(key.centerX, key.centerY);
    }

    @Test
    public void slideRelabelsNeighboursAndInsertsTheSyllable() {
	final Key n = this.host.key('n');
	this.host.touch(MotionEvent.ACTION_DOWN, n.centerX, n.centerY);
	assertEquals(1, n.state);
	// After the press, n's neighbours carry the vowels 'a' and 'i' that the next move can reach,
	// while an unrelated key such as 'b' gets a different state.
	assertEquals('a', n.neighbors[0].getLabel());
	assertEquals(3, n.neighbors[0].state);
	assertEquals('i', n.neighbors[1].getLabel());
	assertEquals(4, this.host.key('b').state);
	final Key i = n.neighbors[1];
	// Moving onto the relabelled 'i' changes n's state from 1 to 2 and makes 'i' the key with
	// state 1.
	this.host.touch(MotionEvent.ACTION_MOVE, i.centerX, i.centerY);
	assertEquals(2, n.state);
	assertEquals(1, i.state);
	// The path is drawn between the centres of the keys it went through.
	final Bitmap bitmap = Bitmap.createBitmap(1600, 700, Bitmap.Config.ARGB_8888);
	final Paint paint = new Paint();
	paint.setColor(Color.WHITE);
	this.host.mainPanel().keySelector.draw(new Canvas(bitmap), paint);
	// The midpoint of the two centres lies on the straight path between them, so a white pixel
	// there shows the path was drawn.
	assertEquals(Color.WHITE, bitmap.getPixel((n.centerX + i.centerX) / 2, (n.centerY + i.centerY) / 2));
	this.host.touch(MotionEvent.ACTION_UP, i.centerX, i.centerY);
	this.host.draw();
	assertEquals("ni", this.engine().getSyllableText());
	assertEquals("你", this.engine().getCommitted());
	// Releasing restores the neighbours' own labels and clears the states.
	assertEquals('n', n.getLabel());
	assertEquals(0, i.state);
    }

    @Test
    public void syllablesWithoutInitialAndSeveralSyllables() {
	// A syllable with no initial is slid starting from 'v'.
	this.host.slide("vai");
	assertEquals("爱", this.engine().getCommitted());
	// Clearing the engine makes the next check see only the three syllables that follow.
	this.engine().clear();
	this.host.slide("da");
	this.host.slide("xue");
	this.host.slide("sheng");
	assertEquals("大学生", this.engine().getCommitted());
    }

    @Test
    public void aSlideThatIsNoSyllableOrARefusedStepInsertsNothing() {
	// A slide over a single key matches no syllable, so the engine stays empty.
	this.host.slide("b");
	assertEquals(0, this.engine().getLength());
	// A step onto a key that was not relabelled is refused and the slide stays on its key.
	final Key m = this.host.key('m');
	final Key b = this.host.key('b');
	this.host.touch(MotionEvent.ACTION_DOWN, m.centerX, m.centerY);
	assertFalse(this.host.mainPanel().keySelector.slideTo(b));
	assertEquals(m, this.host.mainPanel().keySelector.selected());
	this.host.touch(MotionEvent.ACTION_UP, m.centerX, m.centerY);
	assertEquals(0, this.engine().getLength());
    }

    @Test
    public void labelSpaceAndEnterKeys() {
	this.host.slide("ni");
	// The punctuation key first moves the pending hanzi into the text and then adds '，', leaving
	// the engine empty.
	tapKey('，');
	assertEquals("你，", this.host.text());
	assertEquals(0, this.engine().getLength());
	tapKey((char) 65505);
	assertEquals("你， ", this.host.text());
	this.host.slide("wo");
	// With a syllable pending, this key only commits its hanzi; pressed a second time it adds a
	// line break.
	tapKey((char) 65506);
	assertEquals("你， 我", this.host.text());
	tapKey((char) 65506);
	assertEquals("你， 我\n", this.host.text());
    }

    @Test
    public void deleteMovesTheCursorBackThenRemovesSyllablesThenText() {
	// The "x" typed beforehand is what the fourth delete removes once the engine is empty.
	this.host.editor.append("x");
	this.host.slide("ni");
	this.host.slide("hao");
	// Whichever of the first two candidates is 你 is chosen, so the test doesn't rely on candidate
	// order; choosing moves the cursor to 1.
	this.engine().selectCandidate(this.engine().getCandidate(1).equals("你") ? 1 : 0);
	assertEquals(1, this.engine().getCursor());
	final char delete = (char) 65507;
	tapKey(delete);
	assertEquals(0, this.engine().getCursor());
	assertEquals(2, this.engine().getLength());
	tapKey(delete);
	assertEquals(1, this.engine().getLength());
	tapKey(delete);
	assertEquals(0, this.engine().getLength());
	tapKey(delete);
	assertEquals("", this.host.text());
    }

    @Test
    public void shiftForOneSlideAndCapsLock() {
	// After this key the slide goes straight into the text as capitals, bypassing the engine, and
	// only for that one slide.
	tapKey((char) 65508);
	this.host.slide("NI");
	assertEquals("NI", this.host.text());
	assertEquals(0, this.engine().getLength());
	// The shift lasted one key.
	assertEquals('n', this.host.key('n').getLabel());
	// This key keeps capitals on across several slides, until the one-key shift below overrides it
	// for one slide.
	tapKey((char) 65509);
	this.host.slide("HAO");
	this.host.slide("MA");
	assertEquals("NIHAOMA", this.host.text());
	// Shift for one key cancels caps lock for that key.
	tapKey((char) 65508);
	this.host.slide("ni");
	assertEquals("你", this.engine().getCommitted());
	tapKey((char) 65509);
	assertEquals('n', this.host.key('n').getLabel());
    }

    @Test
    public void keyPressClicksAndVibrates() {
	// The sound pool is a private static field of Feedback; Robolectric's shadows record which
	// resource was played and how long the vibrator ran.
	final SoundPool pool = ReflectionHelpers.getStaticField(Feedback.class, "soundPool");
	final Vibrator vibrator = (Vibrator) this.host.service.getSystemService(Context.VIBRATOR_SERVICE);
	tapKey('b');
	assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
	assertEquals(18, shadowOf(vibrator).getMilliseconds());
    }
}
