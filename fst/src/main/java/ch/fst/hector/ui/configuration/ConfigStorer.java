package ch.fst.hector.ui.configuration;

import ch.fst.hector.config.Config;
import ch.fst.hector.config.exceptions.DuplicateConfigNameException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.window.WindowsManager;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to store the current configuration into a new one.
 */
public class ConfigStorer extends Dialog {
    protected static Logger logger = Logger.getLogger(ConfigStorer.class);
    public static String name = "config_storer";
    private static String localizationPrefix = "ui/configStorer/";

    // path where the configs are located
    private String configsDirectory;

    // current config's name
    private String currentConfigName;

    private Localizer localizer;

    protected Text configNameTextField;

    protected Shell dialogShell;

    protected String storedConfig;

    /**
     * Construct the window for storing a config.
     * 
     * @param parent
     *            the parent to whom this dialog is put
     * @param localizer
     *            the object that translate the messages
     * @param configsDirectory
     *            where the configs are located
     * @param currentConfigName
     *            the current configuration
     */
    public ConfigStorer(Shell parent, Localizer localizer, String configsDirectory, String currentConfigName) {
        super(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
        this.localizer = localizer;
        this.configsDirectory = configsDirectory;
        // The name is kept only to prefill the text field with a "-copy" suggestion.
        this.currentConfigName = currentConfigName;

        constructDialog();
    }

    /**
     * Construct the dialogue interaction.
     */
    private void constructDialog() {
        // creation of the interaction
        dialogShell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
        dialogShell.setSize(new Point(250, 110));
        dialogShell.setLayout(UIFactory.newGridLayout(1));

        configNameTextField = UIFactory.newText(dialogShell, localizer.get(localizationPrefix + "storeLabel"), 50);

        Button okButton = UIFactory.newDefaultButton(dialogShell, "OK", new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The dialog stays open when the name is rejected, so it can be edited and
                // confirmed again.
                if (checkAndSaveKeyboard())
                    dialogShell.dispose();
            }
        });
        okButton.setLayoutData(UIFactory.newCenteredGridData(1));
    }

    /**
     * Check if a config name already exists in a space.
     * 
     * @param space
     *            the space that is checked.
     * @param fileName
     *            the name of the config to check.
     * @return true if the config name already exists for the corresponding
     *         space false otherwise.
     */
    protected boolean configExistsInSpace(int space, String fileName) {
        // test if the file already exists
        String spaceConfigsPath = ResourcesManager.getSpacePath(space) + "/" + configsDirectory;
        // The stored file is the name as typed with the configuration extension.
        File tmpSpaceFile = new File(spaceConfigsPath + "/" + fileName + "." + Config.CONFIG_EXTENSION);
        return tmpSpaceFile.exists();
    }

    /**
     * Check if the config name is not duplicate, if yes save it and return
     * true otherwise display an error message and return false.
     * 
     * @return true if the name is not duplicate false otherwise.
     */
    protected boolean checkAndSaveKeyboard() {
        // An empty name, or a name found in either space, is rejected, so a new user config never
        // shares a name with an application config.
        String fileName = configNameTextField.getText();

        // test if the file already exists in the user or application space
        if (fileName.length() > 0 && !configExistsInSpace(ResourcesManager.USER_SPACE, fileName)
                && !configExistsInSpace(ResourcesManager.APPLICATION_SPACE, fileName)) {
            // The "user:" prefix follows the row data format of ConfigChooser. New configs are
            // always placed in the user space.
            storedConfig = "user:" + fileName;
            return true;
        }

        // display an error message informing that the name is duplicated
        WindowsManager.displayErrorBox(localizer, new DuplicateConfigNameException(fileName));
        return false;
    }

    /**
     * Load the config into the dialog.
     */
    private void loadConfigDialog() {
        // For example, "default" is prefilled as "default-copy".
        configNameTextField.setText(currentConfigName + "-copy");
        dialogShell.layout();
    }

    /**
     * Open the dialog. Return the name of the config to use or null if the
     * selection was canceled.
     * 
     * @return the name of the config to use or null if the selection was
     *         canceled.
     */
    public String open() {
        loadConfigDialog();

        // open the dialog
        dialogShell.open();

        Display display = dialogShell.getDisplay();
        // Closing with the window's close button leaves storedConfig null, which callers treat as
        // a cancel.
        while (!dialogShell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }

        return storedConfig;
    }
}
