/*
 * Builds a panel holding one titled group that spans the panel's width, with an empty inner
 * composite inside the group that lays its children out in a single vertical column. The
 * constructor calls initialize, which calls createGroup, which calls createComposite, so each
 * parent widget exists before its child is created. The group and inner composite are kept in
 * package-visible fields, and no children are added to the inner composite here.
 */
package net.dorlelio.plugin.tumbleview.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class PreferenceVE extends org.eclipse.swt.widgets.Composite {
	Group group = null;
	Composite groupcomposite = null;

	public PreferenceVE(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		// With a single column, the equal-width setting has no effect on the arrangement.
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 1;
		createGroup();
		this.setLayout(gridLayout);
		// Gives an initial size of 371 by 222 pixels; a layout run by the parent can replace it.
		this.setSize(new org.eclipse.swt.graphics.Point(371, 222));
	}

	/**
	 * This method initializes group
	 * 
	 */
	private void createGroup() {
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 1;
		org.eclipse.swt.layout.GridData gridData = new org.eclipse.swt.layout.GridData();
		gridData.grabExcessHorizontalSpace = true;
		// FILL plus grabbing excess horizontal space makes the group span the panel's full width,
		// while its height stays at its computed size and it is centred vertically in its cell.
		gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		// SWT.DEFAULT means no hint, so the group keeps its computed height.
		gridData.heightHint = SWT.DEFAULT;
		gridData.horizontalIndent = 0;
		gridData.grabExcessVerticalSpace = false;
		group = new Group(this, SWT.NONE);
		group.setText("tumblelog url list");
		group.setLayout(gridLayout1);
		group.setLayoutData(gridData);
		// Called last, after the group exists, because the inner composite is created with the
		// group as its parent.
		createComposite();
	}

	/**
	 * This method initializes composite	
	 *
	 */
	private void createComposite() {
		org.eclipse.swt.layout.GridData gridData1 = new org.eclipse.swt.layout.GridData();
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData1.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		// With pack off, every child gets the size of the largest child; with fill off, children
		// are not stretched across the column; with wrap off, they stay in one column even when
		// the height runs out.
		RowLayout rowLayout = new RowLayout();
		rowLayout.type = org.eclipse.swt.SWT.VERTICAL;
		rowLayout.pack = false;
		// In RowLayout the side margins add to marginWidth and marginHeight, so content is inset 6
		// pixels on the left, right and top and 3 pixels at the bottom, with 3 pixels between
		// children.
		rowLayout.marginHeight = 3;
		rowLayout.marginLeft = 3;
		rowLayout.marginRight = 3;
		rowLayout.marginBottom = 0;
		rowLayout.spacing = 3;
		rowLayout.fill = false;
		rowLayout.justify = false;
		rowLayout.marginWidth = 3;
		rowLayout.marginTop = 3;
		rowLayout.wrap = false;
		groupcomposite = new Composite(group, SWT.NONE);
		groupcomposite.setLayout(rowLayout);
		groupcomposite.setLayoutData(gridData1);
	}

}
