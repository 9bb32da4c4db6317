package ch.fst.hector.ui;

import ch.fst.hector.Hector;
import ch.fst.hector.localization.Localizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Static class providing helper functions for UI building
 */
public class UIFactory {

    /**
     * The derived paths below are built once, when the class is initialised; assigning a new value
     * to uiPath later does not change them.
     */
    public static String uiPath = "ui/";
    public static String labelsLocalizerPath = uiPath + "labels/";
    public static String menubarLocalizerPath = uiPath + "menubar/";
    public static String windowsLocalizerPath = uiPath + "windows/";
    public static String buttonsLocalizerPath = uiPath + "buttons/";
    public static String groupsLocalizerPath = uiPath + "groups/";
    public static String statusLocalizerPath = uiPath + "status/";

    //////////////////////////////////////////////////////////////////
    // TAGS
    //////////////////////////////////////////////////////////////////
    public static String RETURN_TAG = "§";
    /**
     * Replaced literally and at every occurrence by parametrized.
     */
    public static String PARAM_TAG = "%param%";
    public static String NEW_LINE = "\n";

    //////////////////////////////////////////////////////////////////
    // PRIVATE
    //////////////////////////////////////////////////////////////////
    private static Color whiteColor;
    private static Color grayColor;
    private static Color blackColor;
    /**
     * One shared pattern; newVerticalPattern disposes it each time it builds the next one.
     */
    private static Pattern pattern;

    //////////////////////////////////////////////////////////////////
    // INTERNAL
    //////////////////////////////////////////////////////////////////
    /**
     * Creates a new button of the given type
     * @param parentComposite a parent composite
     * @param buttonType the SWT style of the button
     * @param text the text of the button
     * @param selectionListener manage the click action on the button
     * @return an initialized button
     */
    private static Button newButton(Composite parentComposite, int buttonType, String text, SelectionListener selectionListener) {
        Button theButton = new Button(parentComposite, buttonType);
        if (text != null) {
            theButton.setText(text);
        }
        if (selectionListener != null) {
            theButton.addSelectionListener(selectionListener);
        }
        return theButton;
    }

    /**
     * Creates a new simple status label containing free formatted text
     * @param parentComposite a parent composite
     * @param sizePercent the size of the label relative to the default size
     * @return an initialized simple status label
     */
    public static Label newStatusLabel(Composite parentComposite, float sizePercent) {
        // Centred and wrapping, like a wrapping label from newLabel.
        DisablableLabel label = new DisablableLabel(parentComposite, SWT.CENTER | SWT.WRAP);
        // Only the first FontData entry is scaled and used for the new font.
        FontData fontData = label.getFont().getFontData()[0];
        // The int cast truncates, so a height of 10 with 0.75 gives 7, and with 1.5 gives 15.
        fontData.setHeight((int) (fontData.height * sizePercent));
        final Font font = new Font(Hector.getDisplay(), fontData);
        label.setFont(font);
        // The font is the label's own, and goes with it.
        label.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent disposeEvent) {
                font.dispose();
            }
        });
        return label;
    }

    /**
     * Creates a new simple status label containing free formatted text
     * @param parentComposite a parent composite
     * @return an initialized simple status label
     */
    public static Label newStatusLabel(Composite parentComposite) {
        return newStatusLabel(parentComposite, 1);
    }

    /**
     * Creates a new simple link
     * @param parentComposite a parent composite
     * @param url the url of the link
     * @param text optional text of the url (could be null)
     * @return an initialized simple link
     */
    public static Link newLink(Composite parentComposite, final String url, String text) {
        Link link = new Link(parentComposite, 0);
        // The link shows text if given, else the url itself.
        link.setText("<a href=\"" + url + "\">" + ((text != null) ? text : url) + "</a>");
        link.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent se) {
                // se.text holds the href of the clicked anchor, which is the url; Program.launch
                // opens it with the program the system associates with it.
                Program.launch(se.text);
            }
        });
        return link;
    }

    /**
     * Creates a new simple image label
     * @param parentComposite a parent composite
     * @param image the image of the label
     * @return an initialized simple image label
     */
    public static Label newImageLabel(Composite parentComposite, Image image) {
        // An empty, not null, text makes newLabel always return a label here, so the result is
        // never null.
        Label imageLabel = newLabel(parentComposite, "");
        if (image != null) {
            imageLabel.setImage(image);
        }
        return imageLabel;
    }

    /**
     * Creates a new push button
     * @param parentComposite a parent composite
     * @param text the text of the label
     * @param selectionListener manage the click action on the button
     * @return an initialized push button
     */
    public static Button newPushButton(Composite parentComposite, String text, SelectionListener selectionListener) {
        return newButton(parentComposite, SWT.PUSH, text, selectionListener);
    }

    /**
     * Creates a new toggle button
     * @param parentComposite a parent composite
     * @param text the text of the label
     * @param selectionListener manage the click action on the button
     * @return an initialized toggle button
     */
    public static Button newToggleButton(Composite parentComposite, String text, SelectionListener selectionListener) {
        return newButton(parentComposite, SWT.TOGGLE, text, selectionListener);
    }

    /**
     * Creates a new radio button
     * @param parentComposite a parent composite
     * @param text the text of the label
     * @param selectionListener manage the click action on the button
     * @return an initialized radio button
     */
    public static Button newRadioButton(Composite parentComposite, String text, SelectionListener selectionListener) {
        return newButton(parentComposite, SWT.RADIO, text, selectionListener);
    }

    /**
     * Creates a new check box button
     * @param parentComposite a parent composite
     * @param text the text of the label
     * @param selectionListener manage the click action on the button
     * @return an initialized check box button
     */
    public static Button newCheckBoxButton(Composite parentComposite, String text, SelectionListener selectionListener) {
        return newButton(parentComposite, SWT.CHECK, text, selectionListener);
    }

    /**
     * Creates a new default button
     * @param parentComposite a parent composite
     * @param text the text of the label
     * @param selectionListener manage the click action on the button
     * @return an initialized default button
     */
    public static Button newDefaultButton(Composite parentComposite, String text, SelectionListener selectionListener) {
        Button newButton = newPushButton(parentComposite, text, selectionListener);
        // Enter in the shell now triggers this button; each call replaces the shell's previous
        // default button.
        parentComposite.getShell().setDefaultButton(newButton);
        return newButton;
    }

    /**
     * Creates a new empty label used as placeholder
     * @param composite a parent composite
     * @return an initialized empty label
     */
    public static Label newPlaceholder(Composite composite) {
        return newLabel(composite, "");
    }

    /**
     * Creates a new simple label
     * @param text the text of the label
     * @return an initialized free formatted label, or null if text is null
     */
    public static Label newLabel(Composite composite, String text, boolean wrap) {
        // A null text creates no widget, so in a GridLayout the next control takes the cell a
        // label would have used.
        if (text != null) {
            DisablableLabel newLabel = new DisablableLabel(composite, wrap ? SWT.CENTER | SWT.WRAP : SWT.NONE);
            newLabel.setText(text);
            return newLabel;
        }
        return null;
    }

    public static Label newLabel(Composite composite, String text) {
        return newLabel(composite, text, false);
    }

    //////////////////////////////////////////////////////////////////
    // TEXT
    //////////////////////////////////////////////////////////////////
    /**
     * Creates a new text field
     * @return an initialized labelized text field
     */
    public static Text newText(Composite composite, String labelName, int minWidth) {
        return newText(composite, labelName, minWidth, SWT.BORDER);
    }

    public static Text newText(Composite composite, String labelName, int minWidth, int type) {
        // With a null labelName no label is created and the text field shifts into the label's
        // grid cell.
        newLabel(composite, labelName);
        Text newText = new Text(composite, type);
        // minWidth becomes the preferred width; FILL_HORIZONTAL lets the field grow beyond it.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = minWidth;
        newText.setLayoutData(gridData);
        return newText;
    }

    //////////////////////////////////////////////////////////////////
    // COMBO
    //////////////////////////////////////////////////////////////////
    /**
     * Creates a new read only combo box
     * @return an initialized labelized combo box without editable text field
     */
    public static Combo newCombo(Composite composite, String labelName, String[] items) {
        if (labelName != null) {
            newLabel(composite, labelName);
        }
        Combo newCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
        // SWT rejects a null items array, so callers must pass at least an empty array.
        newCombo.setItems(items);
        newCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return newCombo;
    }

    /**
     * Creates a new editable combo box
     * @return an initialized labelized combo box
     */
    public static Combo newTextCombo(Composite composite, String labelName, String[] items) {
        if (labelName != null) {
            newLabel(composite, labelName);
        }
        Combo newCombo = new Combo(composite, SWT.BORDER);
        newCombo.setItems(items);
        newCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return newCombo;
    }

    //////////////////////////////////////////////////////////////////
    // SPINNER
    //////////////////////////////////////////////////////////////////
    /**
     * Creates a new modifiable spinner
     * @return an initialized labelized spinner departing from the provided parameters
     */
    public static Spinner newSpinner(Composite composite, String labelName, final int min, final int increment, final int max) {
        // middle is max and both increments are equal, so the step stays at increment over the
        // whole range.
        return newSpinner(composite, labelName, min, increment, max, increment, max);
    }

    /**
     * Creates a new modifiable spinner
     * @return an initialized labelized spinner departing from the provided parameters
     */
    public static Spinner newSpinner(Composite composite, String labelName, final int min, final int incrementBeforeMiddle, final int middle, final int incrementAfterMiddle, final int max) {
        newLabel(composite, labelName);
        Spinner newSpinner = new Spinner(composite, SWT.NONE);
        // Digits 0 gives integer values; the page increment is seeded with incrementBeforeMiddle
        // and is later overwritten with the previous selection.
        newSpinner.setValues(0, min, max, 0, incrementBeforeMiddle, incrementBeforeMiddle);
        newSpinner.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent me) {
                Spinner theSpinner = (Spinner) me.getSource();
                // the page increment is used to store the previous value
                int lastValue = theSpinner.getPageIncrement();
                int currentValue = theSpinner.getSelection();

                // Moving up from middle or beyond uses the larger-range step. With middle 10,
                // steps 1 and 5: going up, 10 moves to 15.
                if (currentValue > lastValue && currentValue >= middle) {
                    theSpinner.setIncrement(incrementAfterMiddle);
                } else if (currentValue < lastValue && currentValue > middle) {
                    theSpinner.setIncrement(incrementAfterMiddle);
                } else {
                    theSpinner.setIncrement(incrementBeforeMiddle);
                }
                // Stored so the next event can tell whether the value rose or fell.
                theSpinner.setPageIncrement(currentValue);
            }
        });

        return newSpinner;
    }

    //////////////////////////////////////////////////////////////////
    // SCALE
    //////////////////////////////////////////////////////////////////
    /**
     * Creates a new modifiable scale
     * @return an initialized labelized scale
     */
    public static Scale newScale(Composite composite, String labelName, int min, int max) {
        newLabel(composite, labelName);
        Scale newScale = new Scale(composite, SWT.NONE);
        newScale.setMinimum(min);
        newScale.setMaximum(max);
        return newScale;
    }

    //////////////////////////////////////////////////////////////////
    // PROGRESS BAR
    //////////////////////////////////////////////////////////////////
    /**
     * Creates a new progress bar
     * @return an initialized labelized progress bar
     */
    public static ProgressBar newProgress(Composite composite, String labelName, int min, int max) {
        newLabel(composite, labelName);
        ProgressBar newProgress = new ProgressBar(composite, SWT.SMOOTH | SWT.HORIZONTAL);
        newProgress.setMinimum(min);
        newProgress.setMaximum(max);
        return newProgress;
    }

    //////////////////////////////////////////////////////////////////
    // GROUP
    //////////////////////////////////////////////////////////////////
    /**
     * Creates a new group
     * @return the new group
     */
    public static Group newGroup(Composite composite, String groupName) {
        Group newGroup = new Group(composite, 0);
        // An empty name leaves the group without a caption; any other name is shown with a
        // trailing colon.
        if (!"".equals(groupName)) {
            newGroup.setText(groupName + ":");
        }
        return newGroup;
    }

    //////////////////////////////////////////////////////////////////
    // LAYOUTS AND GRID DATAS
    //////////////////////////////////////////////////////////////////
    /**
     * Creates a new standard grid with a specified number of columns
     * @return the new grid
     */
    public static GridLayout newGridLayout(int numColumns) {
        // Columns are not forced to equal width.
        return new GridLayout(numColumns, false);
    }

    /**
     * Creates a new standard grid data for a cell spanned on many rows or/and columns
     * @return the grid data
     */
    public static GridData newSpannedGridData(int rowSpan, int colSpan) {
        GridData newGridData = new GridData();
        newGridData.horizontalSpan = colSpan;
        newGridData.verticalSpan = rowSpan;
        return newGridData;
    }

    /**
     * Creates a new standard grid data for a cell spanned on many rows or/and columns and
     * completely filled with the specified type
     * @return the grid data
     */
    public static GridData newSpannedFilledGridData(int rowSpan, int colSpan, int fillType) {
        GridData newGridData = new GridData(fillType);
        newGridData.horizontalSpan = colSpan;
        newGridData.verticalSpan = rowSpan;
        return newGridData;
    }

    /**
     * Creates a new standard grid data for a cell spanned on many rows or/and columns
     * with an optional specified separated width
     * and an optional specified separated height
     * @return the grid data
     */
    public static GridData newSpannedSizedGridData(int rowSpan, int colSpan, int width, int height) {
        GridData newGridData = newSpannedGridData(rowSpan, colSpan);
        // Non-positive width or height leaves the hint at SWT.DEFAULT, so the control keeps its
        // computed size.
        if (width > 0) {
            newGridData.widthHint = width;
        }
        if (height > 0) {
            newGridData.heightHint = height;
        }
        return newGridData;
    }

    /**
     * Creates a new standard grid data
     *  with an optional specified separated width
     * and an optional specified separated height
     * @return the grid data
     */
    public static GridData newFilledSizedGridData(int fillStyle, int width, int height) {
        GridData newGridData = new GridData(fillStyle);
        if (width > 0) {
            newGridData.widthHint = width;
        }
        if (height > 0) {
            newGridData.heightHint = height;
        }
        return newGridData;
    }

    /**
     * Creates a new standard grid data with the specified alignments
     * and grab behaviours
     * @return the grid data
     */
    public static GridData newAlignedGridData(int horizontal, int vertical, boolean grabHorizontal, boolean grabVertical) {
        return new GridData(horizontal, vertical, grabHorizontal, grabVertical);
    }

    /**
     * Creates a new standard grid data for a horizontally centered cell
     * spanned on the specified number of columns
     * @return the grid data
     */
    public static GridData newCenteredGridData(int parentColumnsCnt) {
        // Spans all parent columns and grabs extra width, so the cell is centred across the whole
        // row.
        GridData newGridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER);
        newGridData.horizontalSpan = parentColumnsCnt;
        return newGridData;
    }

    /**
     * Creates a new row data for a specified size
     */
    public static RowData newRowData(int width, int height) {
        RowData newRowData = new RowData();
        newRowData.width = width;
        newRowData.height = height;
        return newRowData;
    }

    //////////////////////////////////////////////////////////////////
    // COLORS
    //////////////////////////////////////////////////////////////////

    /**
     * Creates a new color from its web representation
     */
    public static Color web2Color(Device device, String webColor) {
        // Expects bare hex digits such as "1a2b3c"; a leading '#' or any other non-hex character
        // throws NumberFormatException.
        int intValue = Integer.parseInt(webColor, 16);
        // Low byte is blue, then green, then red: 0x1a2b3c gives red 26, green 43, blue 60. Digits
        // beyond six are dropped by the final modulo.
        int blue = intValue % 256;
        intValue /= 256;
        int green = intValue % 256;
        intValue /= 256;
        int red = intValue % 256;

        return new Color(device, red, green, blue);
    }

    /**
     * Creates a new web color from its representation
     */
    public static String color2Web(Color color) {
        // toHexString does not pad, so black gives "0" and pure blue gives "ff"; web2Color still
        // reads these back as the same colour.
        return Integer.toHexString(color.getBlue() + color.getGreen() * 256 + color.getRed() * 256 * 256);
    }

    public static Color whiteColor() {
        // Created lazily on Hector.hectorDisplay and shared by all callers; if a caller disposes
        // it, the next call creates a new one.
        if (whiteColor == null || whiteColor.isDisposed()) {
            whiteColor = web2Color(Hector.hectorDisplay, "ffffff");
        }
        return whiteColor;
    }

    public static Color grayColor() {
        if (grayColor == null || grayColor.isDisposed()) {
            grayColor = web2Color(Hector.hectorDisplay, "888888");
        }
        return grayColor;
    }

    public static Color blackColor() {
        if (blackColor == null || blackColor.isDisposed()) {
            blackColor = web2Color(Hector.hectorDisplay, "000000");
        }
        return blackColor;
    }

    /**
     * Creates a new vertical Color pattern with alpha between two colors
     */
    public static Pattern newVerticalPattern(Device device, int height, Color startColor, int startAlpha, Color endColor, int endAlpha) {
        // Any pattern returned by an earlier call becomes unusable once this runs, so a caller
        // must not keep one across calls.
        if (pattern != null && !pattern.isDisposed()) {
            pattern.dispose();
        }
        // Gradient runs along the y axis from 0 to height; the same colours repeat beyond that
        // span.
        pattern = new Pattern(device, 0, 0, 0, height, startColor, startAlpha, endColor, endAlpha);
        return pattern;
    }

    /**
     * Creates a new vertical Color pattern between two colors
     */
    public static Pattern newVerticalPattern(Device device, int height, Color startColor, Color endColor) {
        // Alpha 255 makes both ends fully opaque.
        return newVerticalPattern(device, height, startColor, 255, endColor, 255);
    }

    //////////////////////////////////////////////////////////////////
    // TEXTS
    //////////////////////////////////////////////////////////////////
    public static String labelName(Localizer localizer, String labelName) {
        // Same text as labelNameNoColumn, with a colon appended for a field label.
        return labelNameNoColumn(localizer, labelName) + ":";
    }

    public static String labelNameNoColumn(Localizer localizer, String labelName) {
        // The key is the labels prefix plus the name, e.g. "ui/labels/" + labelName; every
        // RETURN_TAG in the result becomes a line break.
        return localizer.get(labelsLocalizerPath + labelName).replaceAll(RETURN_TAG, NEW_LINE);
    }

    public static String buttonName(Localizer localizer, String buttonName) {
        return localizer.get(buttonsLocalizerPath + buttonName);
    }

    public static String groupName(Localizer localizer, String groupName) {
        return localizer.get(groupsLocalizerPath + groupName);
    }

    public static String statusText(Localizer localizer, String key) {
        // replaceAll takes RETURN_TAG as a regular expression; "§" has no special meaning, but a
        // tag using regex symbols would match differently.
        return localizer.get(statusLocalizerPath + key).replaceAll(RETURN_TAG, NEW_LINE);
    }

    public static String statusText(Localizer localizer, String key, String param) {
        return parametrized(statusText(localizer, key), param);
    }

    public static String parametrized(String text, String param) {
        // Replaces every PARAM_TAG occurrence; a null param throws NullPointerException.
        return text.replace(PARAM_TAG, param);
    }
}
