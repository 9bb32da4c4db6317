/*
 * Shows a small tool window with a localized text line above a horizontal progress bar. The
 * constructor builds the widgets, sets the first text and only then makes the shell visible.
 * Callers then move the bar with the reset, increment, add and set methods and change the text as
 * work advances. hide disposes the shell, so the object is finished after that call.
 */
package ch.fst.hector.ui.window;

import ch.fst.hector.Hector;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.ui.UIFactory;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class ProgressWindow {
	
	private static Logger logger = Logger.getLogger(ProgressWindow.class);
	
	ProgressBar progressBar;
	Label progressLabel;

	Shell windowShell;
	Localizer localizer;
	
	public ProgressWindow(Localizer localizer, String progressTextKey){
		this.localizer = localizer;
		constructWindow();
		setProgressText(progressTextKey);
		// Made visible only once the widgets and first text exist, so the window never appears
		// empty.
		windowShell.setVisible(true);
	}


	private void constructWindow(){

		//constructing the progress window
		windowShell=new Shell(Hector.hectorDisplay, SWT.TOOL);
		// Fixed 400x75 size; the centred location is computed from this size before it is applied.
		Point windowSize = new Point(400,75);
		windowShell.setLocation(WindowsManager.frontMostCentered(windowSize));
		windowShell.setSize(windowSize);

		// A vertical FillLayout gives the label and the bar equal rows, with 10 px margins and a
		// 10 px gap between them.
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 10;
		windowShell.setLayout(layout);

		progressLabel = UIFactory.newLabel(windowShell,"");
		progressBar = new ProgressBar(windowShell, SWT.HORIZONTAL);
		progressBar.setMinimum(0);
		// The range starts at 0 to 100, so setStatus takes a percentage unless setMaximum changes
		// the range.
		progressBar.setMaximum(100);
	}
	
	public void setProgressText(String textKey){
		// An empty parameter means the text depends only on the key.
		setProgressText(textKey, "");
	}

	public void setProgressText(String textKey, String parameter){
		String newText = UIFactory.statusText(localizer, textKey, parameter);
		if (logger.isDebugEnabled()){
			logger.debug("New progress text: '"+newText+"'");
		}
		progressLabel.setText(newText);
	}

	public void resetStatus(){
		progressBar.setSelection(0);
	}

	public void incrementStatus(){
		// Adds one unit, which is one percent while the maximum is still 100.
		progressBar.setSelection(progressBar.getSelection()+1);
	}
	
	public void addStatus(int value){
		progressBar.setSelection(progressBar.getSelection()+value);
	}

	public void setMaximum(int value){
		progressBar.setMaximum(value);
	}

	public void setStatus(int newStatus){
		progressBar.setSelection(newStatus);
	}
	
	public void hide(){
		// Disposes the shell rather than hiding it, so the window cannot be shown again.
		windowShell.dispose();
	}
}
