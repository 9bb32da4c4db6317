package ch.fst.hector.ui.help;

import ch.fst.hector.Hector;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.window.Window;
import ch.fst.hector.ui.window.WindowsManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CreditsWindow extends Window {

    protected static Logger logger = Logger.getLogger(CreditsWindow.class);
    public static String NAME = "credits"; //$NON-NLS-1$

    public CreditsWindow(Display display, Localizer localizer) {
	super(display, localizer, NAME);
    }

    public void activateWindow() {
	// Computing the size with SWT.DEFAULT for both dimensions gives the preferred size of
	// everything built, so the window fits its content rather than using a fixed size.
	setSize(windowShell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	center();
    }

    public void constructSpecificMenu() {
    }

    private void constructLayout() {

	// Layout: vertical rows
	final RowLayout layout = new RowLayout(SWT.VERTICAL);
	// The margins are changed after the layout is attached; this still works because the RowLayout
	// reads its fields each time it lays out.
	windowShell.setLayout(layout);
	layout.marginTop = 10;
	layout.marginLeft = 10;
	layout.marginRight = 10;
	// In a vertical RowLayout, center places each child in the middle of the column horizontally.
	layout.center = true;
    }

    /**
     * Small hector logo, with version information
     */
    private void constructLogo() {
	// Hector logo
	UIFactory.newImageLabel(windowShell, Hector.SMALL_HECTOR_LOGO);
	// The version line is not localized, while each section heading is looked up through the
	// localizer.
	UIFactory.newLabel(windowShell, "version " + Hector.getVersion());
    }

    /**
     * The heading comes from the "credits/opensource" key and is prefixed with NEW_LINE to leave a
     * gap above the section; one link per library follows, each with its address and display text.
     */
    private void constructOpenSource() {
	// Open-sourced softwares
	UIFactory.newLabel(windowShell, UIFactory.NEW_LINE + UIFactory.labelName(getLocalizer(), "credits/opensource")); //$NON-NLS-1$
	// Links
	UIFactory.newLink(windowShell, "http://www.eclipse.org/swt/", "SWT: The Standard Widget Toolkit"); //$NON-NLS-1$
												//$NON-NLS-2$
	UIFactory.newLink(windowShell, "http://logging.apache.org/log4j/", "Apache Log4J"); //$NON-NLS-1$ //$NON-NLS-2$
	UIFactory.newLink(windowShell, "http://sourceforge.net/projects/jacob-project/", "JACOB - Java COM Bridge"); //$NON-NLS-1$
										    //$NON-NLS-2$
	UIFactory.newLink(windowShell, "http://code.google.com/p/rococoa/", "Rococoa - A generic Java wrapper for Cocoa"); //$NON-NLS-1$
											     //$NON-NLS-2$

    }

    /**
     * The sponsor section is a localized heading, then the sponsor logo, then a link.
     */
    private void constructFST() {
	// Foundation logo
	UIFactory.newLabel(windowShell, UIFactory.NEW_LINE + UIFactory.labelName(getLocalizer(), "credits/fst")); //$NON-NLS-1$
	UIFactory.newImageLabel(windowShell, Hector.FST_LOGO);
	UIFactory.newLink(windowShell, "http://www.sample-trust.example", "Sample Accessibility Trust"); //$NON-NLS-1$
													 //$NON-NLS-2$
    }

    /**
     * The developer's name is appended after the localized heading, separated by a space, and is
     * itself not localized.
     */
    private void constructDeveloper() {
	// Developer
	UIFactory.newLabel(windowShell, UIFactory.NEW_LINE + UIFactory.labelName(getLocalizer(), "credits/developer") + " Alex Sample"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The partners go into a nested composite with a two-column grid, so the two partner blocks
     * sit side by side while the rest of the shell stacks vertically.
     */
    private void constructPartners() {
	// Partners bar
	final Composite partnersComposite = new Composite(windowShell, SWT.NONE);
	partnersComposite.setLayout(UIFactory.newGridLayout(2));
	constructCerebral(partnersComposite);
	constructAcapela(partnersComposite);
	// Packing gives the composite its preferred size before the shell's own size is computed in
	// activateWindow.
	partnersComposite.pack();
	partnersComposite.layout();
    }

    /**
     * Each partner block is its own centered vertical composite holding a heading, a logo and a
     * link, and fills one cell of the two-column grid.
     */
    private void constructCerebral(Composite container) {
	// Cerebral
	final Composite cerebralComposite = new Composite(container, SWT.NONE);
	final RowLayout layout = new RowLayout(SWT.VERTICAL);
	cerebralComposite.setLayout(layout);
	layout.center = true;
	UIFactory.newLabel(cerebralComposite, UIFactory.NEW_LINE + UIFactory.labelName(getLocalizer(), "credits/cerebral"), true); //$NON-NLS-1$
	UIFactory.newImageLabel(cerebralComposite, Hector.CEREBRAL_LOGO);
	UIFactory.newLink(cerebralComposite, "http://www.cerebral.ch", null); //$NON-NLS-1$
    }

    /**
     * Built the same way as the previous block; created second, it fills the grid's second column.
     */
    private void constructAcapela(Composite container) {
	// Acapela
	final Composite acaComposite = new Composite(container, SWT.NONE);
	final RowLayout layout = new RowLayout(SWT.VERTICAL);
	acaComposite.setLayout(layout);
	layout.center = true;
	UIFactory.newLabel(acaComposite, UIFactory.NEW_LINE + UIFactory.labelName(getLocalizer(), "credits/acapela"), true); //$NON-NLS-1$ //$NON-NLS-2$
	UIFactory.newImageLabel(acaComposite, Hector.ACAPELA_LOGO);
	UIFactory.newLink(acaComposite, "http://www.acapela-group.com", "Acapela Group"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void constructWindow() {

	// The layout is set before any child is created, and the calls below fix the top-to-bottom
	// order of the sections.
	constructLayout();
	constructLogo();
	constructFST();
	constructDeveloper();
	constructOpenSource();
	constructPartners();
	UIFactory.newLabel(windowShell, UIFactory.NEW_LINE + Hector.COPYRIGHT);
	// Button
	UIFactory.newDefaultButton(windowShell, "OK", new SelectionAdapter() { //$NON-NLS-1$
	    public void widgetSelected(SelectionEvent selectionEvent) {
		// Hides the dialog by its internal name through the window manager.
		WindowsManager.hideWindow(getInternalName(), true, false);
	    }
	});

    }

    public void desactivateWindow() {
    }

    public void loadWindowDatas() {
	// The content is static, so loading only re-runs the shell layout.
	windowShell.layout();
    }

    public void storeWindowDatas() {
    }

    @Override
    public boolean needStorage() {
	// Nothing needs saving, since the dialog only displays credits.
	return false;
    }

    @Override
    public int getStyle() {
	// Dialog trim plus application modality blocks input to the application's other windows while
	// the dialog is open.
	return SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
    }

    @Override
    public void windowWasJustShown() {
    }

    @Override
    public void windowWasJustHidden() {
    }

}
