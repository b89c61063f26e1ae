package net.dorlelio.plugin.tumbleview.preferences;

import java.util.Collections;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * tumblelogのurlリストを編集するエディタ。値はタブ区切りの一つの文字列として保存する
 */
public class URLEditor extends ListEditor {

	public URLEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	/**
	 * Items are joined with tabs; an item holding a tab, CR or LF comes back from parseString as
	 * several items.
	 */
	protected String createList(String[] items) {
		return String.join("\t", items);
	}

	/**
	 * New... asks for one URL; Cancel returns null, so nothing is added.
	 */
	protected String getNewInputObject() {
		InputDialog dialog = new InputDialog(getShell(), "URL", getLabelText(), "", null);
		return dialog.open() == Window.OK ? dialog.getValue() : null;
	}

	/**
	 * Splits on tab, CR and LF, the same separators TumbleView.setTumblrs uses.
	 */
	protected String[] parseString(String stringList) {
		// Runs of separators give no empty items, and an empty string gives an empty array.
		return Collections.list(new StringTokenizer(stringList, "\t\n\r")).toArray(new String[0]);
	}
}
