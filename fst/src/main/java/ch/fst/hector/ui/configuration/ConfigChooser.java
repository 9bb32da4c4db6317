package ch.fst.hector.ui.configuration;

import ch.fst.hector.config.Config;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.ui.UIFactory;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Class to choose a configuration between existing ones.
 */
public class ConfigChooser extends Dialog {
    protected static Logger logger = Logger.getLogger(ConfigChooser.class);
    public static String name = "config_chooser";
    private static String localizationPrefix = "ui/configChooser/";

    // path where the configs are located
    private String configsDirectory;

    // current config's file name
    private String currentConfigFileName;

    private Localizer localizer;

    protected Table configsTable;

    protected Shell dialogShell;

    protected String choosedConfig;

    public ConfigChooser(Shell parent, Localizer localizer, String configsDirectory, String currentConfigName) {
        super(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
        this.localizer = localizer;
        this.configsDirectory = configsDirectory;
        // The extension is added so this can be compared directly with listed file names in
        // addConfigItem.
        this.currentConfigFileName = currentConfigName + "." + Config.CONFIG_EXTENSION;

        constructDialog();
    }

    /**
     * Construct the dialogue interaction.
     */
    private void constructDialog() {
        // creation of the interaction
        dialogShell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
        dialogShell.setSize(new Point(350, 300));
        dialogShell.setLayout(UIFactory.newGridLayout(1));

        Label hectorLabel = UIFactory.newLabel(dialogShell, localizer.get(localizationPrefix + "chooseMsg"));
        hectorLabel.setLayoutData(UIFactory.newCenteredGridData(1));

        // table chooser
        buildConfigsTable();

        Button okButton = UIFactory.newDefaultButton(dialogShell, "OK", new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // OK with no row selected leaves choosedConfig null, so open returns the same
                // result as a cancel.
                chooseConfig();
            }
        });
        okButton.setLayoutData(UIFactory.newCenteredGridData(1));
    }

    /**
     * Choose the config
     */
    protected void chooseConfig() {
        // set the result
        if (configsTable.getSelection().length > 0)
            choosedConfig = (String) configsTable.getSelection()[0].getData();

        // close the window
        dialogShell.dispose();
    }

    /**
     * Construct the table that display the current configs.
     */
    private void buildConfigsTable() {
        configsTable = new Table(dialogShell, SWT.BORDER);
        configsTable.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
        configsTable.setSize(300, 100);
        configsTable.setHeaderVisible(true);
        configsTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent mouseEvent) {
                // A double click closes the dialog like OK, taking whichever row is selected at
                // that moment.
                chooseConfig();
            }
        });

        // column name
        TableColumn nameColumn = new TableColumn(configsTable, SWT.LEFT, 0);
        nameColumn.setText(localizer.get(localizationPrefix + "name"));
        nameColumn.setWidth(200);
        TableColumn placeColumn = new TableColumn(configsTable, SWT.RIGHT, 1);
        placeColumn.setText(localizer.get(localizationPrefix + "location"));
        placeColumn.setWidth(100);
    }

    /**
     * Load the config into the dialog.
     */
    private void loadConfigDialog() {
        // Rows are cleared first so that loading again does not list each file twice.
        configsTable.removeAll();

        // list of user configs
        String userConfigsPath = ResourcesManager.getSpacePath(ResourcesManager.USER_SPACE) + "/" + configsDirectory;
        // listFiles returns null when the path is not a readable directory; the loop condition
        // turns that into no rows rather than an exception.
        File[] userConfigs = (new File(userConfigsPath)).listFiles(Config.getFilter);
        // User configs are added before application ones, so they are listed first.
        for (int i = 0; userConfigs != null && i < userConfigs.length; i++)
            addConfigItem(userConfigs[i], true);

        // list of application configs
        String appConfigsPath = ResourcesManager.getSpacePath(ResourcesManager.APPLICATION_SPACE) + "/"
                + configsDirectory;
        File[] appConfigs = (new File(appConfigsPath)).listFiles(Config.getFilter);
        for (int i = 0; appConfigs != null && i < appConfigs.length; i++)
            addConfigItem(appConfigs[i], false);

        // The table is packed after all rows exist so that it is sized to the final content.
        configsTable.pack();
        dialogShell.layout();
    }

    /**
     * Add one line into the config table.
     * 
     * @param fileItem
     *            the file containing the configuration.
     * @param isUser
     *            true if it is a user configuration false otherwise.
     */
    private void addConfigItem(File fileItem, boolean isUser) {
        // setSelection on one item replaces any earlier selection. If both spaces hold the current
        // file name, the later application row ends up selected.
        TableItem newItem = new TableItem(configsTable, SWT.NONE);
        String itemName = fileItem.getName();

        // get only the config name and not the complete file name
        itemName = itemName.substring(0, itemName.lastIndexOf("." + Config.CONFIG_EXTENSION));
        // The name is shown without its extension, e.g. "work." plus the extension shows as
        // "work".
        newItem.setText(0, itemName);
        String type = isUser ? "user" : "application";
        // The type string is both the localization key suffix and the prefix of the row data
        // ("user:name" or "application:name"), so the two must stay in step.
        newItem.setText(1, localizer.get(localizationPrefix + type));

        // to be able to get the right fileName to open to the right resources
        // space
        newItem.setData(type + ":" + itemName);

        // if it's the current config select it
        if (fileItem.getName().equals(currentConfigFileName))
            configsTable.setSelection(newItem);
    }

    /**
     * Open the dialog. Return the name of the config to use or null if the
     * selection was canceled.
     * 
     * @return the name of the config to use or null if the selection was
     *         canceled.
     */
    public String open() {
        // Rows are rebuilt on every open so the list matches the files on disk at that moment.
        loadConfigDialog();

        // open the dialog
        dialogShell.open();

        Display display = dialogShell.getDisplay();
        // This blocks until the shell is disposed by OK, a double click or the close button. The
        // close button leaves choosedConfig null.
        while (!dialogShell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }

        return choosedConfig;
    }
}
