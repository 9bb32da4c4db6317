package ch.fst.hector.ui.help;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.window.Window;
import ch.fst.hector.ui.window.WindowsManager;

import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AboutWindow extends Window {

    protected static Logger logger = Logger.getLogger(AboutWindow.class);
    /**
     * Passed to the Window constructor as this window's name.
     */
    public static String NAME = "about"; //$NON-NLS-1$

    // Modules
    private Table modulesTable;

    public AboutWindow(Display display, Localizer localizer) {
	super(display, localizer, NAME);
    }

    public void activateWindow() {
	// The 300-pixel width leaves room for the two table columns (210 + 50 = 260 pixels), and the
	// 400-pixel minimum height keeps the table visible.
	setMinimumSize(300, 400);
	setSize(300, 450);
	center();
    }

    public void constructSpecificMenu() {
    }

    public void constructWindow() {

	// Layout: one column
	windowShell.setLayout(UIFactory.newGridLayout(1));

	// Hector logo
	final Label hectorLogoLabel = UIFactory.newImageLabel(windowShell, Hector.HECTOR_LOGO);
	hectorLogoLabel.setLayoutData(UIFactory.newCenteredGridData(1));

	// Version label as link
	final Link versionLink = new Link(windowShell, SWT.NONE);
	// Only the version number sits inside the link tags, so it is the only clickable part of the
	// text.
	versionLink.setText("version <a>" + Hector.getVersion() + "</a>");
	// Link to UpdateManager XML dump
	versionLink.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent se) {
		// The guard keeps the XML dump from being built when debug logging is off, so a click then
		// does nothing.
		if (logger.isDebugEnabled()) {
		    logger.debug("XML:\n" + Hector.updatesManager.xmlDump());
		}
	    }
	});
	versionLink.setLayoutData(UIFactory.newCenteredGridData(1));

	// Modules versions
	buildModulesTable();

	// Copyright
	final Label copyrightLabel = UIFactory.newLabel(windowShell, Hector.COPYRIGHT);
	copyrightLabel.setLayoutData(UIFactory.newCenteredGridData(1));

	final Button okButton = UIFactory.newDefaultButton(windowShell, "OK", new SelectionAdapter() { //$NON-NLS-1$
	    public void widgetSelected(SelectionEvent selectionEvent) {
		// Hides the dialog by its internal name through the window manager rather than acting on
		// the shell here.
		WindowsManager.hideWindow(getInternalName(), true, false);
	    }
	});
	okButton.setLayoutData(UIFactory.newCenteredGridData(1));
    }

    /**
     * Create table to display modules versions
     */
    private void buildModulesTable() {
	// The table starts empty; rows are added only in loadWindowDatas.
	modulesTable = new Table(windowShell, SWT.BORDER);
	modulesTable.setLayoutData(UIFactory.newSpannedFilledGridData(1, 1, GridData.FILL_BOTH));
	modulesTable.setHeaderVisible(true);
	// Name
	final TableColumn nameColumn = new TableColumn(modulesTable, SWT.LEFT, 0);
	nameColumn.setText("Module");
	nameColumn.setWidth(210);
	// Version
	final TableColumn versionColumn = new TableColumn(modulesTable, SWT.RIGHT, 1);
	versionColumn.setText("Version");
	versionColumn.setWidth(50);
    }

    public void desactivateWindow() {
    }

    public void loadWindowDatas() {
	// Clearing first means repeated loads replace the rows instead of appending a second set.
	modulesTable.removeAll();
	// add one item by module plugged
	if (logger.isDebugEnabled()) {
	    logger.debug("SWT version: " + SWT.getVersion());
	}
	Enumeration<String> modules = Hector.modulesManager.getAvailableModules();
	while (modules.hasMoreElements()) {
	    String currentModuleName = modules.nextElement();
	    TableItem currentItem = new TableItem(modulesTable, SWT.NONE);
	    // Module Name
	    currentItem.setText(0, currentModuleName);
	    // Any Throwable while reading one module's version is logged and shown as "N/A", so the
	    // remaining modules are still listed.
	    try {
		// Module version
		currentItem.setText(1, Hector.modulesManager.getModuleVersion(currentModuleName));
	    } catch (Throwable throwable) {
		Utils.logError(logger, throwable);
		currentItem.setText(1, "N/A");
	    }
	}
	// Packing sizes the table to its new rows, and the shell layout then repositions the controls
	// below it.
	modulesTable.pack();
	windowShell.layout();
    }

    public void storeWindowDatas() {
    }

    @Override
    public boolean needStorage() {
	// Nothing needs saving, since the dialog only displays information.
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
