package ch.fst.hector.module;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.GraphicalModuleConfig;
import ch.fst.hector.config.PositionableConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.ui.Drawable;
import ch.fst.hector.ui.Margins;
import ch.fst.hector.ui.Positionable;
import ch.fst.hector.ui.RelPoint;
import ch.fst.hector.ui.RelRectangle;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Node;

/**
 * Base for modules drawn in their own composite on the work space. Position and size are kept as
 * fractions of the work space, so the module scales with it. The drag state (start mouse position,
 * start dimensions, positioning mode and selected module) is static and shared by all instances,
 * so only one module can be dragged at a time.
 */
public abstract class GraphicalModule extends Module implements Positionable,
		Drawable {

	/**
	 * Logger.
	 */
	private static Logger logger = Logger.getLogger(GraphicalModule.class);

	/**
	 * Indicates whether the module is selected.
	 */
	protected boolean selected = false;

	/**
	 * Color of the name of the selected module.
	 */
	protected Color selectedColor;

	/**
	 * Color of the name of the unselected module.
	 */
	protected Color normalColor;

	/**
	 * Mouse position when a drag n' drop operation begins.
	 */
	static RelPoint startMousePosition;

	/**
	 * Dimensions when a drag n' drop operation begins.
	 */
	static RelRectangle startDimensions;

	/**
	 * Depth of the module.
	 */
	int depth = 0;

	/**
	 * module height when mouse down resizing.
	 */
	int tmpPreviousHeight;

	/**
	 * Dimensions of the module in the workspace.
	 */
	private RelRectangle dimensions;

	/**
	 * Indicates whether positioning mode of the module is active. When true,
	 * the module widgets are hidden and can not be used.
	 */
	protected boolean dynamicPositioningEnabled = false;

	/**
	 * Paint listener.
	 */
	protected PaintListener paintListener = null;

	/**
	 * Mouse listener.
	 */
	protected MouseListener mouseListener = null;

	/**
	 * Mouse moving listener.
	 */
	protected MouseMoveListener mouseMoveListener = null;

	/**
	 * Composite the module alive in.
	 */
	protected Composite composite;

	/**
	 * Module font name
	 */
	protected String fontName = "";

	/**
	 * Module font style
	 */
	protected int fontStyle;

	/**
	 * Module relative font size
	 */
	protected float relFontSize;

	/**
	 * Module font color
	 */
	protected Color fontColor;

	/**
	 * Indicates the positioning mode of the currently selected module.
	 */
	static int positioningMode = 0;

	/**
	 * Selected graphical module
	 */
	static GraphicalModule selectedGraphicalModule;

	/**
	 * Creates a graphical module.
	 * 
	 * @param moduleFileName
	 *            module's jar file name.
	 * @param language
	 *            module language.
	 */
	public GraphicalModule(String moduleFileName, String language) {
		// Listeners are created only after super() and this class's field initializers have run.
		// Listener fields set earlier would be reset to null by those initializers.
		super(moduleFileName, language);
		initListeners();
	}

	/**
	 * Builds UI.
	 */
	public abstract void buildModuleUI();

	/**
	 * Unbuilds UI module.
	 */
	public abstract void unbuildModuleUI();

	/**
	 * Redraws the module. Callback method, called after effective resize or
	 * move. If necessary, configuration should be save from here and children
	 * elements be redrawn.
	 */
	public abstract void redrawModule();

	/**
	 * Loads module configuration.
	 * 
	 * @throws ConfigLoadingException
	 *             on loading error.
	 */
	public abstract void loadGraphicalModuleConfiguration()
			throws ConfigLoadingException;

	/**
	 * Saves module configuration.
	 * 
	 * @throws ConfigStoringException
	 *             on storing error.
	 */
	public abstract void storeGraphicalModuleConfiguration()
			throws ConfigStoringException;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void activate(WorkSpace workSpace) throws ModuleActivationException {
		// Activation is idempotent. Without this check, a second composite and second pair of
		// colors would be allocated.
		if (isActive()) {
			return;
		}
		// The superclass sets the work space and loads the configuration before the composite
		// below exists. loadGraphicalModuleConfiguration must therefore not use the composite.
		super.activate(workSpace);

		// create module composite
		composite = new Composite(workSpace.getWindowShell(), SWT.NONE);
		// create module colors
		normalColor = new Color(composite.getDisplay(), 64, 64, 64);
		// Both colors belong to this module and are disposed in desactivate. Each activation
		// allocates new ones.
		selectedColor = new Color(composite.getDisplay(), 255, 64, 64);
		// builds module UI
		buildModuleUI();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void desactivate() throws ModuleDesactivationException {
		// The superclass clears the work space and stores the configuration first.
		// storeGraphicalModuleConfiguration therefore runs with workSpace null. If storing throws,
		// the UI is not unbuilt and the composite and colors stay allocated.
		super.desactivate();
		// The flag is reset so a later enableDynamicPositioning adds its listeners to the new
		// composite.
		dynamicPositioningEnabled = false;
		unbuildModuleUI();
		composite.dispose();
		// dispose colors
		selectedColor.dispose();
		normalColor.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isGraphical() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadPositions(PositionableConfig positionableConfig, Node node) {
		try {
			// On failure, dimensions keeps its previous value, which may still be null.
			dimensions = positionableConfig.getPositioning(node);
		} catch (ConfigLoadingException ce) {
			Utils.logError(
					logger,
					"Error while accessing position of module: "
							+ getInternalName() + "...", ce);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadPositions(PositionableConfig positionableConfig) {
		try {
			Node moduleNode = positionableConfig
					.getPositionableItem(getInternalName());
			loadPositions(positionableConfig, moduleNode);
		} catch (UnknownNodeException une) {
			Utils.logError(
					logger,
					"Unable to reach module: " + getInternalName(),
					une);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void storePositions(PositionableConfig positionableConfig, Node node) {
		try {
			positionableConfig.setPositioning(node, dimensions);
		} catch (ConfigStoringException cse) {
			Utils.logError(
					logger,
					"Error while saving position of module: "
							+ getInternalName() + "...", cse);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void storePositions(PositionableConfig positionableConfig) {
		try {
			Node moduleNode = positionableConfig
					.getPositionableItem(getInternalName());
			storePositions(positionableConfig, moduleNode);
		} catch (UnknownNodeException une) {
			Utils.logError(
					logger,
					"Unable to reach module: " + getInternalName(),
					une);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void redraw() {
		Point workSpaceSize = workSpace.getContentSize();
		int workSpaceWidth = workSpaceSize.x;
		int workSpaceHeight = workSpaceSize.y;
		// Fractions are scaled by the content size and truncated. For example, 0.25 of an
		// 800-pixel width gives 200. getLeft and getWidth scale by getWidth and getHeight of the
		// work space instead.
		int newLeft = new Float(workSpaceWidth * getRelLeft()).intValue();
		int newTop = new Float(workSpaceHeight * getRelTop()).intValue();
		int newWidth = new Float(workSpaceWidth * getRelWidth()).intValue();
		int newHeight = new Float(workSpaceHeight * getRelHeight()).intValue();
		composite.setLocation(newLeft, newTop);
		composite.setSize(newWidth, newHeight);
		redrawModule();
	}

	/**
	 * Enables module positions changes thanks to mouse drag. After that, can be
	 * re-called later if needed.
	 */
	@Override
	public void enableDynamicPositioning() {
		if (!dynamicPositioningEnabled) {
			setMouseListeners(true);
			composite.addPaintListener(paintListener);
			// hide all children widgets
			setChildrenVisibility(false);
			dynamicPositioningEnabled = true;
			composite.redraw();
		}
	}

	/**
	 * Disables module positions changes thanks to mouse drag n' drop.
	 */
	@Override
	public void disableDynamicPositioning() {
		if (dynamicPositioningEnabled) {
			// show all children widgets
			setChildrenVisibility(true);
			setMouseListeners(false);
			composite.removePaintListener(paintListener);
			composite.setCursor(null);
			dynamicPositioningEnabled = false;
			composite.redraw();
		}
	}

	/**
	 * Sets the visibility state of the module's child components.
	 * 
	 * @param visible
	 *            boolean to say if the child components should be visible or
	 *            not.
	 */
	protected void setChildrenVisibility(boolean visible) {
		if (!composite.isDisposed()) {
			Control[] moduleItems = composite.getChildren();
			for (int i = 0; i < moduleItems.length; i++) {
				moduleItems[i].setVisible(visible);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Composite getComposite() {
		return composite;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDepth() {
		return depth;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * Moves the module.
	 * 
	 * @param mouseMovement
	 *            mouse displacement.
	 */
	@Override
	public void move(RelPoint mouseMovement) {
		// The new position is computed from the start dimensions, not added step by step. It is
		// bounded so the module stays inside the work space. For example, with x 0.7, width 0.2
		// and a movement of 0.3, the bounds are 0 and 0.8, giving 0.8.
		dimensions.x = Utils.limited(startDimensions.x + mouseMovement.x, 0,
				1 - startDimensions.width);
		dimensions.y = Utils.limited(startDimensions.y + mouseMovement.y, 0,
				1 - startDimensions.height);
		this.redraw();
	}

	/**
	 * Resizes the module.
	 * 
	 * @param mouseMovement
	 *            mouse displacement.
	 */
	@Override
	public void resize(RelPoint mouseMovement) {
		// 8: horizontal resizing zone, 2: vertical resizing zone
		if (isInPositioningMode(HORIZONTAL_RESIZE_MODE)) {
			horizontalResize(mouseMovement.x);
		}
		if (isInPositioningMode(VERTICAL_RESIZE_MODE)) {
			verticalResize(mouseMovement.y);
		}
		this.redraw();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadModuleConfiguration() throws ConfigLoadingException {
		loadFont();
		loadGraphicalModuleConfiguration();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void storeModuleConfiguration() throws ConfigStoringException {
		storeFont();
		storeGraphicalModuleConfiguration();
	}

	/**
	 * Compares this object with the specified object for order based on their
	 * positions in the workspace.
	 * 
	 * @param graphicalModule
	 *            the object to be compared.
	 * @return a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compareTo(Positionable graphicalModule) {
		// Modules with the same one-dimensional position compare as equal.
		return Integer.valueOf(getUniDimensionalPosition()).compareTo(
				graphicalModule.getUniDimensionalPosition());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getUniDimensionalPosition() {
		// Rows first, then columns: for example, top 100, parent width 800 and left 50 give 80050.
		return getTop() * getParentWidth() + getLeft();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getParentWidth() {
		return workSpace.getWidth();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getParentHeight() {
		return workSpace.getHeight();
	}

	/**
	 * Returns the width relative to the work space.
	 */
	public double getRelWidth() {
		return dimensions.width;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getWidth() {
		return dimensions.absWidth(getParentWidth());
	}

	/**
	 * Returns the height relative to the work space.
	 */
	public double getRelHeight() {
		return dimensions.height;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getHeight() {
		return dimensions.absHeight(getParentHeight());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getSize() {
		return new Point(getWidth(), getHeight());
	}

	/**
	 * Returns the left position relative to the work space.
	 */
	public double getRelLeft() {
		return dimensions.x;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLeft() {
		return dimensions.absX(getParentWidth());
	}

	/**
	 * Returns the top position relative to the work space.
	 */
	public double getRelTop() {
		return dimensions.y;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getTop() {
		return dimensions.absY(getParentHeight());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getLocation() {
		return new Point(getLeft(), getTop());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isInPositioningMode(int mode) {
		// positioningMode is static, so this reflects the zone under the mouse in whichever module
		// last set it, not necessarily this one.
		return Utils.bitIsSet(positioningMode, mode);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GraphicalModuleConfig getConfiguration() {
		return (GraphicalModuleConfig) super.getConfiguration();
	}

	/**
	 * Initializes listeners.
	 */
	protected void initListeners() {
		mouseListener = new MouseListener() {
			public void mouseDown(MouseEvent mouseEvent) {
				selectModule();
			}

			public void mouseUp(MouseEvent mouseEvent) {
				unselectModule();
			}

			public void mouseDoubleClick(MouseEvent mouseEvent) {
				WindowsManager.setFrontMost(ConfigurationCenter.NAME);
			}
		};
		mouseMoveListener = new MouseMoveListener() {
			public void mouseMove(MouseEvent mouseEvent) {
				handleMouseMoveEvent(mouseEvent);
			}
		};
		paintListener = new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				GraphicalModule me = GraphicalModule.this;
				Point moduleSize = me.getSize();
				// The label is centered using integer division. For a 200x100 module and 60x14
				// text, it is drawn at (70, 43).
				Point textSize = gc.stringExtent(GraphicalModule.this
						.getLocalizedName());
				gc.setForeground(me.selected ? me.selectedColor
						: me.normalColor);
				gc.drawText(GraphicalModule.this.getLocalizedName(),
						(moduleSize.x - textSize.x) / 2,
						(moduleSize.y - textSize.y) / 2);
				// One is subtracted so the right and bottom border lines fall inside the
				// composite.
				gc.drawRectangle(0, 0, moduleSize.x - 1, moduleSize.y - 1);
			}
		};
	}

	/**
	 * Called when the user clicks on the graphical module.
	 */
	protected void selectModule() {
		if (logger.isDebugEnabled()) {
			logger.debug("Selecting module " + this + "...");
		}
		getConfigurationTab().showTab();
		setFrontmost();
		selectedGraphicalModule = this;
		selected = true;
		forceWorkspaceRepaint();
	}

	/**
	 * Set front most the module.
	 */
	public void setFrontmost() {
		if (workSpace.frontMostGraphicalModule() != this) {
			workSpace.setFrontMostGraphicalModule(this);
		}
	}

	/**
	 * Called when the user releases the mouse over the the graphical module.
	 */
	protected void unselectModule() {
		if (logger.isDebugEnabled()) {
			logger.debug("Unselecting module " + this + "...");
		}
		selected = false;
		selectedGraphicalModule = null;
		// After a vertical resize, the font is rescaled so the text keeps its size.
		if (Utils.bitIsSet(positioningMode, VERTICAL_RESIZE_MODE)) {
			resetFontSize();
		}
		forceWorkspaceRepaint();
	}

	/**
	 * Handles mouse movement in the module. Changes the module position thanks
	 * to drag n' drop operations.
	 * 
	 * @param mouseEvent
	 *            the mouse event.
	 */
	protected void handleMouseMoveEvent(MouseEvent mouseEvent) {
		if (logger.isDebugEnabled()) {
			logger.debug("Mouse move in module " + this + "...");
		}
		// Only an exact match with the first button starts a drag, so button 1 held with a
		// modifier key does nothing. Moving with no button pressed recomputes the resize zone.
		if (mouseEvent.stateMask == SWT.BUTTON1) {
			mouseMoveInModule(absoluteMouse(mouseEvent));
		} else if (mouseEvent.stateMask == 0) {
			resetModuleEditingState(mouseEvent);
		}
	}

	/***************************************************************************
	 * RESIZING - Internal Methods
	 **************************************************************************/
	/**
	 * Returns the smallest size that a module can be. The size is relative to
	 * work space size.
	 */
	private RelPoint minSize() {
		// 15 units of the content size, expressed as a fraction of the work space.
		return new RelPoint(15.0, 15.0, workSpace.getContentSize());
	}

	/**
	 * Horizontally resizes the module.
	 * 
	 * @param mouseMovement
	 *            the mouse displacement.
	 */
	private void horizontalResize(double mouseMovement) {
		if (logger.isDebugEnabled()) {
			logger.debug("Horizontal resize of " + mouseMovement + " ("
					+ (int) (mouseMovement * getParentWidth()) + ")");
		}
		// 4: left side
		if (isInPositioningMode(LEFT_RESIZE_MODE)) {
			leftResize(mouseMovement);
		} else {
			rightResize(mouseMovement);
		}
	}

	/**
	 * Vertically resizes the module.
	 * 
	 * @param mouseMovement
	 *            the mouse displacement.
	 */
	private void verticalResize(double mouseMovement) {
		if (logger.isDebugEnabled()) {
			logger.debug("Vertical resize of " + mouseMovement + " ("
					+ (int) (mouseMovement * getParentHeight()) + ")");
		}
		// 1: top side
		if (isInPositioningMode(TOP_RESIZE_MODE)) {
			topResize(mouseMovement);
		} else {
			bottomResize(mouseMovement);
		}
	}

	/**
	 * Resizes the module from its left side.
	 * 
	 * @param mouseMovement
	 *            the mouse displacement.
	 */
	private void leftResize(double mouseMovement) {
		// The right edge stays fixed and the width is bounded by that edge, so x cannot go below
		// 0. For example, with x 0.3 and width 0.4 the right edge is 0.7. A movement of -0.5 asks
		// for a width of 0.9, which is bounded to 0.7, so x becomes 0.
		double currentWidth = startDimensions.width;
		double currentRight = startDimensions.x + currentWidth;
		dimensions.width = Utils.limited(currentWidth - mouseMovement,
				minSize().x, currentRight);
		dimensions.x = currentRight - dimensions.width;
	}

	/**
	 * Resizes the module from its rigth side.
	 * 
	 * @param mouseMovement
	 *            the mouse displacement.
	 */
	private void rightResize(double mouseMovement) {
		// The upper bound 1 - left keeps the right edge inside the work space.
		double currentLeft = startDimensions.x;
		double currentWidth = startDimensions.width;
		dimensions.width = Utils.limited(currentWidth + mouseMovement,
				minSize().x, 1 - currentLeft);
	}

	/**
	 * Resizes the module from its top side.
	 * 
	 * @param mouseMovement
	 *            the mouse displacement.
	 */
	private void topResize(double mouseMovement) {
		double currentHeight = startDimensions.height;
		double currentBottom = startDimensions.y + currentHeight;
		dimensions.height = Utils.limited(currentHeight - mouseMovement,
				minSize().y, currentBottom);
		dimensions.y = currentBottom - dimensions.height;
	}

	/**
	 * Resizes the module from its bottom side.
	 * 
	 * @param mouseMovement
	 *            the mouse displacement.
	 */
	private void bottomResize(double mouseMovement) {
		double currentTop = startDimensions.y;
		double currentHeight = startDimensions.height;
		dimensions.height = Utils.limited(currentHeight + mouseMovement,
				minSize().y, 1 - currentTop);
	}

	/**
	 * Returns the absolute mouse position in the work space.
	 * 
	 * @param mouseEvent
	 *            the mouse event.
	 */
	private RelPoint absoluteMouse(MouseEvent mouseEvent) {
		// Event coordinates are relative to the widget. Adding the widget location gives a
		// position in its parent.
		Control control = (Control) mouseEvent.widget;
		Point location = control.getLocation();
		return new RelPoint(location.x + mouseEvent.x, location.y + mouseEvent.y,
				workSpace.getContentSize());
	}

	/**
	 * Acts on moving the mouse in the module moving or resizing the module.
	 * 
	 * @param mousePosition
	 *            the mouse position.
	 */
	private void mouseMoveInModule(RelPoint mousePosition) {
		// The start position is captured on the first move with the button down. It is cleared
		// only by a later move with no button pressed.
		if (startMousePosition == null) {
			startMousePosition = mousePosition;
			startDimensions = new RelRectangle(dimensions);
		}
		// A move after mouseUp but before any buttonless move does nothing here, because mouseUp
		// already cleared the selected module.
		if (selectedGraphicalModule != null) {
			RelPoint mouseMovement = mousePosition.subtract(startMousePosition);

			if (positioningMode == MOVE_MODE) {
				selectedGraphicalModule.move(mouseMovement);
			} else {
				selectedGraphicalModule.resize(mouseMovement);
			}
		}
	}

	/**
	 * Resets the module editing state with the passed mouse event.
	 * 
	 * @param mouseEvent
	 *            the mouse event.
	 */
	private void resetModuleEditingState(MouseEvent mouseEvent) {
		startMousePosition = null;
		startDimensions = null;
		// The zone is computed only when the event comes from the composite itself. Events from
		// any other widget set the mode to -1.
		positioningMode = ((Control) mouseEvent.widget) == composite ? Margins
				.getZoneRelativePosition(((Control) mouseEvent.widget)
						.getBounds(), mouseEvent.x, mouseEvent.y,
						cursorResizingOffset) : -1;
		// The height at the start of a vertical resize is kept for resetFontSize.
		if (Utils.bitIsSet(positioningMode, VERTICAL_RESIZE_MODE)) {
			tmpPreviousHeight = getHeight();
		}
		setMousePointer();
	}

	/**
	 * Sets the mouse pointer.
	 */
	protected void setMousePointer() {
		// determine mouse pointer form
		if ((isInPositioningMode(HORIZONTAL_RESIZE_MODE) && isInPositioningMode(VERTICAL_RESIZE_MODE))) {
			// When exactly one of the left and top bits is set, the corner is top-right or
			// bottom-left, which uses the up diagonal.
			if (isInPositioningMode(LEFT_RESIZE_MODE)
					^ isInPositioningMode(TOP_RESIZE_MODE)) {
				composite.setCursor(DIAGONAL_CURSOR_UP);
			} else {
				composite.setCursor(DIAGONAL_CURSOR_DOWN);
			}
		} else {
			if (isInPositioningMode(HORIZONTAL_RESIZE_MODE)) {
				composite.setCursor(HORIZONTAL_CURSOR);
			} else if (isInPositioningMode(VERTICAL_RESIZE_MODE)) {
				composite.setCursor(VERTICAL_CURSOR);
			} else {
				composite.setCursor(MOVE_CURSOR);
			}
		}
	}

	/**
	 * Adds or remove mouse listeners.
	 * 
	 * @param addListeners
	 *            true if listeners should be added, false otherwise.
	 */
	protected void setMouseListeners(boolean addListeners) {
		if (addListeners) {
			if (logger.isDebugEnabled()) {
				logger.debug("Adding '" + getInternalName()
						+ "' mouse listeners...");
			}
			composite.addMouseListener(mouseListener);
			composite.addMouseMoveListener(mouseMoveListener);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Removing '" + getInternalName()
						+ "' mouse listeners...");
			}
			composite.removeMouseListener(mouseListener);
			composite.removeMouseMoveListener(mouseMoveListener);
		}
	}

	/**
	 * Repaints the whole work space.
	 */
	protected void forceWorkspaceRepaint() {
		workSpace.forceRepaint();
	}

	/**
	 * Excludes a relative position if it is not possible to place a relative
	 * sized element in this position.
	 * 
	 * @param position
	 *            the position.
	 * @param size
	 *            component relative size.
	 * @return the checked relative position.
	 */
	protected float thresheld(float position, float size) {
		// if position is not negative
		if (position >= 0) {
			// if position is lesser than 1 minus size of the component
			if (position <= 1 - size) {
				// then the relative position is correct
				return position;
			} else {
				// otherwise the relative position is thresheld
				return 1 - size;
			}
		} else {
			// otherwise the relative position is thresheld
			return 0;
		}
	}

	/**
	 * Forces text repaint.
	 */
	public void forceRepaint() {
		composite.redraw();
	}

	/***************************************************************************
	 * FONT AND FONT COLOR
	 **************************************************************************/
	/**
	 * Returns the module font.
	 * 
	 * @return The current font.
	 */
	public Font getFont() {
		// A new Font is created on every call, and the caller must dispose it. For example, a
		// relative size of 0.1 at a height of 240 gives 24.
		return new Font(Hector.getDisplay(), fontName, (int) (relFontSize
				* getHeight()), fontStyle);
	}

	/**
	 * Changes the module font.
	 * 
	 * @param font
	 *            The font to set.
	 */
	public void setFont(Font font) {
		fontName = font.getFontData()[0].getName();
		fontStyle = font.getFontData()[0].getStyle();
		// Only the first FontData is used. Division is in float, so a height of 0 gives an
		// infinite or NaN relative size.
		relFontSize = (float) font.getFontData()[0].getHeight() / getHeight();
		redraw();
	}

	/**
	 * Resets the font size according to the size of the module when the user
	 * started resizing it.
	 */
	protected void resetFontSize() {
		// This keeps the absolute font size unchanged across a vertical resize. If the height goes
		// from 100 to 200, the ratio is 0.5 and a relative size of 0.2 becomes 0.1, so 0.2*100 and
		// 0.1*200 both give 20. A current height of 0 makes the ratio infinite.
		float resizeRatio = tmpPreviousHeight
				/ (float) getHeight();
		relFontSize *= resizeRatio;
		storeFont();
		redrawModule();
	}

	/**
	 * Returns the module font color.
	 * 
	 * @return The current font color.
	 */
	public Color getFontColor() {
		return fontColor;
	}

	/**
	 * Changes the module font color.
	 * 
	 * @param color
	 *            The font color to set.
	 */
	public void setFontColor(Color color) {
		// The module takes ownership of the passed color and disposes the previous one. Passing
		// the current color disposes it.
		if (fontColor != null) {
			fontColor.dispose();
		}
		fontColor = color;
		redraw();
	}
	
	/**
	 * Loads the font informations: font name, font size, font style and font
	 * color.
	 */
	protected void loadFont() {
		fontName = getConfiguration().getFontName();
		relFontSize = getConfiguration().getFontSize();
		fontStyle = getConfiguration().getFontStyle();
		// The color from the configuration replaces the previous one, which is disposed here.
		if (fontColor != null) {
			fontColor.dispose();
		}
		fontColor = getConfiguration().getFontColor();
	}

	/**
	 * Stores the font informations: font name, font size, font style and font
	 * color.
	 */
	protected void storeFont() {
		getConfiguration().setFontName(fontName);
		getConfiguration().setFontSize(relFontSize);
		getConfiguration().setFontStyle(fontStyle);
		// A null color is not stored, so the configuration keeps its previous color.
		if (fontColor != null) {
			getConfiguration().setFontColor(fontColor);
		}
	}

	/**
	 * Returns a font whose size is relative to the module height.
	 * 
	 * @param fontName
	 *            font name.
	 * @param relativeSize
	 *            font relative size.
	 * @param style
	 *            font style.
	 * @return a font whose size is relative to the module height.
	 */
	protected Font getRelativeFont(String fontName, float relativeSize,
			int style) {
		return new Font(Hector.getDisplay(), fontName, (int) (relativeSize
				* getHeight()), style);
	}

	/**
	 * Sets the module relative dimensions.
	 * 
	 * @param dimensions
	 *            relative dimensions.
	 */
	public void setDimensions(RelRectangle dimensions) {
		// move and resize change dimensions in place, so a new instance is kept here. redraw
		// requires an active module.
		this.dimensions = new RelRectangle(dimensions);
		redraw();
	}

	/**
	 * Returns the module relative dimensions.
	 * 
	 * @return the relative dimensions.
	 */
	public RelRectangle getDimensions() {
		return new RelRectangle(dimensions);
	}
}
