/*
 * Opens the preference page in a non-blocking dialog, finds its SWT list by walking the control
 * tree, adds two URLs straight to that list and presses the dialog's default button so the page
 * stores them. It then checks that the store holds the tab-joined list and that the view, after
 * setTumblrs, selects the Tumblr host. Preference reset and view opening come from
 * TumbleViewTest's helpers.
 */
package net.dorlelio.plugin.tumbleview.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.dorlelio.plugin.tumbleview.preferences.PreferenceConstants;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.junit.jupiter.api.Test;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class PreferencePageTest {

	/**
	 * Depth-first search in child order: returns the first List it meets, or null when the tree
	 * has none.
	 */
	static List findList(Control control) {
		if (control instanceof List) return (List) control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				List found = findList(child);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void pageStoresItsListAndTheViewTakesItsTumblrHosts() throws Exception {
		// Clears the stored blogs so a value left by another test cannot affect what the page
		// shows.
		TumbleViewTest.setBlogs("");
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
				"net.dorlelio.plugin.tumbleview.preferences.SamplePreferencePage", null, null);
		// Without this, open would block until the dialog closed, and the test could never drive
		// its widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List list = findList(((IPreferencePage) dialog.getSelectedPage()).getControl());
		list.add("http://alpha.tumblr.com/");
		list.add("http://example.com/");
		// Adding to the SWT list directly skips the URL input dialog; the default button then
		// saves the list.
		dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, null);

		assertEquals("http://alpha.tumblr.com/\thttp://example.com/",
				Activator.getDefault().getPreferenceStore().getString(PreferenceConstants.U_STRING));
		TumbleView view = TumbleViewTest.showView();
		view.setTumblrs();
		// The test expects the entry that is not a tumblr.com host to be left out of the
		// selection.
		assertEquals("alpha.tumblr.com", view.select().getHost());
	}
}
