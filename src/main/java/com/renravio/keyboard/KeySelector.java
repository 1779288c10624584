package com.renravio.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.renravio.ime.PinyinDictionary;
import com.renravio.support.Feedback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One press or slide: the selected key (state 1), the keys passed on the way (state 2) and the
 * free neighbours of the selected key, relabelled with the letters that can follow (state 3).
 */
public final class KeySelector {
    /** The keys of the slide in order; the last one is the selected key. */
    private final ArrayList<Key> path = new ArrayList<Key>();
    /** The letters slid so far, null when the pressed key does not start a syllable. */
    StringBuilder text;
    private Key[] keys;
    private boolean shifted;

    /**
     * Starts a press on key: every other key returns to its own label.
     */
    public final void select(final Key key, final Key[] keys, final boolean shifted) {
	this.keys = keys;
	this.shifted = shifted;
	for (final Key other : keys) {
	    other.reset();
	}
	this.path.clear();
	this.path.add(key);
	key.state = 1;
	Feedback.playKeySound();
	Feedback.vibrate();
	if (key.getCode() == 0) {
	    this.text = new StringBuilder().append(key.getLabel());
	    this.link(key);
	} else {
	    this.text = null;
	}
    }

    /**
     * Moves the selection onto a relabelled neighbour; any other key is refused.
     */
    public final boolean slideTo(final Key key) {
	if (key.state != 3) {
	    return false;
	}
	this.selected().state = 2;
	key.state = 1;
	this.path.add(key);
	this.text.append(key.getLabel());
	for (final Key other : this.keys) {
	    if (other.state == 3 || other.state == 4) {
		other.reset();
	    }
	}
	this.link(key);
	return true;
    }

    public final Key selected() {
	return this.path.isEmpty() ? null : this.path.get(this.path.size() - 1);
    }

    /**
     * Ends the press: all keys return to their own labels.
     * @return the letters slid, or null
     */
    public final String finish(final Key[] keys) {
	for (final Key key : keys) {
	    key.reset();
	}
	this.path.clear();
	final String slid = this.text == null ? null : this.text.toString();
	this.text = null;
	return slid;
    }

    /**
     * Draws the slide as a line through the centres of its keys.
     */
    public final void draw(final Canvas canvas, final Paint paint) {
	paint.setStrokeWidth(24.0F);
	for (int i = 1; i < this.path.size(); i++) {
	    final Key from = this.path.get(i - 1);
	    final Key to = this.path.get(i);
	    canvas.drawLine(from.centerX, from.centerY, to.centerX, to.centerY, paint);
	}
    }

    /**
     * Gives the letters that can follow the text, in order, to the neighbours of key that are not
     * on the slide.
     */
    private void link(final Key key) {
	final char[] letters = PinyinDictionary.getInstance().getChildChars(
		this.text.toString().toLowerCase());
	final int[] indices = new int[letters.length];
	final char[] labels = new char[letters.length];
	int count = 0;
	for (final Key neighbor : key.neighbors) {
	    if (count == letters.length || letters[count] == '\uffff') {
		break;
	    }
	    if (neighbor != null && neighbor.state == 0) {
		indices[count] = this.indexOf(neighbor);
		labels[count] = this.shifted ? Character.toUpperCase(letters[count]) : letters[count];
		count++;
	    }
	}
	key.linkedIndices = Arrays.copyOf(indices, count);
	key.linkedLabels = labels;
	key.linkKeys(this.keys);
    }

    private int indexOf(final Key key) {
	int i = 0;
	while (this.keys[i] != key) {
	    i++;
	}
	return i;
    }
}
