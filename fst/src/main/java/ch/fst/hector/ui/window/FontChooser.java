/*
 * Modal SWT font picker. choose(FontData) fills the font, style and size controls from the given
 * font, or from the shell's font when it is null, then runs a nested event loop until the window
 * is hidden, returning the assembled FontData after OK and null otherwise. The three text fields
 * drive everything: picking in a list or moving the scale writes a text field, and every text
 * change rebuilds selectedFontData, re-syncs the lists and the scale and refreshes the preview
 * label.
 */
package ch.fst.hector.ui.window;

import ch.fst.hector.localization.Localizer;
import ch.fst.hector.ui.UIFactory;

import java.awt.GraphicsEnvironment;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

public class FontChooser extends Window {

	private static Logger logger = Logger.getLogger(FontChooser.class);

	public static String NAME = "fonts";

	/**
	 * Entries of the size list; the scale set up in constructSizes covers a wider range, 4 to 128,
	 * so a scale value such as 100 has no matching list entry.
	 */
	private static final String[] SIZES = { "6", "8", "10", "11", "12", "13", "14", "16", "18", "20", "24", "26", "28", "32", "36", "48", "72" };

	/**
	 * Height hint shared by the font, style and size groups so the top row lines up.
	 */
	private static int TOP_HEIGHT = 200;

	private String[] fontsNames;
	private String[] stylesNames;
	/**
	 * Set only by doOK and cleared at the start of choose, it decides whether choose returns the
	 * font or null.
	 */
	private boolean success;

	/**
	 * Owned by this window: updatePreview disposes the previous font before it creates the next
	 * one.
	 */
	private Font previewFont;
	private FontData selectedFontData;
	private Text selectedFontText;
	private List fontsList;
	private Text selectedStyleText;
	private List stylesList;
	private Text selectedSizeText;
	private List sizesList;
	private Scale sizesScale;
	private Label previewLabel;

	public FontChooser(Display display, Localizer localizer) {
		super(display, localizer, NAME);
		generateListsData();
	}

	/**
	 * The font, style and size groups each take one cell of the three-column grid, followed by the
	 * preview and the buttons.
	 */
	public void constructWindow() {
        windowShell.setLayout(UIFactory.newGridLayout(3));
		constructFonts();
		constructStyles();
		constructSizes();
		constructPreview();
		constructButtons();
		adjustSize();
	}

	public void constructSpecificMenu() {
	}

	public void loadWindowDatas() {
	}

	public void storeWindowDatas() {
	}

	/**
	 * Nothing is persisted, which is why the load and store hooks are empty.
	 */
	public boolean needStorage() {
		return false;
	}

	public void activateWindow() {
	}

	public void desactivateWindow() {
	}

	public void windowWasJustShown() {
	}

	public void windowWasJustHidden() {
	}

	/**
	 * Application-modal, so other windows of the application are blocked while choose runs its
	 * loop.
	 */
	public int getStyle() {
		return SWT.DIALOG_TRIM | SWT.BORDER | SWT.APPLICATION_MODAL;
	}

	/**
	 * The style names are indexed so that the index equals the SWT style bits: NORMAL 0, BOLD 1,
	 * ITALIC 2, and 3 for BOLD|ITALIC. getSelectedStyle, updateStyles and
	 * selectDefaultStyleIfUndefined all rely on this order.
	 */
	private void generateListsData() {
		fontsNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		stylesNames = new String[4];
		stylesNames[0] = UIFactory.statusText(getLocalizer(), "fonts/normal");
		stylesNames[1] = UIFactory.statusText(getLocalizer(), "fonts/bold");
		stylesNames[2] = UIFactory.statusText(getLocalizer(), "fonts/italic");
		stylesNames[3] = UIFactory.statusText(getLocalizer(), "fonts/bold") + ", " + UIFactory.statusText(getLocalizer(), "fonts/italic");
	}

	/**
	 * Packing the label resizes it to fit the new font.
	 */
	private void updatePreview() {
		if (previewFont != null) {
			previewFont.dispose();
		}
		previewFont = new Font(windowShell.getDisplay(), selectedFontData);
		previewLabel.setFont(previewFont);
		previewLabel.pack();
	}

	/**
	 * Maps the localized style text back to its index, which serves directly as SWT style bits;
	 * text that matches no name falls back to SWT.NORMAL (0).
	 */
	private int getSelectedStyle() {
		for (int i = 0; i < stylesNames.length; i++) {
			if (stylesNames[i].equals(selectedStyleText.getText())) {
				return i;
			}
		}
		return SWT.NORMAL;
	}

	/**
	 * Called by the modify listener of all three text fields. The size is parsed first, so an
	 * empty or partial size field stops the update before any control changes. Example: font
	 * "Serif", style index 1 and size "14" give a bold 14-point FontData, select those entries in
	 * the lists and move the scale to 14.
	 */
	void updateFont() {
		if (logger.isDebugEnabled()) {
			logger.debug("Updating font.");
		}
		try {
			int size = Integer.parseInt(selectedSizeText.getText());
			selectedFontData = new FontData(selectedFontText.getText(), size, getSelectedStyle());
			fontsList.setSelection(new String[] { selectedFontText.getText() });
			stylesList.setSelection(new String[] { selectedStyleText.getText() });
			sizesList.setSelection(new String[] { selectedSizeText.getText() });
			sizesScale.setSelection(size);
			updatePreview();
		}
		catch (NumberFormatException nfe) {
			// The previous selectedFontData and preview stay as they were.
			System.err.println("Bad size: " + nfe);
		}
	}

	/**
	 * The three default helpers fill blank fields from the shell's own font, so a single pick in
	 * one list still yields a complete font.
	 */
	private void selectDefaultFontIfUndefined() {
		if (selectedFontText.getText().isEmpty()) {
			selectedFontText.setText(defaultFontData().getName());
		}
	}

	private void selectDefaultSizeIfUndefined() {
		if (selectedSizeText.getText().isEmpty()) {
			selectedSizeText.setText(String.valueOf(defaultFontData().getHeight()));
		}
	}

	private void selectDefaultStyleIfUndefined() {
		if (selectedStyleText.getText().isEmpty()) {
			selectedStyleText.setText(stylesNames[defaultFontData().getStyle()]);
		}
	}

	/**
	 * Setting the text fires updateFont through the modify listener; the blank style and size
	 * fields are then filled, each change triggering another update.
	 */
	void selectFont() {
		selectedFontText.setText(fontsList.getSelection()[0]);
        selectDefaultStyleIfUndefined();
        selectDefaultSizeIfUndefined();
	}

	private void constructFonts() {
		Group fontsGroup = UIFactory.newGroup(windowShell, UIFactory.groupName(getLocalizer(), "fonts/font"));
		fontsGroup.setLayoutData(UIFactory.newSpannedSizedGridData(1, 1, 225, TOP_HEIGHT));
        fontsGroup.setLayout(UIFactory.newGridLayout(1));

		selectedFontText = new Text(fontsGroup, SWT.BORDER);
		selectedFontText.setLayoutData(UIFactory.newSpannedFilledGridData(1, 1, GridData.FILL_HORIZONTAL));
		selectedFontText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				updateFont();
			}
		});

		fontsList = new List(fontsGroup, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		fontsList.setLayoutData(UIFactory.newSpannedFilledGridData(1, 1, GridData.FILL_BOTH));
		fontsList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				selectFont();
			}
		});
	}

	void selectStyle() {
		selectedStyleText.setText(stylesList.getSelection()[0]);
        selectDefaultFontIfUndefined();
        selectDefaultSizeIfUndefined();
	}

	private void constructStyles() {
		Group styleGroup = UIFactory.newGroup(windowShell, UIFactory.groupName(getLocalizer(), "fonts/style"));
		styleGroup.setLayoutData(UIFactory.newSpannedSizedGridData(1, 1, 125, TOP_HEIGHT));
        styleGroup.setLayout(UIFactory.newGridLayout(1));

		selectedStyleText = new Text(styleGroup, SWT.BORDER);
		selectedStyleText.setLayoutData(UIFactory.newSpannedFilledGridData(1, 1, GridData.FILL_HORIZONTAL));
		selectedStyleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				updateFont();
			}
		});

		stylesList = new List(styleGroup, SWT.SINGLE | SWT.BORDER);
		stylesList.setLayoutData(UIFactory.newSpannedFilledGridData(1, 1, GridData.FILL_BOTH));
		stylesList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				selectStyle();
			}
		});
	}

	/**
	 * fromList picks the list entry; otherwise the scale's current value is used.
	 */
	void selectSize(boolean fromList) {
		selectedSizeText.setText(fromList ? sizesList.getSelection()[0] : String.valueOf(sizesScale.getSelection()));
        selectDefaultStyleIfUndefined();
        selectDefaultFontIfUndefined();
	}

	private void constructSizes() {
		Group sizeGroup = UIFactory.newGroup(windowShell, UIFactory.groupName(getLocalizer(), "fonts/size"));
		sizeGroup.setLayoutData(UIFactory.newSpannedSizedGridData(1, 1, 100, TOP_HEIGHT));
        sizeGroup.setLayout(UIFactory.newGridLayout(2));

		selectedSizeText = new Text(sizeGroup, SWT.BORDER);
		selectedSizeText.setLayoutData(UIFactory.newSpannedFilledGridData(1, 2, GridData.FILL_HORIZONTAL));
		selectedSizeText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				// Only digits, Backspace and Delete are accepted, so the field holds digits or is
				// empty; an empty field makes updateFont stop at the parse step.
				ke.doit = Character.isDigit(ke.character) || ke.keyCode == SWT.BS || ke.keyCode == SWT.DEL;
			}
		});
		selectedSizeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				updateFont();
			}
		});

		sizesList = new List(sizeGroup, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		sizesList.setLayoutData(UIFactory.newSpannedFilledGridData(1, 1, GridData.FILL_BOTH));
		sizesList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				selectSize(true);
			}
		});

		sizesScale = new Scale(sizeGroup, SWT.VERTICAL);
		sizesScale.setLayoutData(UIFactory.newSpannedSizedGridData(1, 1, 32, 0));
		// The scale is vertical and covers 4 to 128 points.
		sizesScale.setMinimum(4);
		sizesScale.setMaximum(128);
		sizesScale.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				selectSize(false);
			}
		});
	}

	private void constructPreview() {
		Group previewGroup = UIFactory.newGroup(windowShell, UIFactory.groupName(getLocalizer(), "fonts/preview"));
		GridData gd = UIFactory.newSpannedFilledGridData(1, 2, GridData.FILL_BOTH);
		// Fixed height hint so the preview area does not change size as the preview font changes.
		gd.heightHint = 125;
		previewGroup.setLayoutData(gd);
		previewGroup.setLayout(new RowLayout());
		previewLabel = new Label(previewGroup, SWT.WRAP);
		previewLabel.setText(UIFactory.statusText(getLocalizer(), "fonts/previewText"));
	}

	/**
	 * success must be set before hiding, because hiding ends the loop in choose, which then reads
	 * it.
	 */
	void doOK() {
		success = true;
		WindowsManager.hideWindow(NAME, false, false);
	}

	void doCancel() {
		WindowsManager.hideWindow(NAME, false, false);
	}

	private void constructButtons() {
		Composite buttonsComposite = new Composite(windowShell, SWT.NONE);
		GridData gd = UIFactory.newSpannedFilledGridData(1, 1, GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = GridData.END;
		buttonsComposite.setLayoutData(gd);
		buttonsComposite.setLayout(UIFactory.newGridLayout(1));

		Button okButton = UIFactory.newDefaultButton(buttonsComposite, "OK", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				doOK();
			}
		});
		okButton.setLayoutData(UIFactory.newSpannedFilledGridData(1, 1, GridData.FILL_HORIZONTAL));

		Button cancelButton = UIFactory.newPushButton(buttonsComposite, UIFactory.buttonName(getLocalizer(), "configCenter/cancel"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				doCancel();
			}
		});
		cancelButton.setLayoutData(UIFactory.newSpannedFilledGridData(1, 1, GridData.FILL_HORIZONTAL));
	}

	/**
	 * Sizes are filled first so that the updateFont calls set off by the later style and font text
	 * changes find a size that parses.
	 */
	private void updateSizes(int selectedFontSize) {
		sizesList.setItems(SIZES);
		selectedSizeText.setText(String.valueOf(selectedFontSize));
		sizesList.setSelection(new String[] { String.valueOf(selectedFontSize) });
	}

	private void updateStyles(int selectedFontStyle) {
		stylesList.setItems(stylesNames);
		selectedStyleText.setText(stylesNames[selectedFontStyle]);
		stylesList.setSelection(selectedFontStyle);
	}

	private void updateFonts(String selectedFontName) {
		fontsList.setItems(fontsNames);
		selectedFontText.setText(selectedFontName);
		fontsList.setSelection(new String[] { selectedFontName });
	}

	/**
	 * The first FontData of the shell's current font serves as the default for every blank field.
	 */
	private FontData defaultFontData() {
		return windowShell.getFont().getFontData()[0];
	}

	/**
	 * Order matters: size, then style, then font, each setText firing updateFont.
	 */
	private void updateUI(FontData selectedFontData) {
		FontData fontToSelect = selectedFontData != null ? selectedFontData : defaultFontData();
		updateSizes(fontToSelect.getHeight());
		updateStyles(fontToSelect.getStyle());
		updateFonts(fontToSelect.getName());
	}

	/**
	 * The window must already be visible when this is called, otherwise the loop ends at once and
	 * null is returned. The loop runs until the shell is hidden or disposed, sleeping whenever no
	 * event is pending.
	 */
	public FontData choose(FontData fontData) {
		updateUI(fontData);
		success = false;
		// isDisposed is checked first, because SWT throws when a disposed widget is queried.
		while (!windowShell.isDisposed() && windowShell.isVisible()) {
			if (!windowDisplay.readAndDispatch()) {
				windowDisplay.sleep();
			}
		}
		return success ? selectedFontData : null;
	}

}
