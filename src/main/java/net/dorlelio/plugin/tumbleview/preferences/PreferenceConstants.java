package net.dorlelio.plugin.tumbleview.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	/**
	 * Preference key for the tab or newline separated list of blog URLs; both the page editor and
	 * the view's reader use it.
	 */
	public static final String U_STRING = "";
}
