package ch.fst.hector.ui.window;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.localization.Localizable;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.localization.NamedEntity;
import ch.fst.hector.platforms.PlatFormsManager;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.window.exceptions.WindowLoadingException;
import ch.fst.hector.ui.window.exceptions.WindowStoringException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** The ancestor of all Hector windows */
public abstract class Window extends NamedEntity implements Localizable {
	//log4j logger
	protected static Logger logger = Logger.getLogger(Window.class);
	
	protected Display windowDisplay;
	protected Shell windowShell;
	protected InternalMenuBar menubar;

	private boolean showMenubar;



	public Window(Display display, Localizer localizer, String name){
		super(name, localizer);
		windowDisplay = display;
	}

	public abstract void constructWindow();

	public abstract void constructSpecificMenu();

	public abstract void loadWindowDatas() throws WindowLoadingException;

	public abstract void storeWindowDatas() throws WindowStoringException;

	/** indicates if this window needs storage when the application exit */
	public abstract boolean needStorage();

	/** pre-initialization of the window, called after the shell creation and before the shell is shown */
	public abstract void activateWindow();

	/** may clean up some stuff in the window, called when hiding before the window datas are stored or reloaded */
	public abstract void desactivateWindow();

	/** action called just after the window has been shown */
	public abstract void windowWasJustShown();

	/** action called just after the window has been hidden */
	public abstract void windowWasJustHidden();


	public String getLocalizationXPath(){
		return UIFactory.windowsLocalizerPath+getInternalName();
	}

	public int getStyle(){
		return SWT.SHELL_TRIM;
	}

	/**
	 * The shell is created lazily on the first show. The close box hides the window through
	 * WindowsManager instead of disposing it.
	 */
	private void initialize(){
		windowShell = new Shell(windowDisplay,getStyle());
		constructWindow();
		windowShell.addShellListener(new ShellAdapter(){
			public void shellClosed(ShellEvent e){
				// The style is read again at close time. Without SWT.CLOSE, the close request is
				// cancelled and the window stays open.
				if (Utils.bitIsSet(getStyle(), SWT.CLOSE))
					WindowsManager.hideWindow(getInternalName(), true, true);
				else
					e.doit=false;
			}
		});
	}

	protected void finish(){
		if (windowShell != null)
			windowShell.dispose();
	}

	public String getWindowTitle(){
		return getLocalizedName();
	}

	public Point getMinimumSize(){
		return windowShell.getMinimumSize();
	}
	
	public void setMinimumSize(Point minSize){
		setMinimumSize(minSize.x, minSize.y);
	}
	
	public void setMinimumSize(int minWidth, int minHeight){
		windowShell.setMinimumSize(minWidth, minHeight);
	}

	public Point getContentSize(){
		Rectangle r = windowShell.getClientArea();
		return new Point(r.width, r.height);
	}

	public void setSize(Point newSize){
		setSize(newSize.x,newSize.y);
	}

	public void setSize(int width, int height){
		windowShell.setSize(width,height);
		if (logger.isDebugEnabled()){
			logger.debug("ClientArea: "+windowShell.getClientArea());
			logger.debug("Bounds: "+windowShell.getBounds());
		}
	}

	public void setWidth(int newWidth){
		// The -1 lets SWT compute the height that fits the given width.
		Point size = windowShell.computeSize(newWidth, SWT.DEFAULT);
		setSize(size);
	}

	public void adjustSize(){
		setSize(windowShell.computeSize(SWT.DEFAULT,SWT.DEFAULT));
	}

	public void setLocation(int left, int top){
		windowShell.setLocation(left,top);
	}
	
	/** sets the Window size constrained by the min and max sizes available
	 */
	public void setTheBetterBounds(int wantedWidth, int wantedHeight){
		Point currentLocation = windowShell.getLocation();
		setTheBetterBounds(wantedWidth, wantedHeight, currentLocation.x, currentLocation.y);
	}
	

	/**
	 * The size is clamped first because the location limits depend on it. The window is kept
	 * between its minimum size and the usable screen area, and positioned so it stays inside that
	 * area.
	 */
	public void setTheBetterBounds(int wantedWidth, int wantedHeight, int wantedLeft, int wantedTop){
		// get the full bounds of the display usable space
		Rectangle screenArea = windowDisplay.getClientArea();
		
		//the constrained window size
		int width = Utils.constrainedValue(getMinimumSize().x, wantedWidth, screenArea.width);
		int height = Utils.constrainedValue(getMinimumSize().y, wantedHeight, screenArea.height);
		
		// the constrained window location
		int left = Utils.constrainedValue(screenArea.x, wantedLeft, screenArea.x + screenArea.width - width);
		int top = Utils.constrainedValue(screenArea.y, wantedTop, screenArea.y + screenArea.height - height);
		
		//finally sets the size and location
		setSize(width, height);
		setLocation(left, top);
	}

	public boolean isInitialized(){
		// The shell is null before the first show and disposed after finish. Both cases count as
		// not initialized.
		if ((windowShell == null) || (windowShell.isDisposed())){
			return false;
		}
		return true;
	}

	public boolean isHidden(){
		if (isInitialized() && (windowShell.getVisible()))
			return false;
		return true;
	}

	public int getWidth(){
		// Returns the client-area width, or 0 once the shell is disposed.
		if (!windowShell.isDisposed())
			return windowShell.getClientArea().width;
		else
			return 0;
	}

	public int getHeight(){
		if (!windowShell.isDisposed()){
			return windowShell.getClientArea().height;
		}
		else
			return 0;
	}


	public Shell getWindowShell(){
		return windowShell;
	}

	public Display getWindowDisplay(){
		return windowDisplay;
	}

	/** 
	 * makes this window the front most for that Display
	 */
	public void setFrontMost(){
		windowShell.forceFocus();
		// Passing null puts the shell above all of its siblings.
		windowShell.moveAbove(null);
	}


	public void freeze(){
		// Must be paired with unfreeze, or the shell stops repainting.
		windowShell.setRedraw(false);
	}

	public void unfreeze(){
		windowShell.setRedraw(true);
	}

	public void refresh(){
		windowShell.pack();
	}

	/** 
	 * centers the window 
	 */
	public void center(){
		Rectangle displayDimensions = windowDisplay.getClientArea();
		Point splashSize = windowShell.getSize();
		// Example: a 1024x768 client area and a 400x300 shell give the location 312,234.
		windowShell.setLocation((displayDimensions.width-splashSize.x)/2,(displayDimensions.height-splashSize.y)/2);
	}

	/** displays the window */
	protected void show(){
		//initialize the window if needed
		boolean windowExisted = isInitialized();
		// Order matters: build the shell if needed, run activateWindow while it is still hidden,
		// show it, then load data. A load failure is reported in an error box and the window stays
		// open.
		if (!windowExisted){
			initialize();
		}
		
		activateWindow();

		//shell opening
		if (windowExisted)
			windowShell.setVisible(true);
		else
			windowShell.open();

		//loading window datas
		try{
			loadWindowDatas();
		}
		catch(WindowLoadingException wle){
			WindowsManager.displayErrorBox(getLocalizer(), wle);	
		}

	}

	public void refreshTitle(){
		windowShell.setText(getWindowTitle());
	}

	protected void refreshMenuBar(){
		// A fresh default bar is created on each call, and the subclass then adds its own entries.
		menubar = InternalMenuBar.getDefaultMenuBar(getLocalizer());
		constructSpecificMenu();
		// set the menubar whether the user want to or to force it to be displayed while the plat form needs it
		windowShell.setMenuBar(Hector.menuBar && 
				(showMenubar || !PlatFormsManager.getCurrentPlatForm().menubarIsInWindow())?
						menubar.getSWTMenu(getWindowShell()):null);
	}

	public InternalMenuBar getMenuBar(){
		return menubar;
	}

	public void setShowMenubar(boolean value){
		showMenubar = value;
	}

	/** hides the window with or without saving */ 
	public void hide(boolean save){
		// Uninitialized windows count as hidden, so this does nothing before the first show.
		if (!isHidden()){
			try{
				// desactivateWindow runs before data is stored or reloaded. Any failure is shown
				// in an error box, and the window is hidden anyway.
				desactivateWindow();
				if (save){
					storeWindowDatas();
				}
				else{
					//we reload the window datas unless the app is closing
					if (Hector.running){
						loadWindowDatas();
					}
				}
			}catch(Throwable t){
				WindowsManager.displayErrorBox(getLocalizer(), t);
			}
			windowShell.setVisible(false);
		}
	}
	
	/** checks if the data are to be saved and hide */
	public void askForSaveAndHide(boolean save, boolean withSaveCheck){
		if (save && withSaveCheck){
			// The user's answer decides whether to save.
			hide(WindowsManager.askForSave(this));
		}
		else{
			hide(save);
		}
	}

	/** sets or unsets full screen */
	public void setFullScreen(boolean yesOrNo){
		if (!windowShell.isDisposed()){
			windowShell.setMaximized(yesOrNo);
		}
	}
	
	public String toString(){
		return getInternalName();
	}
}
