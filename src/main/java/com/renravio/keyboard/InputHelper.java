/*
 * Static helpers that feed syllables into the input engine or send text to the current input
 * connection, and that reset the candidate bar when the engine's content changes or is flushed.
 */
package com.renravio.keyboard;

import com.renravio.ime.InputEngine;
import com.renravio.ime.PinyinDictionary;
import com.renravio.support.AppState;

public final class InputHelper {
    /**
     * 插入单词
     * @param inputEngine 输入引擎
     * @param word 单词
     */
    public static void insertWord(final InputEngine inputEngine, final String word) {
	// Null, or a code the dictionary rejects, is dropped silently, so callers may pass any gesture
	// result.
	if (word == null || !PinyinDictionary.getInstance().isValidCode(word)) {
	    return;
	}
	inputEngine.inputSyllable(word);
	AppState.candidateBar.reset();
    }

    /**
     * 提交文本
     * @param inputEngine 输入引擎
     * @param text 文本
     * @param clear 是否先提交并清除输入引擎中的内容
     */
    public static void commitText(final InputEngine inputEngine, final String text, final boolean clear) {
	if (text == null || text.equals("")) {
	    return;
	}
	// With clear set, pending engine text is committed and cleared first so the new text follows
	// it; without clear, the pending text stays in the engine.
	if (inputEngine.getLength() > 0 && clear) {
	    AppState.inputService.getCurrentInputConnection().commitText(
		    inputEngine.getCommitted(), 1);
	    inputEngine.clear();
	    AppState.candidateBar.reset();
	}
	AppState.inputService.getCurrentInputConnection().commitText(text, 1);
    }

    /**
     * 提交后缀
     * @param inputEngine 输入引擎
     * @param str 后缀
     */
    public static void commitSuffix(final InputEngine inputEngine, final String str) {
	final String syllableText = inputEngine.getSyllableText();
	// Sends str only when the engine is empty, or its syllable text is the single letter a or e,
	// or starts with m or o; otherwise nothing is committed.
	if (inputEngine.getLength() == 0
		|| syllableText != null && syllableText.length() == 1
		&& (syllableText.charAt(0) == 'a' || syllableText.charAt(0) == 'e')
		|| syllableText.charAt(0) == 'm' || syllableText.charAt(0) == 'o') {
	    if (inputEngine.getLength() != 0) {
		inputEngine.clear();
		AppState.candidateBar.reset();
	    }
	    AppState.inputService.getCurrentInputConnection().commitText(str, 1);
	}
    }

}
