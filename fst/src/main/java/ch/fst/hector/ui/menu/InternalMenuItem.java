package ch.fst.hector.ui.menu;

import ch.fst.hector.Utils;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.localization.NamedEntity;
import ch.fst.hector.ui.UIFactory;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Class representing an "internal" menu item:<br>
 * a node of a menu tree, linked to its next sibling
 * and to its first child, that can be turned
 * into SWT menu items.
 * 
 */
public class InternalMenuItem extends NamedEntity{

	/** Logger of this class */
	static Logger logger			= Logger.getLogger(InternalMenuItem.class);

	/** The internal string used to identify a separator */
	public static String SEPARATOR_CHAR		= "-";

	/** The internal string used to identify a root menu */
	public static String ROOT_CHAR			= "/";
	
	/** The next menu item in this level*/
	private InternalMenuItem nextMenuItem;
	
	/** The menu item's first sub menu item */
	private InternalMenuItem firstChildMenuItem;
		
	/** The action performed when the item is selected */
	private SelectionListener action;
	
	/** The menu item's shortcut (0 for no shortcut) */
	private int shortcut;
	
	/**
	 * Flag used to unsure if the item is actually a checkable MenuItem
	 * that can be on or off.
	 */
	private boolean isCheckable;
	
	/** The state of the item if it's checkable */
	private boolean state;
	
	
	/**
	 * Constructor that set the item's action
	 * 
	 * @param	internalName					The menu item's name (internal name of the item)
	 * @param	localizer						The menu item's localizer
	 * @param	action							The action performed at selection
	 */
	public InternalMenuItem(String internalName, Localizer localizer, SelectionListener action){
		this(internalName, localizer);
		setAction(action);
	}
	
	/**
	 * Constructor setting the shortcut and the action
	 * 
	 * @param	internalName					The menu item's name (internal name of the item)
	 * @param	localizer						The menu item's localizer
	 * @param	shortcut						The item's shortcut
	 * @param	action							The action performed at selection
	 */
	public InternalMenuItem(String internalName, Localizer localizer, int shortcut, SelectionListener action){
		this(internalName, localizer, shortcut);
		setAction(action);		
	}
	
	/**
	 * Constructor setting the shortcut
	 * 
	 * @param	internalName					The menu item's name (internal name of the item)
	 * @param	localizer						The menu item's localizer
	 * @param	shortcut						The item's shortcut
	 */
	public InternalMenuItem(String internalName, Localizer localizer, int shortcut){
		this(internalName, localizer);
		setShortcut(shortcut);	
	}
	
	
	/**
	 * Constructor from a Localizer
	 * 
	 * @param	internalName					The menu item's name (internal name of the item)
	 * @param	localizer						The menu item's localizer
	 */
	public InternalMenuItem(String internalName, Localizer localizer){
		super(internalName,localizer);
	}
		
		
	/**
	 * Constructor setting the shortcut
	 * 
	 * @param	internalName					The menu item's name (internal name of the item)
	 * @param	localizedName					The menu item's displayed name
	 * @param	shortcut						The item's shortcut
	 */
	public InternalMenuItem(String internalName, String localizedName, int shortcut){
		super(internalName,localizedName);
		setShortcut(shortcut);	
	}
	
	/**
	 * Constructor from a displayed name
	 * 
	 * @param	internalName					The menu item's name (internal name of the item)
	 * @param	localizedName					The menu item's displayed name
	 */
	public InternalMenuItem(String internalName, String localizedName){
		super(internalName,localizedName);
	}

	/** Constructor */
	public InternalMenuItem(String internalName){
		super(internalName);
	}
	
	/**
	 * Return the XPath path to the localized name of this menu item
	 * @see	ch.fst.hector.localization.NamedEntity#getLocalizationXPath()
	 */
	public String getLocalizationXPath(){
		// The internal path doubles as the XPath of the label, so "/edit/copy" gives
		// menubarLocalizerPath + "/edit/copy/@value".
		return UIFactory.menubarLocalizerPath + getInternalName() + "/@value";
	}
	
	/**
	 * Return a textual representation of this item
	 * and of its sub items tree structure
	 */
	public String toString(){
		
		String result = getInternalName();
		
		if(hasSubItems()){
			result += " [";
			InternalMenuItem crtMenuItem = getFirstChildMenuItem();
			
			while(crtMenuItem != null){
				// The loop walks the siblings, and a child's toString adds only a trailing space
				// for its next one. For example, undo, a separator and cut give "/edit [/edit/undo
				// - /edit/cut]".
				result += crtMenuItem.toString();
				crtMenuItem = crtMenuItem.getNextMenuItem();
			}
			result += "]";
		}
		
		if(hasNextItem()){
			result += " ";
		}		
		return result;
	}
	
	/**
	 * Set the first child of this menu item
	 * 
	 * @param firstChildMenuItem The first child MenuItem of this menu item
	 * @param keepOther			Flag used to insert (if set to true) the specified item before other existing
	 */
	public void setFirstChildMenuItem(InternalMenuItem firstChildMenuItem, boolean keepOther){
		if(keepOther && hasSubItems()){
			// The new child goes in front of the existing children, and the old first child
			// becomes its next sibling.
			firstChildMenuItem.setNextMenuItem(getFirstChildMenuItem(),true);
		}
		// With keepOther false, the existing children are detached and replaced by the new item's
		// chain.
		this.firstChildMenuItem = firstChildMenuItem;
	}
	
	/**
	 * Create and set the first child of this menu item
	 * 
	 * @param	internalName			The child's internal name
	 * @param	localizer				The child's localizer
	 * @param	shortcut				The menuItem's shortcut
	 * @param	action					The menuItem's action
	 */
	public InternalMenuItem createFirstChild(String internalName, Localizer localizer, int shortcut, SelectionListener action){
		// Returns the new child, so callers can chain createNext to fill the submenu in order.
		setFirstChildMenuItem(new InternalMenuItem(internalName,localizer,shortcut, action),true);
		return getFirstChildMenuItem();
	}
	
	/**
	 * Create and set the first child of this menu item
	 * 
	 * @param	internalName			The child's internal name
	 * @param	localizer				The child's localizer
	 * @param	action					The menuItem's action
	 */
	public InternalMenuItem createFirstChild(String internalName, Localizer localizer, SelectionListener action){
		setFirstChildMenuItem(new InternalMenuItem(internalName,localizer, action),true);
		return getFirstChildMenuItem();
	}
	
	/**
	 * Create and set the first child of this menu item
	 * 
	 * @param	internalName			The child's internal name
	 * @param	localizer				The child's localizer
	 * @param	shortcut				The menuItem's shortcut, to 0 if no shortcut
	 */
	public InternalMenuItem createFirstChild(String internalName, Localizer localizer, int shortcut){
		setFirstChildMenuItem(new InternalMenuItem(internalName,localizer,shortcut),true);
		return getFirstChildMenuItem();
	}
	
	/**
	 * Create and set the first child of this menu item
	 * 
	 * @param	internalName			The child's internal name
	 * @param	localizer				The child's localizer
	 */
	public InternalMenuItem createFirstChild(String internalName, Localizer localizer){
		setFirstChildMenuItem(new InternalMenuItem(internalName,localizer),true);
		return getFirstChildMenuItem();
	}
	
	/**
	 * Create and set the first child of this menu item
	 * 
	 * @param	internalName			The child's internal name
	 * @param	localizedName			The child's displayed name
	 * @param	shortcut				The menuItem's shortcut, to 0 if no shortcut
	 */
	public InternalMenuItem createFirstChild(String internalName, String localizedName, int shortcut){
		setFirstChildMenuItem(new InternalMenuItem(internalName,localizedName, shortcut),true);
		return getFirstChildMenuItem();
	}
	
	/**
	 * Create and set the first child of this menu item
	 * 
	 * @param	internalName			The child's internal name
	 * @param	localizedName			The child's displayed name
	 */
	public InternalMenuItem createFirstChild(String internalName, String localizedName){
		setFirstChildMenuItem(new InternalMenuItem(internalName,localizedName),true);
		return getFirstChildMenuItem();
	}
	
	/**
	 * @return Returns the firstChildMenuItem.
	 */
	public InternalMenuItem getFirstChildMenuItem() {
		return firstChildMenuItem;
	}
	
	/**
	 * Set the next MetuItem of this menu item
	 * 
	 * @param nextMenuItem	the next menu item
	 * @param keepOther	Flag used to insert item in the specified list if not empty (if true) 
	 * 
	 */
	public void setNextMenuItem(InternalMenuItem nextMenuItem, boolean keepOther) {
		if(keepOther && hasNextItem()){
			// Splices the chain as this, then the new item, then the old next. The new item's own
			// next link is overwritten, so insert a single item this way, not a chain. With
			// keepOther false, the old following chain is detached instead.
			nextMenuItem.setNextMenuItem(getNextMenuItem(),false);
		}
		this.nextMenuItem = nextMenuItem;
	}
	
	/**
	 * Create and set the next MetuItem of this menu item
	 * 
	 * @param	internalName			The new item's internal name
	 * @param	localizer				The new item's localizer
	 * @param	shortcut				The menuItem's shortcut
	 * @param	action					The action performed by the item
	 */
	public InternalMenuItem createNext(String internalName, Localizer localizer, int shortcut, SelectionListener action){
		setNextMenuItem(new InternalMenuItem(internalName,localizer, shortcut, action),true);
		return getNextMenuItem();
	}
	
	/**
	 * Create and set the next MetuItem of this menu item
	 * 
	 * @param	internalName			The new item's internal name
	 * @param	localizer				The new item's localizer
	 * @param	action					The action performed by the item
	 */
	public InternalMenuItem createNext(String internalName, Localizer localizer, SelectionListener action){
		setNextMenuItem(new InternalMenuItem(internalName,localizer, action),true);
		return getNextMenuItem();
	}
	
	/**
	 * Create and set the next MetuItem of this menu item
	 * 
	 * @param	internalName			The new item's internal name
	 * @param	localizer				The new item's localizer
	 * @param	shortcut				The menuItem's shortcut
	 */
	public InternalMenuItem createNext(String internalName, Localizer localizer, int shortcut){
		setNextMenuItem(new InternalMenuItem(internalName,localizer, shortcut),true);
		return getNextMenuItem();
	}
	
	/**
	 * Create and set the next MetuItem of this menu item
	 * 
	 * @param	internalName			The new item's internal name
	 * @param	localizer				The new item's localizer
	 */
	public InternalMenuItem createNext(String internalName, Localizer localizer){
		setNextMenuItem(new InternalMenuItem(internalName,localizer),true);
		return getNextMenuItem();
	}
	
	/**
	 * Create and set the next MetuItem of this menu item
	 * 
	 * @param	internalName			The new item's internal name
	 * @param	localizedName			The new item's displayed name
	 * @param	shortcut				The menuItem's shortcut
	 */
	public InternalMenuItem createNext(String internalName, String localizedName, int shortcut){
		setNextMenuItem(new InternalMenuItem(internalName,localizedName,shortcut),true);
		return getNextMenuItem();
	}
	
	/**
	 * Create and set the next MetuItem of this menu item
	 * 
	 * @param	internalName			The new item's internal name
	 * @param	localizedName			The new item's displayed name
	 */
	public InternalMenuItem createNext(String internalName, String localizedName){
		setNextMenuItem(new InternalMenuItem(internalName,localizedName),true);
		return getNextMenuItem();
	}
	
	/**
	 * Create and set the next MetuItem of this menu item
	 * to be a separator
	 * 
	 */
	public InternalMenuItem createNextSeparator(){
		// A separator carries only a name: no localizer, shortcut or action.
		setNextMenuItem(new InternalMenuItem(SEPARATOR_CHAR),true);
		return getNextMenuItem();
	}

	/**
	 * @return Returns the nextMenuItem.
	 */
	public InternalMenuItem getNextMenuItem() {
		return nextMenuItem;
	}

	/**
	 * @param shortcut The shortcut to set.
	 */
	public void setShortcut(int shortcut) {
		this.shortcut = shortcut;
	}

	/**
	 * @return Returns the shortcut.
	 */
	public int getShortcut() {
		return shortcut;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(boolean state) {
		// Setting a state, even false, makes the item a check item from then on.
		this.isCheckable = true;
		this.state = state;
	}
	
	/**
	 * @param action The action to set.
	 */
	public void setAction(SelectionListener action) {
		// A null action leaves the item disabled in menus built afterwards, unless it has
		// children.
		this.action = action;
	}

	/**
	 * @return Returns the action.
	 */
	public SelectionListener getAction() {
		return action;
	}
	
	/**
	 * Return true is this menu item has
	 * sub items, false otherwise.
	 * 
	 * @return true if sub-items, false otherwise. 
	 */
	public boolean hasSubItems(){
		
		if(getFirstChildMenuItem() != null){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Return true if another item is following this
	 * one on the same level, false otherwise 
	 * @return true if another same level item, false otherwise
	 */
	public boolean hasNextItem(){
		
		if(getNextMenuItem() != null){
			return true;
		}
		else{
			return false;
		}
	}
	
	/** Return true if this menu item is a separator */
	public boolean isSeparator(){
		// Any item named SEPARATOR_CHAR counts as a separator and gets no text, action or submenu.
		return this.getInternalName().equals(SEPARATOR_CHAR);  
	}
	
	/** Return true if this menuItem has an action */
	public boolean hasAction(){
		if(action != null){
			return true;
		}
		else{
			return false;
		}
	}
	
	
	/** Return true if this menu item is a Root menu */
	public boolean isRoot(){
		return getInternalName().equals(ROOT_CHAR);  
	}
	
	/**
	 * Generate and return a SWT menu filled with all
	 * this menu's menu item.
	 * 
	 * @param menuShell the Shell to use to create the menu
	 * 
	 * @return the new generated menu
	 */
	public Menu getSWTMenu(Shell menuShell){
		
		// Only an item named ROOT_CHAR yields a menu bar; every other item yields a drop-down.
		// Each call creates a new Menu.
		Menu result = new Menu(menuShell, isRoot() ? SWT.BAR : SWT.DROP_DOWN);
				
		InternalMenuItem crtMenuItem = getFirstChildMenuItem();
		while(crtMenuItem != null){
		
			crtMenuItem.generateSWTMenuItem(result);			
			crtMenuItem = crtMenuItem.getNextMenuItem();
		}
		
		return result;
	}
	
	/**
	 * Generate a SWT MenuItem and set it to belong to the specified menu.
	 * 
	 * @param parentMenu the parent menu
	 */
	private void generateSWTMenuItem(Menu parentMenu){
		
		// Style precedence is separator, then cascade, then check, then push. A checkable item
		// with children becomes a cascade and shows no check mark.
		MenuItem crtMenuItem = new MenuItem(parentMenu, 
				(isSeparator() ? SWT.SEPARATOR : 
					(hasSubItems() ? SWT.CASCADE : 
						(isCheckable ? SWT.CHECK : SWT.PUSH))));
		
		
		if(! isSeparator()){
			// The shortcut text begins with a tab, which separates the accelerator column, as in
			// "Copy\tCtrl+C".
			crtMenuItem.setText(getLocalizedName() + getShortcutText());
			crtMenuItem.setSelection(state);
			
			if(hasShortcut()){
				// SWT.MOD1 is always added, so a stored 'C' becomes the platform's primary
				// modifier plus C.
				crtMenuItem.setAccelerator(SWT.MOD1 | getShortcut());
			}			
			if(hasAction()){
				crtMenuItem.addSelectionListener(getAction());
			}
			// Items with neither children nor an action are shown disabled.
			crtMenuItem.setEnabled(hasSubItems() | hasAction());
			if(hasSubItems()){
				// The submenu is built recursively on the same shell; a child is never the root,
				// so it gets SWT.DROP_DOWN.
				crtMenuItem.setMenu(getSWTMenu(parentMenu.getShell()));
			}
		}
	}
	
	/** Return true if this menu item has an associated shortcut, false otherwise */
	private boolean hasShortcut(){		
		// 0 means no shortcut; any nonzero value counts, even bare modifier bits.
		if(shortcut != 0){ 
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Return a String presenting the SWT KeyBindings.
	 * <br><br>
	 * <u>For example:</u><br><br>
	 *
	 * 		if shortcut is SWT.ALT | SWT.SHIFT | 'L', will return String <br>
	 * 
	 * 		"\tCtrl+Shift+Alt+L" (the "\t" is used to align menu shortcut)
	 * 
	 * 
	 * @return the shortcut text
	 */
	private String getShortcutText(){
		
		if(hasShortcut()){
			
			// Every label starts with "Ctrl+", since the accelerator always has SWT.MOD1. For
			// example, SWT.ALT | SWT.SHIFT | 'L' gives "\tCtrl+" + "Shift+" + "Alt+" + "L".
			String text = "\tCtrl+";
			int shortcut = getShortcut();
			
			if(Utils.bitIsSet(shortcut,SWT.MOD1)){
				// Each modifier bit is cleared once written, so what is left is the bare key for
				// the checks below. "Ctrl+" is written already.
				shortcut = Utils.unsetBit(shortcut, SWT.MOD1);
			}
			
			if(Utils.bitIsSet(shortcut,SWT.SHIFT)){
				shortcut = Utils.unsetBit(shortcut, SWT.SHIFT);
				text += "Shift+";
			}
			
			if(Utils.bitIsSet(shortcut,SWT.ALT)){
				shortcut = Utils.unsetBit(shortcut, SWT.ALT);
				text += "Alt+";
			}
			
			if(shortcut == SWT.DEL){
				// Zeroing after a named key stops the last step from appending it again as a
				// character.
				shortcut = 0;
				text += "Del";
			}
			if(shortcut == SWT.ARROW_UP){
				shortcut = 0;
				text += "Up";
			}
			if(shortcut == SWT.ARROW_DOWN){
				shortcut = 0;
				text += "Down";
			}
			if(shortcut == SWT.ARROW_RIGHT){
				shortcut = 0;
				text += "Right";
			}
			if(shortcut == SWT.ARROW_LEFT){
				shortcut = 0;
				text += "Left";
			}
			
			/* a key already written out by name leaves nothing to append */
			if(shortcut != 0){
				// The remaining value is cast to a char as stored, so the letter's case shows as
				// given; 'Q' gives "Q".
				text += (char)(shortcut);
			}
			
			return text;
		}
		else{
			return "";
		}
	}
	
	/**
	 * Look and return the InternalMenuItem having the specified name.
	 * 
	 * @param menuItemName the name of the menu item
	 * @return the found menu item, null if not found 
	 */
	protected InternalMenuItem findMenuItem(String menuItemName){
	
		/* If there's a name match, then return this InternalMenuItem */
		if(getInternalName().equals(menuItemName)){
			// Matches are exact and the first one in a depth-first walk wins, so a later item with
			// a duplicate name is unreachable.
			return this;
		}
		
		/* If no name match but the product of a "drill down" contains the name */
		else if(hasSubItems() &&  menuItemName.startsWith(getInternalName())){			
			// Drill-down only enters an item whose name is a prefix of the searched name, so a
			// child is found only if its name starts with its parent's full name ("/edit" then
			// "/edit/copy"). When the subtree does not hold it ("/edit" entered for "/editor"),
			// the later siblings are tried. A null name throws NullPointerException here when the
			// item has children.
			InternalMenuItem found = getFirstChildMenuItem().findMenuItem(menuItemName);
			if(found != null || !hasNextItem()){
				return found;
			}
			return getNextMenuItem().findMenuItem(menuItemName);
		}
		
		/* No name match, no "drill Down", let's try the next item */
		
		else if(hasNextItem()){
			return getNextMenuItem().findMenuItem(menuItemName);
		}
		
		return null;
		
	}
	
}
