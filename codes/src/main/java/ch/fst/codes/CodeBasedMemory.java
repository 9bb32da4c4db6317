package ch.fst.codes;

import ch.fst.codes.exceptions.CodeException;
import ch.fst.codes.exceptions.EmptyCodeException;
import ch.fst.codes.exceptions.UnknownCodeException;
import ch.fst.hector.Utils;
import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.CharData;
import ch.fst.hector.event.data.EditData;
import ch.fst.hector.event.data.ErrorData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SpeakData;
import ch.fst.hector.event.data.TextData;
import ch.fst.hector.event.exceptions.UnknownActionException;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Module that maps short codes to sentences. Codes typed in textZone are replaced by their
 * sentence, which is both spoken and written; a hidden editor lets the user add, delete and search
 * codes.
 */
public class CodeBasedMemory extends GraphicalModule {

  ////////////////////
  // Static members //
  ////////////////////

  static Logger logger = Logger.getLogger(CodeBasedMemory.class);

  static final int NO_CODE_STATE = 0; // The code field is empty.
  static final int EXISTS_STATE = 1; // The code exists in the codes set.
  static final int UNKNOWN_STATE = 2; // The code is not known yet.


  //////////////////////////
  // Instance data fields //
  //////////////////////////

  private CodesSet codesSet;
  /**
   * Last non-empty text received or typed as a code; null after a successful translation.
   */
  private TextData currentCodeData;

  private Text codeTextField;
  private Text searchTextField;
  private Text sentenceTextField;
  /**
   * Field that receives virtual keyboard characters and edit commands; null until a field is
   * chosen.
   */
  private Text currentTextField;
  private Label statusDisplay;
  private Button actionButton;

  private Table codesListTable;
  private TableColumn codesColumn;
  private TableColumn sentencesColumn;

  private boolean translateAtWordEnd;
  private boolean translateAfterRepetition;

  private KeyListener keysListener;
  private MouseListener mouseListener;
  private TraverseListener traverseListener;


  ///////////////////////////////
  // ApplicationModule methods //
  ///////////////////////////////

  public CodeBasedMemory(String moduleFileName, String language) {
    super(moduleFileName, language);
    // Listeners are created here so that buildModuleUI can attach them to the fields.
    initFieldsListeners();
  }

  /**
   * Activates the CodeBasedMemory module.
   * This creates the {@code CodesSet} model the module will use and fills the codes table.
   */
  @Override
  public void activate(WorkSpace workSpace) throws ModuleActivationException {
    super.activate(workSpace);
    try {
      // The codes set is created on each activation; a loading failure aborts activation.
      codesSet = new CodesSet();
    } catch(ConfigLoadingException cle) {
      throw new ModuleActivationException(cle);
    }
    updateCodesList();
  }

  public ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace) {
    return new CBMConfigurationTab(this, configurationCenter, getLocalizer(), workSpace);
  }

  public ModuleConfig newModuleConfig() throws ConfigLoadingException {
    return new CBMConfig(getInternalName());
  }

  @Override
  public CBMConfig getConfiguration() {
    return (CBMConfig)super.getConfiguration();
  }

  /**
   * Checks if can translate beeing after a space.
   *
   * @param receivedText The input string
   * @return true if the text must be translated
   */
  private boolean mustTranslateAfterSpace(String receivedText) {
    // An empty text from textZone is taken as the end of a word, which then translates the code
    // kept from an earlier event.
    if (getTranslateAtWordEnd() &&
        receivedText.length() == 0) {
      return true;
    }
    return false;
  }

  /**
   * Checks if a code, sent by a virtual key, is to be translated after a
   * repetition of a character.
   *
   * @param text The input string
   * @return true if the text must be translated
   */
  private boolean mustTranslateAfterRepetition(String text) {
    // Example: with "ab" stored as the current code and "abb" received, the last two characters
    // match and "ab" is looked up; a one-character text never triggers.
    int length = text.length();
    if (getTranslateAfterRepetition() &&
          length > 1 &&
          text.charAt(length-2) == text.charAt(length-1) &&
          currentCodeData != null &&
          codesSet.hasCode(currentCodeData.getText())) {
      return true;
    }
    return false;
  }

  /**
   * If the module is not displayed, processes data sent by textZone. Otherwise
   * process data sent by virtualKeyboard.
   *
   * @param senderName the name of the sender module
   * @param data       the data sent from the emitter module
   */
  public void receive(String senderName, EventData data) {
    // TextData is handled only while the editor is hidden; edit commands and characters only while
    // it is shown.
    if (data instanceof TextData && !isVisible()) {
      TextData newData = (TextData)data;
      if (mustTranslateAfterSpace(newData.getText())) {
        translateCode();
      }
      // Both checks run before setCurrentCodeData, so a translation acts on the code stored by the
      // previous event, not on the text just received.
      if (mustTranslateAfterRepetition(newData.getText())) {
        translateCode();
      }
      setCurrentCodeData(newData);
    } else if (data instanceof EditData && isVisible()) {
      doEditCommand(((EditData)data).getEditCommand());
    } else if (data instanceof CharData && isVisible()) {
      writeChar(((CharData)data).getCharacter());
    }
  }

  /**
   * Registers the events to receive.
   */
  protected void registerModuleEvents() {
    EventsManager.bindReceiver("textZone", this, TextData.class);
    EventsManager.bindReceiver("virtualKeyBoard", this, CharData.class);
    EventsManager.bindReceiver("virtualKeyBoard", this, EditData.class);
  }

  /**
   * Registers the actions to receive.
   */
  protected void registerActions() {
    registerAction("translateCode");
    registerAction("toggleEditor");
    registerAction("selectAllText");
    registerAction("copyTextSelection");
    registerAction("cutTextSelection");
    registerAction("pasteText");
  }

  /**
   * Builds the UI.
   */
  public void buildModuleUI() {
    composite.setLayout(UIFactory.newGridLayout(1));
    buildCodesEditor();
    buildCodesTable();
    composite.setVisible(false);
  }

  /**
   * Loads the configuration from the CBMConfig class.
   */
  public void loadGraphicalModuleConfiguration() throws ConfigLoadingException {
    setTranslateAtWordEnd(getConfiguration().getTranslateAtWordEnd());
    setTranslateAfterRepetition(getConfiguration().getTranslateAfterRepetition());
  }

  /**
   * Stores the configuration.
   */
  public void storeGraphicalModuleConfiguration() throws ConfigStoringException {
    getConfiguration().setTranslateAtWordEnd(getTranslateAtWordEnd());
    getConfiguration().setTranslateAfterRepetition(getTranslateAfterRepetition());
    // The codes set is stored together with the module settings.
    codesSet.store();
  }

  /**
   * Redraws the table.
   */
  public void redrawModule() {
    Rectangle tableContentSize = codesListTable.getClientArea();
    // Divides the width relatively, the most for the sentence.
    codesColumn.setWidth((int) (tableContentSize.width*0.2));
    sentencesColumn.setWidth((int) (tableContentSize.width*0.8));
  }

  /**
   * Unbuilds the UI.
   */
  public void unbuildModuleUI() {}

  @Override
  public void enableDynamicPositioning() {
    super.enableDynamicPositioning();
    // The editor is hidden whenever dynamic positioning is turned on.
    if (isVisible()) {
      toggleEditor();
    }
  }


  ///////////////////////////////////
  // GraphicalModule core methods //
  ///////////////////////////////////

  /**
   * Adapts the menubar by adding the different entried of the CBM.
   * @param menubar
   */
  public void populateMenuBar(InternalMenuBar menubar) {
    menubar.addMenuItemAfter("/edit", "/codes", getLocalizer(), SWT.NONE, "");
    // Alt+T translates; E toggles the editor.
    menubar.addMenuItemInto("/codes", "/codes/translateCode", getLocalizer(), SWT.ALT|'T', "translateCode");
    menubar.addMenuItemWithSeparatorAfter("/codes/translateCode", "/codes/toggleEditor", getLocalizer(), 'E', "toggleEditor");
  }


  ///////////////////////////
  // Code Based Memory UI //
  //////////////////////////

  /**
   * Inits listeners on the fields.
   */
  private void initFieldsListeners() {
    keysListener = new KeyListener() {
      public void keyPressed(KeyEvent keyEvent) {
        analyzeEvent(keyEvent);
      }
      public void keyReleased(KeyEvent keyEvent) {
        updateCodesEditor();
      }
    };
    mouseListener = new MouseAdapter() {
      public void mouseDown(MouseEvent me) {
        setCurrentTextField((Text)me.widget);
      }
    };
    traverseListener = new TraverseListener() {
      public void keyTraversed(TraverseEvent se) {
        handleTraverse((Text)se.widget);
      }
    };
  }

  /**
   * Builds the UI of the CBM Editor.
   */
  private void buildCodesEditor() {
    Group codesEditorGroup = UIFactory.newGroup(composite, UIFactory.groupName(getLocalizer(), "codesEditor"));
    codesEditorGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    codesEditorGroup.setLayout(UIFactory.newGridLayout(5));
    // Code text field.
    codeTextField = UIFactory.newText(codesEditorGroup,
        UIFactory.labelName(getLocalizer(), "code"), 10);
    codeTextField.setLayoutData(UIFactory.newSpannedSizedGridData(1,1,50,-1));
    setListeners(codeTextField);
    // Sentence text field.
    sentenceTextField = UIFactory.newText(codesEditorGroup,
        UIFactory.labelName(getLocalizer(), "sentence"), 100);
    sentenceTextField.setLayoutData(UIFactory.newFilledSizedGridData(GridData.FILL_HORIZONTAL, -1, 18));
    setListeners(sentenceTextField);
    // Action button.
    actionButton = UIFactory.newPushButton(codesEditorGroup,
        UIFactory.buttonName(getLocalizer(), "save"),
          new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
              doAction(true);
            }
          });
    actionButton.setLayoutData(UIFactory.newSpannedFilledGridData(1,1,GridData.HORIZONTAL_ALIGN_CENTER));
    // Status display.
    statusDisplay = UIFactory.newStatusLabel(codesEditorGroup);
    statusDisplay.setLayoutData(UIFactory.newSpannedFilledGridData(1,5,GridData.FILL_HORIZONTAL));
    statusDisplay.setAlignment(SWT.CENTER);
    statusDisplay.setForeground(UIFactory.web2Color(statusDisplay.getDisplay(), "777777"));
  }

  /**
   * Sets the listeners in order to edit the text fields with signals from the
   * virtualKeyBoard.
   *
   * @param textField
   */
  private void setListeners(Text textField) {
    textField.addKeyListener(keysListener);
    textField.addTraverseListener(traverseListener);
    textField.addMouseListener(mouseListener);
  }

  /**
   * Analyzes the events in order to recognize "space" and "return" keystrokes
   * and handles them as edit commands.
   */
  void analyzeEvent(KeyEvent keyEvent) {
    // The keys act on the field they are typed in, however it got the focus.
    currentTextField = (Text)keyEvent.widget;
    String action = Utils.keyCode2Action(keyEvent.keyCode);
    if(action.length() > 0 && "return space".contains(action)) {
      keyEvent.doit = false;
      receive(getInternalName(), new EditData(action));
    }
  }

  /**
   * Sets the current TextField according to the tab keys.
   *
   * @param textField the text field affected by the keystroke
   */
  void handleTraverse(Text textField) {
    // Tab order is code, sentence, search, then back to code; any other field goes to code.
    currentTextField = (textField == codeTextField ? sentenceTextField :
                       (textField == sentenceTextField ? searchTextField : codeTextField));
  }

  /**
   * Builds the UI of the CBM table.
   */
  private void buildCodesTable() {
    Group tableGroup = UIFactory.newGroup(composite, UIFactory.groupName(getLocalizer(), "codesTable"));
    tableGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
    tableGroup.setLayout(UIFactory.newGridLayout(3));
    // Search text field.
    searchTextField = UIFactory.newText(
        tableGroup, UIFactory.labelName(getLocalizer(), "search"), 10, SWT.SEARCH);
    searchTextField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent keyEvent) {
        updateCodesList();
      }
    });
    searchTextField.setLayoutData(UIFactory.newSpannedSizedGridData(1, 1, 200, -1));
    setListeners(searchTextField);
    // Reset button.
    UIFactory.newPushButton(tableGroup, "X", new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        resetSearch();
      }
    });
    // Codes table.
    codesListTable = new Table(tableGroup, SWT.FULL_SELECTION);
    codesListTable.setLayoutData(UIFactory.newSpannedFilledGridData(1,4,GridData.FILL_BOTH));
    codesListTable.setLinesVisible(true);
    codesListTable.setHeaderVisible(true);
    codesListTable.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent me) {
        internalTranslateCode();
      }
    });
    codesListTable.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        editCode();
      }
    });
    codesColumn = new TableColumn(codesListTable, SWT.LEFT);
    codesColumn.setText(UIFactory.labelName(getLocalizer(), "code"));
    codesColumn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        setColumn((TableColumn)se.widget);
      }
    });
    sentencesColumn = new TableColumn(codesListTable, SWT.LEFT);
    sentencesColumn.setText(UIFactory.labelName(getLocalizer(), "sentence"));
    sentencesColumn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        setColumn((TableColumn)se.widget);
      }
    });
    // Sets current column to "code", and current direction to "UP".
    codesListTable.setSortColumn(codesColumn);
    // The table starts sorted on the code column, ascending.
    codesListTable.setSortDirection(SWT.UP);
  }

  /**
   * Toggles the sort direction if the column is already the sort column,
   * otherwise sorts on the given column.
   *
   * @param column the table column to be sorted on
   */
  void setColumn(TableColumn column) {
    // Clicking the current sort column flips the direction; a new column keeps the current
    // direction.
    if (codesListTable.getSortColumn() == column) {
      codesListTable.setSortDirection((codesListTable.getSortDirection() == SWT.UP) ? SWT.DOWN : SWT.UP);
    } else {
      codesListTable.setSortColumn(column);
    }
    updateCodesList();
  }

  /////////////////////////
  // Code Table Editor ///
  ////////////////////////

  /**
   * Checks the code state.
   *
   * @return a constant corresponding to the current code state.
   */
  private int codeState() {
    // Emptiness is checked before the lookup, so an empty code never reaches the codes set.
    String code = getCurrentCode();
    if (code.length() == 0) {
      return NO_CODE_STATE;
    }
    if (codesSet.hasCode(code)) {
      return EXISTS_STATE;
    }
    return UNKNOWN_STATE;
  }

  /**
   * Returns the current code.
   *
   * @return the current code
   */
  private String getCurrentCode() {
    return codeTextField.getText();
  }

  /**
   * Returns the current search query, in lower case.
   *
   * @return the current search
   */
  private String getSearchQuery() {
    return searchTextField.getText().toLowerCase();
  }

  void resetSearch() {
    searchTextField.setText("");
    updateCodesList();
  }

  /**
   * Depending on the code state, adds the current code to the codes set
   * or deletes a known code which may have been selected by the user.
   */
  void doAction(boolean throughClic) {
    // The button means "save" for an unknown code and "delete" for a known one; an empty code does
    // nothing.
    switch (codeState()) {
    case NO_CODE_STATE:
      break;
    case UNKNOWN_STATE:
      saveCurrentCode(throughClic);
      break;
    case EXISTS_STATE:
      deleteCurrentCode();
      break;
    }
    updateCodesEditor();
  }

  /**
   * Tries to delete the current code from the model.
   */
  private void deleteCurrentCode() {
    String currentCode = getCurrentCode();
    if (currentCode.length() > 0) {
      try {
        codesSet.removeCode(currentCode);
        // Changes are stored at once, not only when the configuration is stored.
        codesSet.store();
        updateCodesList();
        resetFields();
      } catch (UnknownCodeException uce) {
        WindowsManager.displayErrorBox(getLocalizer(), uce);
      } catch (ConfigStoringException cse) {
        Utils.logError(logger, cse);
      }
    }
  }

  /**
   * Adds the current code to the code set.
   */
  private void saveCurrentCode(boolean throughClic) {
    String currentCode = getCurrentCode();
    String currentSentence = sentenceTextField.getText();
    // Both the code and the sentence must be non-empty; otherwise an error box is shown and
    // nothing is stored.
    if (currentCode.length() > 0 && currentSentence.length() > 0) {
      try {
        if (codesSet.hasCode(currentCode)) {
          codesSet.setCode(currentCode, currentSentence);
        } else {
          codesSet.addCode(currentCode, currentSentence);
        }
        codesSet.store();
        resetFields();
        updateCodesList();
        // Saving with the return key also hides the editor; the button keeps it open for further
        // edits.
        if (!throughClic) {
          toggleEditor();
        }
      } catch (CodeException ce) {
        logger.warn("Code saving not possible.", ce);
      } catch (ConfigStoringException cse) {
        Utils.logError(logger, cse);
      }
    } else {
      WindowsManager.displayErrorBox(getLocalizer(), new EmptyCodeException());
    }
  }

  /**
   * Resets the fields after they have been used.
   */
  private void resetFields() {
    // The search field is left as it is so the table filter survives a save or delete.
    codeTextField.setText("");
    sentenceTextField.setText("");
  }

  /**
   * Edits the selected code in the table.
   */
  void editCode() {
    if (codesListTable.getSelectionCount() > 0) {
      // Only the first selected row is used; column 0 holds the code, column 1 the sentence.
      TableItem selectedTableItem = codesListTable.getSelection()[0];
      codeTextField.setText(selectedTableItem.getText(0));
      sentenceTextField.setText(selectedTableItem.getText(1));
      updateCodesEditor();
    }
  }

  //////////////////////////
  // Code Table Methods ///
  /////////////////////////

  /**
   * Shows the codes associated with the search.
   */
  void updateCodesList() {
    // Clears all rows before refilling, so the table always shows exactly the filtered, sorted
    // list.
    codesListTable.setItemCount(0);
    ListIterator<Code> codesIterator = codesSet
        .getCodesList(codesListTable.getSortColumn() == codesColumn,
                      codesListTable.getSortDirection() == SWT.UP)
        .listIterator();
    while (codesIterator.hasNext()) {
      Code currentCode = codesIterator.next();
      // The query is lower case; the code is matched as a case-sensitive prefix and the sentence
      // anywhere, ignoring case. Example: query "ab" matches code "abc" and sentence "Grab". An
      // empty query matches every code.
      if (currentCode.getCode().startsWith(getSearchQuery()) ||
          currentCode.getText().toLowerCase().contains(getSearchQuery())) {
        TableItem codeItem = new TableItem(codesListTable, SWT.NONE);
        codeItem.setText(0, currentCode.getCode());
        codeItem.setText(1, currentCode.getText());
      }
    }
  }


  ////////////////////
  // Core Methods ///
  ///////////////////

  /**
   * Reacts accordingly to an editing command sent by the edit keys of the virtual
   * keyboard or automatic events.
   *
   *@param editCommand the edit command
   */
  private void doEditCommand(String editCommand) {
    if (logger.isDebugEnabled()) logger.debug(editCommand);
    if (editCommand.equals("return")) {
      doAction(false);
    } else if (editCommand.equals("tabulation")) {
      // Same cycle as handleTraverse: code, sentence, search, code.
      setCurrentTextField(inCodeTextField() ? sentenceTextField :
                                (inSentenceTextField() ? searchTextField : codeTextField));
    } else if (editCommand.equals("space")) {
      // Space in the code field translates the code instead of inserting a blank.
      if (inCodeTextField()) {
        internalTranslateCode();
      } else if (inSentenceTextField()) {
        sentenceTextField.insert(" ");
      } else if (inSearchTextField()) {
        searchTextField.insert(" ");
      }
    } else if (editCommand.equals("delete")) {
      deleteCurrentChar();
    }
  }

  private boolean inCodeTextField() {
    if (currentTextField == codeTextField) {
      return true;
    }
    return false;
  }

  private boolean inSentenceTextField() {
    if (currentTextField == sentenceTextField) {
      return true;
    }
    return false;
  }

  private boolean inSearchTextField() {
    if (currentTextField == searchTextField) {
      return true;
    }
    return false;
  }

  /**
   * Adds a char into the text field depending on where the current focus is.
   *
   * @param character
   */
  private void writeChar(char character) {
    if (logger.isDebugEnabled()) {
      logger.debug(character);
    }
    // Refocuses the field and moves the caret to its end before inserting.
    setCurrentTextField(currentTextField);
    currentTextField.insert(Character.toString(character));
    updateFromTextField();
  }

  /**
   * Deletes the character before the caret.
   */
  private void deleteCurrentChar() {
    if (currentTextField != null) {
      setCurrentTextField(currentTextField);
      int position = currentTextField.getCaretPosition();
      if (position > 0) {
        // Selects the character before the caret and replaces it with nothing; at position 0
        // nothing happens.
        currentTextField.setSelection(position-1, position);
        currentTextField.insert("");
        updateFromTextField();
      }
    }
  }

  /**
   * Updates the concerned graphical zone depending on the current focus.
   */
  private void updateFromTextField() {
    if (inCodeTextField()) {
      updateCodesEditor();
    } else if (inSearchTextField()) {
      updateCodesList();
    }
  }

  /**
   * Updates the edition panel according to the new states of the fields.
   */
  void updateCodesEditor() {
    // Defaults for an unknown code; the switch below overrides them for the other states.
    actionButton.setEnabled(true);
    statusDisplay.setText(UIFactory.statusText(getLocalizer(), "addCode"));
    switch (codeState()) {
      case NO_CODE_STATE:
        actionButton.setEnabled(false);
        statusDisplay.setText(UIFactory.statusText(getLocalizer(), "enterCode"));
      // NO_CODE_STATE falls through to here, so an empty code shows a disabled "save" button with
      // the "enterCode" status.
      case UNKNOWN_STATE:
        actionButton.setText(UIFactory.buttonName(getLocalizer(), "save"));
        break;
      case EXISTS_STATE :
        actionButton.setText(UIFactory.buttonName(getLocalizer(), "delete"));
        statusDisplay.setText(UIFactory.statusText(getLocalizer(), "removeCode"));
        break;
    }
    redraw();
  }

  /**
   * Sets the current code data received.
   *
   * @param data the {@code TextData} object to set to
   */
  private void setCurrentCodeData(TextData data) {
    // Empty texts are skipped so that the last non-empty code survives the empty text that signals
    // a word end.
    if (!data.getText().isEmpty()) {
      currentCodeData = data;
    }
  }

  /**
   * Translates the code in the code field.
   */
  void internalTranslateCode() {
    // Text and graphical positions are null because the code comes from the editor field, not from
    // textZone.
    setCurrentCodeData(new TextData(getCurrentCode(), null, null));
    // The accept action goes out before the translated text is sent, undoing the refuseData sent
    // when the editor was shown.
    sendAcceptToTextZone();
    translateCode();
    hideEditor();
  }

  /**
   * Translates the current code data and sends the matching sentence to be
   * spoken and written.
   */
  public void translateCode() {
    if (logger.isDebugEnabled()) {
      logger.debug("Translating: " + currentCodeData);
    }
    if (currentCodeData != null) {
      try {
        String translatedCode = codesSet.getCode(currentCodeData.getText());
        // A space is appended so the written sentence ends with a word break; the speech event
        // carries the sentence without it.
        TextData textData = new TextData(translatedCode+" ", currentCodeData.getTextPosition(),
                                         currentCodeData.getGraphicalPosition(), false);
        // Cleared only after a successful lookup, so the same code is not translated twice; an
        // unknown code stays stored.
        currentCodeData = null;
        EventsManager.sendEvent(this, new SpeakData(SpeakData.SENTENCE_TYPE, translatedCode));
        EventsManager.sendEvent(this, textData);
      } catch (UnknownCodeException uce) {
        EventsManager.sendBroadcastEvent(new ErrorData(UnknownCodeException.class.toString()));
        if (logger.isDebugEnabled()) {
          logger.debug("No translation done because unknown code");
        }
      }
    }
  }

  /**
   * Shows / hides the editor.
   */
  public void toggleEditor() {
    if (isVisible()) {
      hideEditor();
    } else {
      showEditor();
    }
  }

  /**
   * Hides the codes editor.
   */
  private void hideEditor() {
    sendAcceptToTextZone();
    composite.setVisible(false);
  }

  private void sendAcceptToTextZone() {
    try {
      EventsManager.sendActionEvent("acceptData");
    } catch (UnknownActionException uae) {
      Utils.logError(logger, uae);
    }
  }

  /**
   * Shows the codes editor.
   */
  private void showEditor() {
    try {
      EventsManager.sendActionEvent("refuseData");
      // The editor takes the bounds of textZone and is prefilled with its text as the sentence.
      setDimensions(workSpace.getModuleBounds("textZone"));
      sentenceTextField.setText((String)workSpace.getModuleData("textZone"));
    } catch (UnknownActionException uae) {
      Utils.logError(logger, uae);
    }
    // The code field starts empty so the user types a new code or picks one from the table.
    codeTextField.setText("");
    composite.setVisible(true);
    // Moved above sibling widgets so it covers textZone.
    composite.moveAbove(null);
    setCurrentTextField(codeTextField);
    updateCodesEditor();
  }

  /**
   * Selects all text in the current text field.
   */
  public void selectAllText() {
    if (currentTextField != null &&
        !currentTextField.isDisposed()) {
      currentTextField.selectAll();
    }
  }

  /**
   * Copies the text from the current text field to the clipboard.
   */
  public void copyTextSelection() {
    currentTextField.copy();
  }

  /**
   * Cuts text from the current text field to the clipboard.
   */
  public void cutTextSelection() {
    currentTextField.cut();
  }

  /**
   * Pastes text from the clipboard to the current text field.
   */
  public void pasteText() {
    currentTextField.paste();
  }

  /**
   * Sets the current text field.
   *
   * @param textField
   */
  void setCurrentTextField(Text textField) {
    if (logger.isDebugEnabled()) {
      logger.debug((textField == codeTextField ? "code" :
                      (textField == sentenceTextField ? "sentence" :
                      (textField == searchTextField ? "search" : null))) +
                  " TextField.");
    }
    currentTextField = textField;
    // Focus is forced and the caret placed after the last character.
    currentTextField.forceFocus();
    currentTextField.setSelection(currentTextField.getText().length());
  }

  /**
   * @return true if the UI elements are visible
   */
  private boolean isVisible() {
    return composite.isVisible();
  }


  //////////////////////////////////
  //// Properties Access ///////////
  /////////////////////////////////

  public void setTranslateAtWordEnd(boolean activated) {
    translateAtWordEnd = activated;
  }

  public boolean getTranslateAtWordEnd() {
    return translateAtWordEnd;
  }

  public void setTranslateAfterRepetition(boolean activated) {
    translateAfterRepetition = activated;
  }

  public boolean getTranslateAfterRepetition() {
    return translateAfterRepetition;
  }

  /**
   * Clears the set and reloads it from its stored configuration; a loading failure is only logged
   * at debug level.
   */
  public void resetCodes() {
    try {
      codesSet.clear();
      codesSet.reload();
      updateCodesList();
    } catch (ConfigLoadingException cle) {
      if (logger.isDebugEnabled()) logger.debug(cle);
    }
  }
}
