package ch.fst.hector.ui.workspace;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.module.Module;
import ch.fst.hector.module.ModulesManager;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.module.exceptions.ModuleException;
import ch.fst.hector.module.exceptions.NotLoadedModuleException;
import ch.fst.hector.module.exceptions.UnknownModuleException;
import ch.fst.hector.ui.RelRectangle;
import ch.fst.hector.ui.TextButton;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.help.AboutWindow;
import ch.fst.hector.ui.help.CreditsWindow;
import ch.fst.hector.ui.help.HelpWindow;
import ch.fst.hector.ui.window.Window;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.window.exceptions.ModuleRemovalException;
import ch.fst.hector.ui.window.exceptions.WindowStoringException;
import ch.fst.hector.update.UpdaterWindow;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * The work space is the principal window of Hector. It holds the menu bar, and
 * contains the graphical modules.
 * It provides some methods to load, save and restore the state of the work
 * space (its dimensions and the modules declared in the configuration).<br><br>
 * Also, <b>WorkSpace</b> allows to activate and desactivate modules.
 */
public class WorkSpace extends Window{

  /**
   * Log4J logger.
   */
  protected static Logger logger = Logger.getLogger(WorkSpace.class);
  
  /**
   * Name of this window. Used to identify this window.
   */
  public static String NAME = "workspace";
  
  /**
   * Modules manager.
   */
  protected ModulesManager modulesManager;

  /**
   * Graphical modules.
   */
  protected LinkedList<GraphicalModule> graphicalModulesList = new LinkedList<GraphicalModule>();
  
  /**
   * Hector's general configuration.
   */
  protected HectorConfig hectorConfig;
  
  // General Parameters...
  // - UI
  public static boolean ROUNDED;
  /**
   * ROUNDED, RELIEF and CONTRAST are static and are written by setupWorkSpace; until then they
   * hold false, false and 0.
   */
  public static boolean RELIEF;
  public static int CONTRAST;
  
  /**
   * Whether dynamic positioning is enabled.
   */
  private boolean dynamicPositioning = false;
  
  /**
   * Did we stored parameters ?
   */
  private boolean stored = false;

  /**
   * Mouse listener used in dynamic positioning mode : a click in the work
   * space shows the configuration tab, a double click brings the
   * configuration center to front.
   */
  protected MouseListener mouseListener = null;
  
  /**
   * Construct a new work space.
   * 
   * @param hectorDisplay The display Hector lies on.
   * @param localizer Localization manager.
   * @param hectorConfig Hector's general configuration.
   * @param modulesManager The module manager. The work space module is
   *  registered by this constructor, since <b>this</b> is necessary to do so.
   */
  public WorkSpace(Display hectorDisplay,
                   Localizer localizer,
                   HectorConfig hectorConfig,
                   ModulesManager modulesManager) {
    super(hectorDisplay, localizer, NAME);
    this.hectorConfig = hectorConfig;
    this.modulesManager = modulesManager;

    // create work space plugin (module)
    this.modulesManager.setWorkSpaceModule(new WorkSpaceModule(this));
    
    // register all windows
    WindowsManager.registerWindow( new ConfigurationCenter(hectorDisplay, localizer, this, modulesManager));
    WindowsManager.registerWindow( new CreditsWindow(hectorDisplay, localizer));
    WindowsManager.registerWindow( new AboutWindow(hectorDisplay, localizer));
    WindowsManager.registerWindow( new HelpWindow(hectorDisplay, localizer));
    WindowsManager.registerWindow( new UpdaterWindow(hectorDisplay, localizer));

    // initialize listeners
    initListeners();
    
    // set default menu bar
    setShowMenubar(true);
  }

  
  /**
   * Method inherited from Window. In addition, window construction causes all
   * modules defined in the configuration to be loaded and activated
   * (see <i>loadModules()</i> method).
   * @see Window#constructWindow()
   */
  public void constructWindow() {
    // configure workspace
    configureWorkSpace();

    // loads all declared modules and display them...
    loadModules();

    // install repaint listener
    installModulesResizer();
  }
  
  /**
   * Method inherited from Window.
   * @see Window#constructSpecificMenu()
   */
  public void constructSpecificMenu() {
    // add non graphical module menu
    Iterator<Module> activeNonGraphicalModulesIterator = 
                                        modulesManager.getActiveNonGraphicalModules().iterator();
    // Non graphical modules add their menus before the graphical ones.
    while (activeNonGraphicalModulesIterator.hasNext()) {
      activeNonGraphicalModulesIterator.next().populateMenuBar(getMenuBar());
    }
    
    // add graphical module menu
    Iterator<Module> activeGraphicalModulesIterator = 
                                    modulesManager.getActiveGraphicalModules().iterator();
    while (activeGraphicalModulesIterator.hasNext()) {
      activeGraphicalModulesIterator.next().populateMenuBar(getMenuBar());
    }
  }
  
  /**
   * Method inherited from Window.
   * @see Window#loadWindowDatas()
   */
  public void loadWindowDatas(){
    // Pairs with freeze() in activateWindow; the general parameters are then applied.
    unfreeze();
    setupWorkSpace();
  }
  
  /* (non-Javadoc)
   * @see Window#getStyle()
   */
  public int getStyle() {
    // check fullscreen mode
    if (hectorConfig.getFullScreenMode()) {
      // Full screen uses a shell without title bar or buttons.
      return SWT.NONE;
    }

    // no fullscreen mode

    // check exit mode
    if (hectorConfig.getExitMode() == HectorConfig.EXIT_DISABLED) {
      // no minimize and close buttons
      return SWT.MAX | SWT.TITLE | SWT.RESIZE;
    }

    // - other exit modes
    // - minimum, maximum, title and close buttons...
    return SWT.MIN | SWT.MAX | SWT.TITLE | SWT.CLOSE | SWT.RESIZE;
  }

  /**
   * Method inherited from Window.
   * @see Window#storeWindowDatas()
   */
  public void storeWindowDatas() throws WindowStoringException{
    // The flag is set once storing succeeded, so a failed store is tried again.
    try {
      hectorConfig.store();
      stored = true;
    } catch (ConfigStoringException cse) {
      throw new WindowStoringException(getInternalName(), cse);
    }
  }
  
  /**
   * Method inherited from Windows.
   * @see Window#needStorage()
   */
  public boolean needStorage(){
    return !stored;
  }
  
  /* (non-Javadoc)
   * @see Window#activateWindow()
   */
  public void activateWindow() {
    // Frozen until loadWindowDatas unfreezes the work space.
    freeze();
    loadWorkSpaceDimensions();
    // The work space cannot be shrunk below 400 by 300 pixels, whatever bounds were stored.
    setMinimumSize(new Point(400, 300));
  }
  
  /* (non-Javadoc)
   * @see Window#desactivateWindow()
   */
  public void desactivateWindow() {
    EventsManager.sendSynchronisationEvent(false, true);
    storeWorkSpaceDimensions();
  }
  
  /* (non-Javadoc)
   * @see Window#getWindowTitle()
   */
  public String getWindowTitle() {
    String userFirstName = hectorConfig.getUserInfo("firstName");
    String userLastName = hectorConfig.getUserInfo("lastName");
    // A missing first or last name shows as "null" through string concatenation.
    return super.getWindowTitle()+" ("+userFirstName + " " + userLastName + ")"; 
  }
  
  /* (non-Javadoc)
   * @see Window#windowWasJustShown()
   */
  public void windowWasJustShown() {
    EventsManager.sendSynchronisationEvent(true, true);
  }
  
  /**
   * Nothing to do when the work space is hidden.
   * @see Window#windowWasJustHidden()
   */
  public void windowWasJustHidden() {}
  
  /* (non-Javadoc)
   * @see Window#askForSaveAndHide(boolean, boolean)
   */
  public void askForSaveAndHide(boolean saving, boolean askSaving) {
    // The askSaving argument is ignored: the work space never asks the user before saving on hide.
    super.askForSaveAndHide(saving, false);
  }
  
  
  /**
   * Setup the work space : applies the general configuration parameters.
   */
  protected void setupWorkSpace(){
    // idle timeout
    EventsManager.setIdleTimeout(hectorConfig.getSleepTimeout());
    
    // exit mode
    Hector.shutdownOnExit =
        hectorConfig.getExitMode() == HectorConfig.SHUTDOWN_ON_EXIT;
    
    // menu bar mode
    Hector.menuBar = hectorConfig.getMenuBarMode();
    
    // full screen mode
    setFullScreen(hectorConfig.getFullScreenMode());
    
    // rounded mode
    ROUNDED = hectorConfig.getRoundedMode();
    
    // relief mode
    RELIEF = hectorConfig.getReliefMode();
    
    // contrast
    CONTRAST = hectorConfig.getContrast();
  }
  
  /**
   * Resets the events manager and activates the work space module.
   */
  private void configureWorkSpace() {
    // reset events manager
    EventsManager.resetManager();
    // The events manager is reset before the work space module is activated; an activation failure
    // is only logged and construction goes on.
    try {
      modulesManager.getModule(getInternalName()).activate(this);
    } catch (ModuleException me) {
      Utils.logError(logger, "Error while activating workSpace module.", me);
    }
  }
  
  /**
   * Load work space dimensions : it positions the work space in the place it
   * was previously and restore its dimension.
   * This method make no I/O.
   */
  private void loadWorkSpaceDimensions() {
    int width = hectorConfig.getWorkspaceDimension("size/width");
    int height = hectorConfig.getWorkspaceDimension("size/height");
    int left = hectorConfig.getWorkspaceDimension("location/left");
    int top = hectorConfig.getWorkspaceDimension("location/top");
    // Uses the same four keys that storeWorkSpaceDimensions writes.
    setTheBetterBounds(width, height, left, top);
  }
  
  /**
   * Store current work space dimensions : it stores its dimension and its
   * position.
   * This method make no I/O.
   */
  private void storeWorkSpaceDimensions() {
    // Bounds are kept only for a titled, windowed shell; in full screen getStyle gives SWT.NONE,
    // and skipping keeps the last windowed size and location in the configuration.
    if (!Utils.bitIsSet(windowShell.getStyle(), SWT.TITLE) || hectorConfig.getFullScreenMode()) {
    	// we don't modify the configuration
    	return;
    }
    
    // store work space size
    Point size = windowShell.getSize();
    hectorConfig.setWorkspaceDimension("size/width", size.x);
    hectorConfig.setWorkspaceDimension("size/height", size.y);
    
    // store work space location
    Point location = windowShell.getLocation();
    hectorConfig.setWorkspaceDimension("location/left", location.x);
    hectorConfig.setWorkspaceDimension("location/top", location.y);
  }

  /**
   * Loads modules that are defined in the configuration. If one module
   * fails, then other ones are loaded (it does not abort).
   */
  private void loadModules() {
    // loads all modules from activeModules list in the configuration
    String[] activeConfigModules = hectorConfig.getPositionablesNames();
    for (int i=0; i<activeConfigModules.length; i++) {
      // Modules are loaded in the order the configuration lists their names; an empty list loads
      // nothing.
      loadAndActivateModule(activeConfigModules[i]);
    }
  }
  
  /**
   * Load and activate a module given by its internal name.
   * 
   * @param moduleFileName module file name 
   */
  private void loadAndActivateModule(String moduleFileName) {
    try {
      modulesManager.loadModule(moduleFileName, getLanguage());
      activateModule(modulesManager.getModule(moduleFileName));
    } catch (Throwable throwable){
      WindowsManager.displayErrorBox(getLocalizer(), throwable);
    }
  }

  /**
   * Installs a resize listener that redraws all modules when the work space
   * is resized.
   */
  private void installModulesResizer() {
    windowShell.addControlListener(new ControlAdapter() {
      public void controlResized(ControlEvent controlEvent) {
        // the new globalArcSize is the work space height divided by 25
        TextButton.globalArcSize = WorkSpace.this.getHeight() / 25;
        // redraw every module
        Iterator<GraphicalModule> listIterator = graphicalModulesList.iterator();
        while (listIterator.hasNext()) {
          listIterator.next().redraw();
        }
      }
    });
  }

  /**
   * Saves module information into the configuration.
   * 
   * @param module The module that was activated...
   */
  private void activateModuleInConfig(Module module) {
    // get module name (used to determine configuration)
    String moduleName = module.getInternalName();

    // if no configuration, creates a new block (the module should appear next 
    // time)
    if (!hectorConfig.hasModule(moduleName)) {
      // A module with no configuration block gets a new one, so it is loaded again at the next
      // start.
      hectorConfig.createModule(moduleName, module.isGraphical());
    } else if (hectorConfig.moduleIsDisabled(moduleName)) {
      // it has configuration (the module was already in it).
      // If it was disabled, then it is enabled again.
      try {
        hectorConfig.setModuleDisabled(moduleName, false);
      } catch (UnknownNodeException une) {
        Utils.logError(logger, "Module not found...", une);
      }
    }
  }
  
  /**
   * Removes configuration values for the given module, or disables it.
   * 
   * @param moduleName Module name.
   * @param remove Should we remove configuration values for this module, or
   *  simply set it disabled ?
   */
  private void desactivateModuleInConfig(String moduleName, boolean remove) {
    // if there is a configuration...
    if (hectorConfig.hasModule(moduleName)) {
      try {
        if (remove) {
          hectorConfig.removeModule(moduleName);
        } else {
          hectorConfig.setModuleDisabled(moduleName, true);
        }
      } catch (UnknownNodeException une) {
        // ce module n'a pas ete active...
        WindowsManager.displayErrorBox(getLocalizer(), new ModuleRemovalException(moduleName, une));
      }
    }
  }
  
  /**
   * Initialize graphical listeners (there is none for keyboard).
   * Note: listeners work only on the main window shell (not menu-bar).
   */
  private void initListeners() {
    mouseListener = new MouseAdapter() {
      /**
       * Shows the configuration tab.
       */
      public void mouseDown(MouseEvent mouseEvent) {
        showConfigurationTab();
      }
      /**
       * Sets the configuration center as front most window.
       */
      	public void mouseDoubleClick(MouseEvent mouseEvent) {
      	  // SWT delivers mouseDown before a double click, so the configuration tab is shown first,
      	  // then the configuration center is brought to front.
      	  WindowsManager.setFrontMost(ConfigurationCenter.NAME);
      	}
    };
  }
  
  /**
   * Shows the configuration tab of the work space module.
   */
  void showConfigurationTab() {
    modulesManager.getWorkSpaceModule().getConfigurationTab().showTab();
  }
  
  /**
   * Returns the current language.
   * @return the language
   */
  public String getLanguage(){
    return getLocalizer().getLanguage();
  }  
  
  // PUBLIC INTERFACES
  
  /**
   * Returns modules manager.
   * @return module manager
   */
  public ModulesManager getModulesManager() {
    return modulesManager;
  }
  
  /**
   * Reloads the modules declared in the configuration and desactivates the
   * active graphical modules which are missing or disabled in it.
   */
  public void reloadModulesPositions() {
    // read all modules
    loadModules();
    
    // desactivate all modules that are disabled...
    ListIterator graphicals = modulesManager.getActiveGraphicalModules().listIterator();
    while (graphicals.hasNext()) {
      GraphicalModule currentModule = (GraphicalModule) graphicals.next();
      // if available in configuration and not disabled, keep it...
      if (hectorConfig.hasModule(currentModule.getInternalName()) && !hectorConfig.moduleIsDisabled(currentModule.getInternalName())) {
        continue;
      }
      // desactivate this module
      desactivateModule(currentModule);
    } 
  }
  
  /**
   * Stores active graphical modules positions into the configuration.
   */
  public void storeModulesPositions() {
    ListIterator graphicals = modulesManager.getActiveGraphicalModules().listIterator();
    while (graphicals.hasNext()) {
      GraphicalModule currentModule = (GraphicalModule) graphicals.next();
      currentModule.storePositions(hectorConfig);
    }   
  }
  
  /**
   * Enables dynamic positioning on the work space.
   */
  public void enableDynamicPositioning() {
    // The listener is only on the shell itself, so clicks on module composites or the menu bar do
    // not reach it.
    windowShell.addMouseListener(mouseListener);
    dynamicPositioning = true;
  }
  
  /**
   * Disables Dynamic Positioning for all activated modules.
   */
  public void disableDynamicPositioning() {
	// While the work space is hidden this does nothing: the flag stays true and the mouse listener
	// stays installed.
	if (!isHidden()) {
      ListIterator graphicals = modulesManager.getActiveGraphicalModules().listIterator();
      while (graphicals.hasNext()) {
      GraphicalModule currentModule = (GraphicalModule) graphicals.next();
      currentModule.disableDynamicPositioning();
      }
      windowShell.removeMouseListener(mouseListener);
      dynamicPositioning = false;
    }
  }
  
  /**
   * Activates a module if it is not active yet. A graphical module also gets
   * its positions loaded and becomes the front most module.
   * 
   * @param module Module to activate
   * @throws ModuleActivationException The module activation failed.
   */
  public void activateModule(Module module) throws ModuleActivationException {
    // A module that is already active is not activated again nor written to the configuration.
    if (!module.isActive()) {
      // activate module
      module.activate(this);

      // save module
      activateModuleInConfig(module);

      // send information
      logger.debug("Module activated: "+module.getInternalName()+" - Name: "+
                                        module.getLocalizedName()+" - Description: "+
                                        module.getDescription());      
    }
    
    // load layout...
    if (module.isGraphical()) {
      GraphicalModule graphicalModule = ((GraphicalModule)module);
      
      graphicalModule.loadPositions(hectorConfig);

      // check if the module must registers itself for dynamic positionning...
      if (dynamicPositioning) {
        graphicalModule.enableDynamicPositioning();
      }
      
      // set the module as foremost...
      setFrontMostGraphicalModule(graphicalModule);
    }
    
  }
  
  /**
   * Desactivates a module. It asserts module is desactivated, disabled in the
   * configuration and removed from the workspace.
   * 
   * @param module Module to desactivate.
   */
  public void desactivateModule(Module module) {
    try {
      module.desactivate();
    } catch (ModuleDesactivationException mde) {
      // A failed desactivation is only reported; the module is still disabled in the configuration
      // and taken off the work space list.
      WindowsManager.displayErrorBox(getLocalizer(), mde);
    }
    
    // disable module in configuration
    // note that it is done even if the module was already disabled...
    desactivateModuleInConfig(module.getInternalName(), false);
    
    // remove from modules list
    if (module.isGraphical()) {
      graphicalModulesList.remove((GraphicalModule)module);
    }
    
    // send information
    logger.debug("Module desactivated: "+module.getInternalName()+" - Name: "+
                                          module.getLocalizedName()+" - Description: "+
                                          module.getDescription()); 
  }
  
  /**
   * Returns the graphical module that is above all others. Returns null if
   * there is no module.
   * 
   * @return frontMost graphical module
   */
  public GraphicalModule frontMostGraphicalModule(){
    // Null means no graphical module is on the work space.
    if (graphicalModulesList.isEmpty()) {
      return null;
    }
    return graphicalModulesList.getFirst();
  }
  
  /**
   * Changes the "frontmost" module (this module is placed on the list in the
   * first position and its composite is moved above the others).
   * 
   * @param graphicalModule Module that is frontmost now. 
   */
  public void setFrontMostGraphicalModule(GraphicalModule graphicalModule) {
    if (!graphicalModulesList.isEmpty()) {
      // Only when other modules are already listed is the composite raised (null places it above
      // all its siblings) and any earlier entry removed, so each module appears in the list at
      // most once and the list order matches the drawing order.
      graphicalModule.getComposite().moveAbove(null);
      graphicalModulesList.remove(graphicalModule);
    }
    // The first element is always the front most module; frontMostGraphicalModule relies on this.
    graphicalModulesList.addFirst(graphicalModule);
  }
  
  /**
   * Return true if the given module is activated (ie it is in the list of
   * graphical modules of the work space).
   * 
   * @param graphicalModule Module to test
   * @return true if the module is in the work space
   */
  public boolean moduleIsActivated(GraphicalModule graphicalModule) {
    return graphicalModulesList.contains(graphicalModule);
  }
  
  /**
   * Forces activated modules repaint.
   */
  public void forceRepaint() {
    Iterator<GraphicalModule> graphicalModulesIterator = graphicalModulesList.iterator();
    while (graphicalModulesIterator.hasNext()) {
      graphicalModulesIterator.next().forceRepaint();
    }
  }
  
  /**
   * Forces activated module redraw.
   */
  public void forceRedraw() {
    Iterator<GraphicalModule> graphicalModulesIterator = graphicalModulesList.iterator();
    while (graphicalModulesIterator.hasNext()) {
      graphicalModulesIterator.next().redraw();
    }
  }
  
  /**
   * Returns the bounds for the given module (relative location to
   * work space, and size).
   * 
   * @param moduleName Internal name of the module we searching datas.  
   * @return Module's dimension <i>RelRectangle</i>.
   */
  public RelRectangle getModuleBounds(String moduleName) {
    // try to get the module with its internal name...
    try {
      Module module = modulesManager.getModule(moduleName);
      
      // check module is graphical...
      if (!module.isGraphical()) {
        // Non graphical modules have no bounds; null is returned as for an unknown module.
        return null;
      }
      
      // get dimension throw Module interface.
      return ((GraphicalModule)module).getDimensions();
    } catch (UnknownModuleException ume) {
      // An unknown or unloaded module is only logged at debug level; the caller gets null.
      logger.debug(ume);
    } catch (NotLoadedModuleException nlme) {
      logger.debug(nlme);
    }
    // module is unknown or not loaded
    return null;
  }

  /**
   * Returns the internal data (defined by the module writer) for a module.
   *
   * @param moduleName Module we look datas for.
   * @return Object module full data.
   */
  public Object getModuleData(String moduleName) {
    try {
      // Null is returned both when the module cannot be found and when its internal data is null.
      return modulesManager.getModule(moduleName).getInternalData();
    } catch (UnknownModuleException ume) {
      logger.debug(ume);
    } catch (NotLoadedModuleException nlme) {
      logger.debug(nlme);
    }
    return null;
  }
  
}
