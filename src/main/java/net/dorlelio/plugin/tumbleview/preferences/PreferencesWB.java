/*
 * Lays out a single-column panel whose only child is a titled group, left-aligned, not stretched
 * and given a 415-pixel width hint; the group uses a horizontal FillLayout, so whatever is added
 * to it fills it, such as the URL editor that SamplePreferencePage creates with this group as its
 * parent.
 */
package net.dorlelio.plugin.tumbleview.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class PreferencesWB extends Composite {
	Group groupcomposite;

	public PreferencesWB(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new GridLayout(1, false));
		
		groupcomposite = new Group(this, SWT.NONE);
		GridData gd_groupcomposite = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_groupcomposite.widthHint = 415;
		groupcomposite.setLayoutData(gd_groupcomposite);
		groupcomposite.setText("tumblelog list");
		groupcomposite.setLayout(new FillLayout(SWT.HORIZONTAL));
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
