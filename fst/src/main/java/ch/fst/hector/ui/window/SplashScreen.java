package ch.fst.hector.ui.window;

import ch.fst.hector.Hector;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.ui.UIFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/** The splash screen */
public class SplashScreen extends Window {
	/**
	 * Passed to Window as the internal name, which also forms the localization path.
	 */
	public static String NAME = "splash";
	
	public SplashScreen(Display display, Localizer localizer){
		super(display, localizer, NAME);
	}
	
	public void constructWindow(){
		windowShell.setLayout(UIFactory.newGridLayout(1));
		constructLabels();
	}
	
	public void constructSpecificMenu(){
	}
	
	public void loadWindowDatas(){
	}
	
	public void storeWindowDatas(){
	}
	
	public boolean needStorage(){
		return false;
	}
	
	public void activateWindow(){
		// Set before refresh packs the shell, so the packed size stays at least 250x300.
		setMinimumSize(new Point(250,300));
		refresh();
		// Centring runs after packing because center reads the shell's current size.
		center();
	}
	
	public int getStyle(){
		return SWT.APPLICATION_MODAL | SWT.NO_TRIM;
	}
	
	public void desactivateWindow(){
	}
	
	public void windowWasJustShown(){
	}
	
	public void windowWasJustHidden(){
	}
	


	private void constructLabels(){
		// Hector logo
		Label hectorLogoLabel = UIFactory.newImageLabel(windowShell, Hector.HECTOR_LOGO);
		hectorLogoLabel.setLayoutData(UIFactory.newCenteredGridData(1));

		// Hector version
		Label hectorVersionLabel = UIFactory.newLabel(windowShell, "Version "+Hector.getVersion());
		hectorVersionLabel.setLayoutData(UIFactory.newCenteredGridData(1));
		
		// Cerebral logo
		Label cerebralLogoLabel = UIFactory.newImageLabel(windowShell, Hector.CEREBRAL_LOGO);
		// Unlike the other rows, this logo gets an explicit 131x150 size.
		cerebralLogoLabel.setLayoutData(UIFactory.newFilledSizedGridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER,131,150));

		// FST logo
		Label fstLogoLabel = UIFactory.newImageLabel(windowShell, Hector.FST_LOGO);
		fstLogoLabel.setLayoutData(UIFactory.newCenteredGridData(1));

		// Copyright
		Label copyrightLabel = UIFactory.newLabel(windowShell, Hector.COPYRIGHT);
		copyrightLabel.setLayoutData(UIFactory.newCenteredGridData(1));
		copyrightLabel.pack();
	}

}
