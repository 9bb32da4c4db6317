/*
 * Asks the user for one line of text in a modal dialog, optionally masked for passwords. The
 * constructor builds the whole shell at once: a message row spanning both grid columns, a labelled
 * text field and an OK button. open() then shows the shell and runs a local event loop until the
 * shell is disposed. It returns the text captured by OK, or null if the shell was closed in any
 * other way.
 */
package ch.fst.hector.ui.window;

import ch.fst.hector.localization.Localizer;
import ch.fst.hector.ui.UIFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** A dialog for TEXT entry */
public class TextEntryDialog extends Dialog {

	//the text entry component
	Text textEntry;
	
	/**
	 * Stays null unless OK is pressed, which is what open returns after a close or hide.
	 */
	private String enteredText;
	
	/**
	 * The dialog's own shell; the Dialog superclass keeps only the parent and style.
	 */
	Shell dialogShell;
	
	public TextEntryDialog(Shell parent, Localizer localizer, String messageKey, String labelKey, boolean isPassword){
		super(parent, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE);
		constructShell(localizer, messageKey, labelKey, isPassword);
	}
	
	private void constructShell(Localizer localizer, String messageKey, String labelKey, boolean isPassword){
		dialogShell = new Shell(getParent(),SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE);
		Point dialogSize = new Point(400,120);
		dialogShell.setSize(dialogSize);
		dialogShell.setLayout(UIFactory.newGridLayout(2));
		dialogShell.setLocation(WindowsManager.frontMostCentered(dialogSize));
		
		Label message = UIFactory.newLabel(dialogShell, WindowsManager.getMessage(localizer,WindowsManager.INFORMATION_MESSAGE,messageKey,"", true));
		message.setLayoutData(UIFactory.newCenteredGridData(2));
		// A disabled label is drawn greyed out.
		message.setEnabled(false);


		textEntry = UIFactory.newText(dialogShell, UIFactory.labelName(localizer,labelKey), 20);
		if (isPassword){
			// The echo character only masks the display; getText still returns the typed
			// characters.
			textEntry.setEchoChar('*');
		}

		Button okButton = UIFactory.newDefaultButton(dialogShell, "OK", new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				validateText();
			}
		});
		okButton.setLayoutData(UIFactory.newCenteredGridData(2));
	}

	void validateText(){
		// The text is read before dispose because a disposed Text widget cannot be read.
		enteredText = textEntry.getText();
		dialogShell.dispose();
	}

	/** hides the window */
	public void hide(){
		dialogShell.dispose();
	}

	
	/** opens the dialog and wait until it is closed, return the entered text */
	public String open(){
		dialogShell.open();
		Display display = dialogShell.getDisplay();
		// The loop dispatches pending events and sleeps when there are none; disposal by OK, the
		// close box or hide ends it.
		while (!dialogShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return enteredText;
	}
}
