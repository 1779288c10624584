/*
 * Holds process-wide static state shared across the keyboard: references to the input service, the
 * keyboard view and a SuggestionController, layout and scaling values, and user preference
 * switches. Other classes read these fields directly; PinyinDictionary and Feedback use
 * inputService, which must be set before they run.
 */
package com.renravio.support;

import com.renravio.RenravioInputMethodService;
import com.renravio.keyboard.RenravioKeyboardView;
import com.renravio.dict.SuggestionController;

/**
 * Application-wide state.
 */
public final class AppState {

    /** Reference to the main input method service */
    public static RenravioInputMethodService inputService = null;

    public static SuggestionController candidateBar = null;

    /** Reference to the keyboard view */
    public static RenravioKeyboardView keyboardView = null;

    public static int leftMargin = 0;

    public static boolean needsRedraw = false;

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static int forwardArrowX = 0;

    public static int layoutPixelWidth = 143;
    public static int scaledHeight = 0;
    public static int cellsStartX = 0;

    public static float scaleX = 0;
    public static float scaleY = 0;

    public static int arrowY = 60;

    public static int layoutWidth = 1000;

    // --- Preferences ---
    public static boolean showCandidates = true;
    public static boolean showHints = true;
    public static boolean soundOn = true;
    public static boolean vibrateOn = true;
    public static boolean predictEnabled = true;
    public static boolean autoCorrect = true;

    public static boolean debugMode = false;

    /**
     * Commit a string one character at a time.
     */
    public static void commitString(String text) {
        // Sends each character as its own commitText call with cursor position 1, which places the
        // cursor after it; an empty string commits nothing.
        for (int i = 0; i < text.length(); i++) {
            inputService.getCurrentInputConnection().commitText(
                    text.substring(i, i + 1),
                    1
            );
        }
    }
}
