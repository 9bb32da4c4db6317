package ch.fst.buttonsbar;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.exceptions.UnknownActionException;
import ch.fst.hector.ui.TextButton;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.Element;

/**
 * A button of the buttons bar. Its action and name are the attributes of its "button" node in
 * the bar's configuration.
 */
public class BarButton extends TextButton {
	static Logger logger = Logger.getLogger(BarButton.class);

	/**
	 * The button edited in the configuration tab, drawn pressed.
	 */
	public static BarButton selectedButton;

	private ButtonsBar buttonsBar;

	private Element buttonNode;

	/**
	 * The position of the button in the bar (starting at 0).
	 */
	private int position;

	public BarButton(ButtonsBar buttonsBar, Element buttonNode, int position) {
		super(buttonsBar.getComposite());
		this.buttonsBar = buttonsBar;
		this.buttonNode = buttonNode;
		this.position = position;
	}

	Element getButtonNode() {
		return buttonNode;
	}

	void setPosition(int position) {
		this.position = position;
	}

	public String getAction() {
		return buttonsBar.getConfiguration().getAttribute(buttonNode, "action");
	}

	public void setAction(String action) {
		buttonsBar.getConfiguration().addAttribute(buttonNode, "action", action);
	}

	public String getName() {
		return buttonsBar.getConfiguration().getAttribute(buttonNode, "name");
	}

	public void setName(String name) {
		buttonsBar.getConfiguration().addAttribute(buttonNode, "name", name);
	}

	/**
	 * The name, else the action's description.
	 */
	protected String getText() {
		String name = getName();
		if (name.length() > 0)
			return name;
		String description = EventsManager.getPublicActions().get(getAction());
		return description != null ? description : getAction();
	}

	/**
	 * Sends the action; while the bar is edited, makes this button the edited one instead.
	 */
	protected void executeAction() {
		if (buttonsBar.isButtonsEditing()) {
			((BBConfigurationTab) buttonsBar.getConfigurationTab()).setEditedButton(this);
		} else {
			try {
				EventsManager.sendActionEvent(getAction());
			} catch (UnknownActionException uae) {
				Utils.logError(logger, uae);
			}
		}
	}

	/**
	 * A press from the scanner runs on the UI thread.
	 */
	public void doAction() {
		Hector.exec(new Runnable() {
			public void run() {
				executeAction();
			}
		});
	}

	public void hilite(boolean state) {
		setDownState(state);
	}

	public String getSpeakable() {
		return getText();
	}

	/**
	 * The edited button stays pressed.
	 */
	public void setDownState(boolean state) {
		super.setDownState(state || this == selectedButton);
	}

	protected Color downColor() {
		return buttonsBar.getDownStateColor();
	}

	protected Color upColor() {
		return buttonsBar.getUpStateColor();
	}

	protected Font getFont() {
		return buttonsBar.getRelativeFont();
	}

	public int getLeft() {
		return buttonsBar.getOrientation() ? (int) (position * getWidth() * (1 + ButtonsBar.GUTTER)) : 0;
	}

	public int getTop() {
		return buttonsBar.getOrientation() ? 0 : (int) (position * getHeight() * (1 + ButtonsBar.GUTTER));
	}

	public Point getLocation() {
		return new Point(getLeft(), getTop());
	}

	public int getWidth() {
		return buttonsBar.getOrientation() ? buttonsBar.getButtonsSize() : buttonsBar.getWidth();
	}

	public int getHeight() {
		return buttonsBar.getOrientation() ? buttonsBar.getHeight() : buttonsBar.getButtonsSize();
	}

	public Point getSize() {
		return new Point(getWidth(), getHeight());
	}

	public int getParentWidth() {
		return buttonsBar.getWidth();
	}

	public int getParentHeight() {
		return buttonsBar.getHeight();
	}
}
