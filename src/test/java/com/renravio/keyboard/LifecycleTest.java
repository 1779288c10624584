/*
 * Tests the service's input lifecycle and stored settings through a Host. It covers the key
 * preview popup, finishing and restarting input, the loading of preferences, the landscape layout
 * and fuzzy pinyin. Settings are saved before the Host is built, because the service reads them as
 * it starts.
 */
package com.renravio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.renravio.R;
import com.renravio.dict.PreviewView;
import com.renravio.ime.PinyinDictionary;
import com.renravio.support.AppState;
import com.renravio.support.Feedback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class LifecycleTest {

    /**
     * AppState flags and the fuzzy table are static, so values a test changes would otherwise leak
     * into the next test.
     */
    @After
    public void restoreDefaults() {
	AppState.showCandidates = AppState.showHints = AppState.soundOn = AppState.vibrateOn = true;
	AppState.predictEnabled = AppState.autoCorrect = true;
	PinyinDictionary.getInstance().buildFuzzyTable(0, 0);
    }

    private static void save(final String name, final boolean value) {
	// commit writes at once, so the preference is in place before the service starts.
	PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
		.putBoolean(name, value).commit();
    }

    @Test
    public void keyPreviewShowsWhileAFingerIsDown() {
	final Host host = new Host();
	final Key n = host.key('n');
	host.touch(MotionEvent.ACTION_DOWN, n.centerX, n.centerY);
	final PopupWindow window = ReflectionHelpers.getStaticField(PreviewPopup.class, "window");
	final PreviewPopup popup = (PreviewPopup) window.getContentView();
	assertTrue(window.isShowing());
	assertEquals(View.VISIBLE, popup.getVisibility());
	// The window is twice the scaled width of one 143-unit key.
	assertEquals(2 * (int) (143 * AppState.scaleX), window.getWidth());
	// The hint is the slide's text, which so far is just the pressed letter.
	assertEquals("n", ReflectionHelpers.getField(popup, "hint"));
	host.touch(MotionEvent.ACTION_UP, n.centerX, n.centerY);
	// Lifting the finger hides the view.
	assertEquals(View.INVISIBLE, popup.getVisibility());
	// With candidates off it never shows.
	PreviewPopup.dismiss();
	AppState.showCandidates = false;
	host.touch(MotionEvent.ACTION_DOWN, n.centerX, n.centerY);
	assertFalse(window.isShowing());
	assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    @Test
    public void finishingInputDropsComposingAndStartingRefreshes() {
	final Host host = new Host();
	host.slide("ni");
	final PreviewView preview = ReflectionHelpers.getField(AppState.candidateBar, "preview");
	assertNotNull(ReflectionHelpers.getField(preview, "popup"));
	// Finishing input drops the composition without committing it, empties the bar and releases
	// the preview's popup.
	host.service.onFinishInput();
	assertEquals(0, host.mainPanel().inputBuffer.getLength());
	assertFalse(AppState.candidateBar.hasText());
	assertNull(ReflectionHelpers.getField(preview, "popup"));
	// Starting the input view again refreshes the keys, which restores the popup; the editor is
	// still empty.
	host.service.onStartInputView(new EditorInfo(), false);
	assertNotNull(ReflectionHelpers.getField(preview, "popup"));
	assertEquals("", host.text());
    }

    @Test
    public void savedSettingsAreLoadedAndMissingOnesKeepTheirDefaults() {
	save("showCandidates", false);
	save("showHints", false);
	save("predictEnabled", false);
	save("soundOn", false);
	save("vibrateOn", false);
	final Host host = new Host();
	assertFalse(AppState.showCandidates || AppState.showHints || AppState.predictEnabled);
	// autoCorrect was never saved, so it keeps its default.
	assertTrue(AppState.autoCorrect);
	// The narrow portrait layout
	assertEquals(1080 / 1000.0F, AppState.scaleX, 0.001F);
	// The main panel of this layout has 39 keys.
	assertEquals(39, host.keys().length);
	final Key b = host.key('b');
	// With sound and vibration off, a tap neither plays the click nor vibrates.
	host.tap(b.centerX, b.centerY);
	final SoundPool pool = ReflectionHelpers.getStaticField(Feedback.class, "soundPool");
	assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
	assertFalse(shadowOf((Vibrator) host.service.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void autoCorrectOffGivesTheNarrowLandscapeLayout() {
	save("autoCorrect", false);
	final Host host = new Host();
	assertEquals(420, AppState.leftMargin);
	// The view fills the 1920-pixel width, while the keys start 420 pixels in.
	assertEquals(1920, host.view.getMeasuredWidth());
	assertEquals(712, host.view.getMeasuredHeight());
	host.slide("ni");
	// Sliding still converts in this layout.
	assertEquals("你", host.mainPanel().inputBuffer.getCommitted());
    }

    @Test
    public void fuzzyPinyinListsTheVariantsThatExist() {
	final Host host = new Host();
	final PinyinDictionary dictionary = PinyinDictionary.getInstance();
	dictionary.buildFuzzyTable(1, 1);
	// With fuzzy flags 1 and 1, the candidates for one slide also include those of variant
	// syllables that exist.
	host.slide("zan");
	assertEquals("赞脏咱藏暂葬", candidates(host));
	// Clears the buffer so zi is converted alone rather than after zan.
	host.mainPanel().inputBuffer.clear();
	host.slide("zi");
	assertEquals("只知子之自支字直资指", candidates(host));
	// s and sh pair no syllable here; flags 0 give each syllable alone.
	dictionary.buildFuzzyTable(4, 0);
	assertEquals(1, dictionary.getCandidates("shi").length);
	// Flags 0 and 0 restore the plain table, so zan also gives a single entry.
	dictionary.buildFuzzyTable(0, 0);
	assertEquals(1, dictionary.getCandidates("zan").length);
    }

    private static String candidates(final Host host) {
	final StringBuilder all = new StringBuilder();
	// Collects candidates from index 0 until the first null and joins them with no separator.
	for (int i = 0; host.mainPanel().inputBuffer.getCandidate(i) != null; i++) {
	    all.append(host.mainPanel().inputBuffer.getCandidate(i));
	}
	return all.toString();
    }
}
