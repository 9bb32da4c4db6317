package ch.fst.hector.ui.menu;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.exceptions.UnknownActionException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.platforms.PlatFormsManager;
import ch.fst.hector.ui.help.AboutWindow;
import ch.fst.hector.ui.help.CreditsWindow;
import ch.fst.hector.ui.help.HelpWindow;
import ch.fst.hector.ui.license.LicenseWindow;
import ch.fst.hector.ui.window.WindowsManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Class representing an "internal" menubar.
 * An internal menubar is a tree of InternalMenuItems
 * that is turned into an SWT menu on demand.
 * 
 */
public class InternalMenuBar {
	
	/** the logger used by this class */
	static Logger logger = Logger.getLogger(InternalMenuBar.class);

	/** Every MenuBars must have at least an InternalMenuItem */
	private InternalMenuItem rootMenuItem;
	
	
	/**
	 * Create and return the default MenuBar used by
	 * all document that don't get one
	 * 
	 * @param localizer the default menubar's localizer
	 * 
	 * @return the default menubar
	 */
	public static InternalMenuBar getDefaultMenuBar(Localizer localizer){
				
		InternalMenuItem crtMenuItem;
		InternalMenuItem fileMenuItem = new InternalMenuItem("/file", localizer);
		
			// Quit and the edit items get no action here, so they are built disabled until
			// setMenuItemAction supplies one.
			crtMenuItem = fileMenuItem.createFirstChild("/file/quit", localizer,'Q');
		
		
		InternalMenuItem editMenuItem = new InternalMenuItem("/edit", localizer);				
		fileMenuItem.setNextMenuItem(editMenuItem,false);
		
			// Each create call returns the item it made, so reassigning crtMenuItem fills the
			// submenu in top-to-bottom order.
			crtMenuItem = editMenuItem.createFirstChild("/edit/undo",localizer,'Z');
			crtMenuItem = crtMenuItem.createNextSeparator();
			crtMenuItem = crtMenuItem.createNext("/edit/cut",localizer,'X');
			crtMenuItem = crtMenuItem.createNext("/edit/copy",localizer,'C');
			crtMenuItem = crtMenuItem.createNext("/edit/paste",localizer,'V');
			crtMenuItem = crtMenuItem.createNext("/edit/delete",localizer);
			crtMenuItem = crtMenuItem.createNextSeparator();
			crtMenuItem = crtMenuItem.createNext("/edit/selectAll",localizer,'A');	
			
		InternalMenuItem windowMenuItem = WindowsManager.getWindowMenu();
		editMenuItem.setNextMenuItem(windowMenuItem,false);
		// The window menu item is not built here, so it is given this bar's localizer explicitly,
		// like its siblings.
		windowMenuItem.setLocalizer(localizer);
		
		InternalMenuItem helpMenuItem = new InternalMenuItem("/help", localizer);
			// False drops whatever the window menu item was already followed by, so help always
			// comes right after it.
			windowMenuItem.setNextMenuItem(helpMenuItem,false);
		
			crtMenuItem = helpMenuItem.createFirstChild("/help/help",localizer,'H', 
					WindowsManager.newShowWindowAction(HelpWindow.NAME));
			crtMenuItem = crtMenuItem.createNextSeparator();
			crtMenuItem = crtMenuItem.createNext("/help/about",localizer,
					WindowsManager.newShowWindowAction(AboutWindow.NAME));
			crtMenuItem = crtMenuItem.createNext("/help/credits",localizer,
					WindowsManager.newShowWindowAction(CreditsWindow.NAME));
			crtMenuItem = crtMenuItem.createNextSeparator();
			
			/* If the current PlatForm isn't an OEM, let's go putting in the license Window stuff */
			if(PlatFormsManager.getCurrentPlatForm().isOEM() == false){
				crtMenuItem = crtMenuItem.createNext("/help/license",localizer,
						WindowsManager.newShowWindowAction(LicenseWindow.NAME));
			}
			
			// Added in every case; on an OEM platform it directly follows the separator above.
			crtMenuItem = crtMenuItem.createNext("/help/updater",localizer,new SelectionAdapter(){
				public void widgetSelected(SelectionEvent ev){
					Hector.updatesManager.checkUpdates(false);
				}
			});
		
		return new InternalMenuBar(fileMenuItem);
	}
	
	/**
	 * Tool function used to create new SelectionListener for
	 * the specified generic appAction
	 * @param action the generic appAction 
	 * @return the new SelectionListener
	 */
	public static SelectionListener newAction(final String action){
		// A new listener is made on each call, bound to its own action name.
		return new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev){
				try{
					// The action name is resolved only when the item is clicked. An unknown name
					// is logged, not thrown, so a wrong name shows up only in the log.
					EventsManager.sendActionEvent(action);
				}
				catch(UnknownActionException uae){
					Utils.logError(logger,"Error while doing action from menu.",uae);
				}								
			}
		};
	}
	
	/**
	 * Constructor
	 * 
	 * The firstMenuItem is the first child of a "root" menu that is always there.
	 * 
	 *  
	 * @param firstMenuItem		the first menu item
	 */
	public InternalMenuBar(InternalMenuItem firstMenuItem){
		// The first item and all its siblings become the top-level menus under a root named
		// ROOT_CHAR. That root is what getSWTMenu turns into a bar rather than a drop-down.
		setRootMenuItem(firstMenuItem);
	}
	
	/**
	 * Set the first menu item of this menu.
	 * This automatically create the "root" item
	 * 
	 * @param firstMenuItem
	 */
	private void setRootMenuItem(InternalMenuItem firstMenuItem){
		InternalMenuItem rootMenuItem 	= new InternalMenuItem(InternalMenuItem.ROOT_CHAR);
		rootMenuItem.setFirstChildMenuItem(firstMenuItem, false);		
		this.rootMenuItem				= rootMenuItem;	
	}
	
	/**
	 * Return the menubar's root menu item
	 * @return the root menu item
	 */
	private InternalMenuItem getRootMenuItem(){
		return rootMenuItem;	
	}
	
	/**
	 * Create and add a new InternalMenuItem into the item
	 * designated by the parentMenuItemName.
	 * 
	 * @param parentMenuItemName	the parent menu item
	 * @param menuItemName			the menu item to add
	 * @param localizer				the default localizer of the menu
	 * @param shortcut				the shortcut to associate with the item (can be 0 is no shortcut)
	 * @param action				the action to do when the item selected
	 */
	public void addMenuItemInto(String parentMenuItemName, String menuItemName, Localizer localizer,
			int shortcut, SelectionListener action){
		
		// Lookup starts at the hidden root, so names are full paths such as "/edit/copy". An
		// unknown name makes this method do nothing, with no error.
		InternalMenuItem parentMenuItem = getRootMenuItem().findMenuItem(parentMenuItemName);
		if(parentMenuItem != null){
			// The new item becomes the first child, so it sits at the top of the submenu, ahead of
			// existing entries. Adding into a leaf turns the leaf into a cascade the next time the
			// menu is built.
			parentMenuItem.createFirstChild(menuItemName, localizer, shortcut, action);
		}		
	}
	
	/**
	 * Create and add a new InternalMenuItem into the item
	 * designated by the parentMenuItemName, using a generic appAction.
	 * 
	 * @param parentMenuItemName
	 * @param menuItemName
	 * @param localizer
	 * @param shortcut
	 * @param action
	 */
	public void addMenuItemInto(String parentMenuItemName, String menuItemName,
			Localizer localizer, int shortcut, String action){
		addMenuItemInto(parentMenuItemName,menuItemName,localizer,shortcut,newAction(action));
	}
	
	/**
	 * Create and add a new InternalMenuItem after the item
	 * designated by the previousMenuItemName.
	 * @param previousMenuItemName the menu item after which the new item will be inserted
	 * @param menuItemName the internal name of the new menu item
	 * @param localizer the default localizer of the item
	 * @param shortcut the shortcut of the item
	 * @param action	the action to do when the item is selected
	 */
	public void addMenuItemAfter(String previousMenuItemName, String menuItemName, Localizer localizer, 
			int shortcut, SelectionListener action){
		
		InternalMenuItem previousMenuItem = getRootMenuItem().findMenuItem(previousMenuItemName);
		if(previousMenuItem != null){
			previousMenuItem.createNext(menuItemName, localizer, shortcut, action);
		}		
	}
	
	/**
	 * Create and add a new InternalMenuItem after the item
	 * designated by the previousMenuItemName.
	 * @param previousMenuItemName the menu item after which the new item will be inserted
	 * @param menuItemName the internal name of the new menu item
	 * @param localizer the default localizer of the item
	 * @param shortcut the shortcut of the item
	 * @param action	the action to do when the item is selected
	 */
	public void addMenuItemAfter(String previousMenuItemName, String menuItemName, Localizer localizer,
			int shortcut, String action){
		addMenuItemAfter(previousMenuItemName,menuItemName,localizer,shortcut,newAction(action));
	}
		
	/**
	 * Create and add a new InternalMenuItem after the item
	 * designated by the previousMenuItemName and put
	 * a separator line just before it
	 * @param previousMenuItemName the menu item after which the new item will be inserted
	 * @param menuItemName the internal name of the new menu item
	 * @param localizer the default localizer of the item
	 * @param shortcut the shortcut of the item
	 * @param action	the action to do when the item is selected
	 */
	public void addMenuItemWithSeparatorAfter(String previousMenuItemName, String menuItemName, Localizer localizer, 
			int shortcut, SelectionListener action){
		
		InternalMenuItem previousMenuItem = getRootMenuItem().findMenuItem(previousMenuItemName);
		if(previousMenuItem != null){
			// The resulting order is the previous item, the separator, the new item, then whatever
			// followed the previous item before.
			previousMenuItem = previousMenuItem.createNextSeparator();
			previousMenuItem.createNext(menuItemName, localizer, shortcut, action);			
		}		
	}
	
	/**
	 * Create and add a new InternalMenuItem after the item
	 * designated by the previousMenuItemName and put
	 * a separator line just before it
	 * @param previousMenuItemName the menu item after which the new item will be inserted
	 * @param menuItemName the internal name of the new menu item
	 * @param localizer the default localizer of the item
	 * @param shortcut the shortcut of the item
	 * @param action	the action to do when the item is selected
	 */
	public void addMenuItemWithSeparatorAfter(String previousMenuItemName, String menuItemName, Localizer localizer,
			int shortcut, String action){
		addMenuItemWithSeparatorAfter(previousMenuItemName,menuItemName,localizer,shortcut,newAction(action));
	}
	
	/**
	 * Add a separator after the specified menu item
	 * @param previousMenuItemName		the previous menu item after which the separator will be inserted 
	 */
	public void addSeparatorAfter(String previousMenuItemName){
		InternalMenuItem previousMenuItem = getRootMenuItem().findMenuItem(previousMenuItemName);
		if(previousMenuItem != null){
			// Separators are all named SEPARATOR_CHAR, which does not start with the root's name,
			// so no lookup from this bar can ever reach one.
			previousMenuItem.createNextSeparator();
		}		
	}
	
	/**
	 * Set the specified action to be executed when the specified
	 * menu item is selected
	 * 
	 * @param menuItemName		the menu item
	 * @param action			the new specified action
	 */
	public void setMenuItemAction(String menuItemName, final SelectionListener action){
		InternalMenuItem menuItem = getRootMenuItem().findMenuItem(menuItemName);
		if(menuItem != null){
			// An item holds a single listener, so this replaces any earlier one. Menus already
			// built keep the old listener; the change shows only in menus from later getSWTMenu
			// calls.
			menuItem.setAction(action);
		}		
	}
	
	/**
	 * Set a default action to the specified menu item
	 * (Works with appAction command)
	 * 
	 * @param menuItemName
	 * @param action
	 */
	public void setMenuItemAction(String menuItemName, String action){
		setMenuItemAction(menuItemName,newAction(action));
	}
	
	/**
	 * Set the state of the specified menu item as checkable
	 * with the specified state
	 * @param menuItemName
	 * @param state
	 */
	public void setMenuItemState(String menuItemName, boolean state){
		InternalMenuItem menuItem = getRootMenuItem().findMenuItem(menuItemName);
		if(menuItem != null){
			// This also makes the item checkable for good; nothing here turns it back into a push
			// item.
			menuItem.setState(state);
		}		
	}
	
	/**
	 * Associate the Showing of a window to a menu item
	 * @param menuItemName
	 * @param windowName
	 */
	public void setMenuItemShowWindowAction(String menuItemName, String windowName){
		setMenuItemAction(menuItemName,WindowsManager.newShowWindowAction(windowName));
	}
	
	/**
	 * Return the menu to be used by the specified Shell
	 * 
	 * @param menuShell
	 * @return the menu
	 */
	public Menu getSWTMenu(Shell menuShell){
		// Builds a fresh SWT widget tree on every call. Later changes to the item tree do not
		// reach menus already built.
		return getRootMenuItem().getSWTMenu(menuShell);
	}

}
