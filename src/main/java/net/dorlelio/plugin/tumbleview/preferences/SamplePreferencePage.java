package net.dorlelio.plugin.tumbleview.preferences;

import net.dorlelio.plugin.tumbleview.views.Activator;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class SamplePreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	public SamplePreferencePage() {
		// The grid style makes the field editor parent use a grid layout that the editors adjust.
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("tumblrのurlを追加、削除します。");
	}
	
	/**
	 * Builds the composite and returns one editor bound to the U_STRING key, using the composite's
	 * group as the editor's parent.
	 */
	FieldEditor buildUI(){
		PreferencesWB gui = new PreferencesWB(getFieldEditorParent(), SWT.NONE);
		FieldEditor f = new URLEditor(PreferenceConstants.U_STRING,
				"例）http://sampleblog.example/",
				gui.groupcomposite);
		return f;
	}
	
	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	public void createFieldEditors() {
		// Registering the editor lets the page load, store and restore the value through the
		// preference store.
		addField(buildUI());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
	
}
