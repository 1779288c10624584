package com.renravio.setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renravio.support.AppState;

/**
 * The user's settings, kept in the service's default SharedPreferences under the names of the
 * AppState flags.
 */
public final class SettingView {

    /**
     * Loads the six preference flags; a flag that was never saved keeps its current value.
     */
    public static void init() {
	final SharedPreferences preferences = PreferenceManager
		.getDefaultSharedPreferences(AppState.inputService);
	AppState.showCandidates = preferences.getBoolean("showCandidates", AppState.showCandidates);
	AppState.showHints = preferences.getBoolean("showHints", AppState.showHints);
	AppState.soundOn = preferences.getBoolean("soundOn", AppState.soundOn);
	AppState.vibrateOn = preferences.getBoolean("vibrateOn", AppState.vibrateOn);
	AppState.predictEnabled = preferences.getBoolean("predictEnabled", AppState.predictEnabled);
	AppState.autoCorrect = preferences.getBoolean("autoCorrect", AppState.autoCorrect);
    }
}
