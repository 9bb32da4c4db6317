package ch.fst.hector.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A composite that takes no room in its parent's grid layout while it is
 * hidden.
 */
public class HidableComposite extends Composite {

	public HidableComposite(Composite parent) {
		super(parent, SWT.NONE);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (getLayoutData() instanceof GridData) {
			((GridData) getLayoutData()).exclude = !visible;
		}
		getParent().layout();
	}
}
