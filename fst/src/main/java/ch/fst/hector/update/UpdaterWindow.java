/*
 * Shows a modal SWT dialog that summarises available updates and lets the user run them or
 * postpone them. constructWindow lays out a two-column grid with logo, status label, a table of
 * updatable modules, a hint label and two buttons; loadWindowDatas then fills the table and status
 * text from Hector.updatesManager and Hector.modulesManager, relays out and centers. The update
 * button calls doUpdate, which runs the whole update and hides the window on success, while the
 * later button only hides it. The window keeps no stored data between showings.
 */
package ch.fst.hector.update;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.exceptions.UnknownModuleException;
import ch.fst.hector.ui.HidableComposite;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.window.Window;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.update.exceptions.UpdaterException;

import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class UpdaterWindow extends Window {
		
	protected static Logger logger = Logger.getLogger(UpdaterWindow.class);
	
	public static String NAME = "updater";

    // UI elements

    private Label updateStatusLabel;
    /**
     * Holds the module table so the whole block can be hidden when no module needs updating.
     */
    private HidableComposite modulesComposite;
    private Table modulesTable;

	public UpdaterWindow(Display display, Localizer localizer) {
		
		super(display, localizer, NAME);
		
	}

	
	public void activateWindow() {
		
        setMinimumSize(350,200);
		center();
		
	}
	

	public void desactivateWindow() {
	}
	
	public void constructSpecificMenu()	{
		
	}
	
    private void buildButtons() {

        Button laterButton = UIFactory.newDefaultButton(
                windowShell,
                UIFactory.buttonName(
                        this.getLocalizer(),
                        "updater/later"
                ),

                new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent e)   {

                        // Postponing only hides the window; nothing is updated or recorded.
                        WindowsManager.hideWindow(UpdaterWindow.this.getInternalName(), true, false);

                    }
                }

        );

        laterButton.setLayoutData(UIFactory.newCenteredGridData(1));
        
        Button updateButton = UIFactory.newDefaultButton(
                windowShell,
                UIFactory.buttonName(
                    this.getLocalizer(),
                    "updater/update"
            ),

            new SelectionAdapter()  {

                public void widgetSelected(SelectionEvent e)   {

                    UpdaterWindow.this.doUpdate();

                }
            }

        );

        updateButton.setLayoutData(UIFactory.newCenteredGridData(1));

    }
	
    /**
     * On success shows an information box and hides the window; an UpdaterException leaves the
     * window open and is shown in an error box.
     */
    protected void doUpdate()   {

        try {

            Hector.updatesManager.update();
            WindowsManager.displayInformationBox(this.getLocalizer(), "update_successful", null);
            WindowsManager.hideWindow(this.getInternalName(), true, false);

        } catch (UpdaterException ue)    {

            WindowsManager.displayErrorBox(this.getLocalizer(), ue);

        }

    }

	public void constructWindow() {
		
	    // Two columns: widgets that span both are centered, while the two buttons take one column
	    // each and so sit side by side.
	    windowShell.setLayout(UIFactory.newGridLayout(2));
	    
	    Label hectorLogoLabel = UIFactory.newImageLabel(windowShell, Hector.SMALL_HECTOR_LOGO);
        hectorLogoLabel.setLayoutData(UIFactory.newCenteredGridData(2));

        updateStatusLabel = UIFactory.newLabel(windowShell, "");
        
	    // Two blank lines reserve height until loadUpdateStatus sets the real text.
	    updateStatusLabel.setText(UIFactory.NEW_LINE + UIFactory.NEW_LINE);	
	    updateStatusLabel.setLayoutData(UIFactory.newCenteredGridData(2));
	    
	    buildModulesTable();
	    
	    Label disableChecksLabel = UIFactory.newStatusLabel(windowShell);
	    disableChecksLabel.setText(UIFactory.statusText(this.getLocalizer(), "updater/disableCheckUpdates"));
	    disableChecksLabel.setLayoutData(UIFactory.newCenteredGridData(2));
	    
        // Built last so the buttons occupy the final grid row.
        buildButtons();
	    
	}
	
	
	private void buildModulesTable()	{
		
		modulesComposite = new HidableComposite(windowShell);
		modulesComposite.setLayoutData(UIFactory.newCenteredGridData(2));
		
		modulesTable = new Table(modulesComposite, SWT.BORDER);
		modulesTable.setLayoutData(UIFactory.newSpannedFilledGridData(1, 2, GridData.FILL_BOTH));
		modulesTable.setHeaderVisible(true);
		
		// Three columns: module name, installed version, and the version the update offers.
		TableColumn nameColumn = new TableColumn(modulesTable, SWT.LEFT, 0);
		nameColumn.setText(UIFactory.labelNameNoColumn(this.getLocalizer(), "updater/module"));
		nameColumn.setWidth(180);

		TableColumn currentVersionColumn = new TableColumn(modulesTable, SWT.RIGHT, 1);
		currentVersionColumn.setText(UIFactory.labelNameNoColumn(this.getLocalizer(), "updater/installed"));
		currentVersionColumn.setWidth(75);

		TableColumn newVersionColumn = new TableColumn(modulesTable, SWT.RIGHT, 2);
		newVersionColumn.setText(UIFactory.labelNameNoColumn(this.getLocalizer(), "updater/update"));
		newVersionColumn.setWidth(75);

	}
		
	/**
	 * Both loaders change widget contents and sizes, so layout, adjustSize and center must run
	 * after them to fit the new text and rows.
	 */
	public void loadWindowDatas() {
		
		loadModulesTable();
		
		loadUpdateStatus();
		
        windowShell.layout();

		adjustSize();

		center();

	}
		
	public void storeWindowDatas() {
		
	}
	
	private void loadModulesTable()	{
		
		// Cleared first so repeated loads do not duplicate rows.
		modulesTable.removeAll();
		
		// Loop through all the available modules
		Enumeration<String> modules =  Hector.modulesManager.getAvailableModules();

		while (modules.hasMoreElements())	{

			String currentModuleName = modules.nextElement();
			
		    // Only modules the updates manager marks as needing an update get a row.
		    if (Hector.updatesManager.moduleNeedsUpdating(currentModuleName)) {
			    
		        try {
		            
		            UpdaterComponent moduleComponent = Hector.updatesManager.getModuleComponent(currentModuleName);
		            
                    TableItem currentItem = new TableItem(modulesTable, SWT.NONE);
                    currentItem.setText(0, currentModuleName);
                    // The installed version comes from the modules manager, the new one from the
                    // component's configured version.
                    currentItem.setText(1, Hector.modulesManager.getModuleVersion(currentModuleName));
                    currentItem.setText(2, moduleComponent.getVersion());
                    
		        } catch (UnknownModuleException ume)   {
		            if (logger.isDebugEnabled())    {
		                logger.debug(ume);
		            }
		        } catch (Throwable t) {
                    Utils.logError(logger, t);
                }
			    
			}
			
		}
		
		// Visibility follows the manager's count, not the rows added here, so a module skipped by
		// an exception still counts.
		int modulesCount = Hector.updatesManager.modulesUpdatableCount();        
		
		// Hides the table if there's no modules to show;
		modulesComposite.setVisible(modulesCount > 0);
		modulesTable.pack();
		
	}
	
	private void loadUpdateStatus()	{

	    // Starts with the running version, then appends a paragraph, separated by two line breaks,
	    // for a newer application, newer help, and updatable modules, each only when present.
	    String updateStatus = UIFactory.statusText(this.getLocalizer(), "updater/hectorVersion", Hector.getVersion());
	    
	    if (Hector.updatesManager.getHectorComponent().needsUpdating()) {
	        
	        updateStatus += (UIFactory.NEW_LINE + UIFactory.NEW_LINE) + UIFactory.statusText(this.getLocalizer(), "updater/hectorAvailable", Hector.updatesManager.getHectorComponent().getVersion());

         }

        if (Hector.updatesManager.getHelpComponent().needsUpdating()) {
            
            updateStatus += (UIFactory.NEW_LINE + UIFactory.NEW_LINE) + UIFactory.statusText(this.getLocalizer(), "updater/helpAvailable", Hector.updatesManager.getHelpComponent().getVersion());
            
        }
        
        if (Hector.updatesManager.modulesUpdatableCount() > 0)  {

            // The key switches on the count: 1 selects updater/moduleAvailable, while 3 selects
            // updater/modulesAvailable with 3 as its argument.
            updateStatus += (UIFactory.NEW_LINE + UIFactory.NEW_LINE) + UIFactory.statusText(this.getLocalizer(), "updater/module" + (Hector.updatesManager.modulesUpdatableCount() > 1 ? "s" : "") + "Available", String.valueOf(Hector.updatesManager.modulesUpdatableCount()));

        }
                                            
	    // Packing after setting the text resizes the label to fit the new, possibly longer,
	    // status.
	    updateStatusLabel.setAlignment(SWT.CENTER);
	    updateStatusLabel.setText(updateStatus);	
	    updateStatusLabel.pack();
		

	}
	
    public boolean needStorage()	{
		
		return false;
		
	}

	/**
	 * Application-modal, so the other windows of the application are blocked while this one is
	 * open.
	 */
	public int getStyle() {
		
		return  
		        SWT.TITLE |
		     	SWT.BORDER |
     			SWT.APPLICATION_MODAL |
     			SWT.CLOSE;
		
	}
	
	public void windowWasJustShown() {
		
		
	}
	
	public void windowWasJustHidden() {
		
	}

}
