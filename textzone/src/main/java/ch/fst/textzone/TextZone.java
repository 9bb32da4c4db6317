/*
 * Hosts an SWT multi-line text field as a graphical module that other modules write into and that
 * reads the text aloud through speech events. Characters, text and edit commands come in through
 * receive(); keys typed straight into the widget arrive through key listeners. After each change,
 * evaluateSeparator recomputes the word and sentence bounds around the caret, sends SpeakData for
 * each active speaking mode, and publishes the current word as TextData. A one-level undo snapshot
 * is shared by keystrokes, incoming data and delete actions, and synchronisation events save or
 * restore the text in a user-space resource.
 */
package ch.fst.textzone;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.CharData;
import ch.fst.hector.event.data.EditData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.HilitionData;
import ch.fst.hector.event.data.SelectionData;
import ch.fst.hector.event.data.SpeakData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.event.data.TextData;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.resource.Resource;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.resource.exception.ResourceNotFoundException;
import ch.fst.hector.resource.exception.ResourceNotWritableException;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;
import ch.fst.textzone.exceptions.PrinterException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

public class TextZone extends GraphicalModule
{
    static Logger logger = Logger.getLogger(TextZone.class);
    /**
     * Separators that end a word; setPositions and evaluateSeparator always join them with the
     * configured sentence separators, so a sentence end also ends a word.
     */
    protected static char []  wordSeparatorsList=new char[] {' ','\t','\n','\r','<','>','=','&','%','*','\"','+','(',')','/','{','}','[',']','|','-','\'',',',':'};
    protected static char []  sentenceSeparatorsList=new char[] {'.','?','!',',',';',':'};
    /**
     * Name of the user-space resource that holds the text between sessions; loadTextData reads it
     * and storeTextData writes it.
     */
    protected static String  textDataFileName="SavedText.txt";


    /**
     * Text offset where the last spoken fragment starts; selectSpokenText adds the offsets
     * reported by the voice module to it.
     */
    private int speakingStartPosition;
    private String wordSeparators = new String(wordSeparatorsList);
    private String sentenceSeparators;
    private Text textZoneWidget;
    /**
     * Word bounds around the caret as found by Utils.findMultiple: x comes from the backward
     * search and y from the forward one.
     */
    private Point currentWordPosition = new Point(0,0);
    private Point currentSentencePosition = new Point(0,0);
    /**
     * Set of SpeakData types, changed with Utils bit helpers; evaluateSeparator speaks by
     * character, word or sentence for each type found here.
     */
    private int speakingMode;
    /**
     * Stays false until loadGraphicalModuleConfiguration runs, and refuseData clears it; while
     * false, receive drops every event.
     */
    private boolean acceptData;
    /**
     * Single undo snapshot written by saveLastState; lastPosition is also set by speakText and
     * read by resetSelection.
     */
    private String    lastText;
    private int lastPosition;
    private Resource  textDataResource=ResourcesManager.createResource(textDataFileName,ResourcesManager.USER_SPACE);

    public TextZone(String moduleFileName, String language)
    {
        super(moduleFileName, language);
    }

    public TZConfig newModuleConfig() throws ConfigLoadingException
    {
        return new TZConfig(this.getInternalName());
    }
    
    public ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace)
    {
        return new TZConfigurationTab(this, configurationCenter, getLocalizer(), workSpace);
    }

    public void buildModuleUI()
    {
    	FillLayout  fillLayout=new FillLayout(SWT.VERTICAL);
    	composite.setLayout(fillLayout);
        
       //  Text zone
    	textZoneWidget = new Text(composite, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
        textZoneWidget.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent keyEvent)
            {
                // The snapshot is taken on key press, before the key changes the text, so undo
                // returns to the text as it was before this keystroke.
                saveLastState();
                sendKeyEvent(keyEvent, true);
            }
            public void keyReleased(KeyEvent keyEvent)
            {
                // On release the typed character is already in the widget, so the bounds can be
                // computed from it.
                evaluateSeparator(keyEvent.character);
                sendKeyEvent(keyEvent, false);
            }
        });
        textZoneWidget.addMouseListener(new MouseAdapter()
        {
            public void mouseDown(MouseEvent me)
            {
                // Clicking re-evaluates from the character before the caret, so the published word
                // follows the click.
                evaluateCurrentSeparator();
            }
        });
    }

    public void unbuildModuleUI()
    {
        textZoneWidget.dispose();
    }

    public void receive(String senderName, EventData data)
    {
        if (acceptData && !textZoneWidget.isDisposed())
        {
            // Focus is forced so the caret and any posted key events act on this widget.
            textZoneWidget.forceFocus();
            // Selection and synchronisation events take no undo snapshot; only edits and inserted
            // text or characters do.
            if (data instanceof SelectionData)
                this.selectSpokenText(((SelectionData)data).getSelection());
            else if (data instanceof EditData)
            {
                saveLastState();
                this.doTextEditCommand((EditData)data);
            }
            else if (data instanceof SynchronisationData)
                doPersistence(((SynchronisationData)data).getState());
            else
            {
                saveLastState();
                if (data instanceof TextData)
                    this.insertTextData((TextData)data);
                else if (data instanceof CharData)
                    this.write(((CharData)data).getCharacter());
            }
        }
    }

    public void redrawModule()
    {
        textZoneWidget.setFont(getRelativeFont(fontName,relFontSize,fontStyle));
        textZoneWidget.setForeground(fontColor);
    }

    public void loadGraphicalModuleConfiguration()
    {
        this.speakingMode = getConfiguration().getSpeakingMode();
        this.sentenceSeparators = getConfiguration().getSeparators(TZConfig.sentencesNodeName);
        // Incoming data is accepted only once the configuration has been loaded.
        this.acceptData=true;
    }

    public void storeGraphicalModuleConfiguration() throws ConfigStoringException
    {
        getConfiguration().setSpeakingMode(this.speakingMode);
        getConfiguration().setSeparators(TZConfig.sentencesNodeName, this.sentenceSeparators);
    }


    protected void registerModuleEvents()
    {
        EventsManager.bindReceiver("virtualKeyBoard",this,CharData.class);
        EventsManager.bindReceiver("virtualKeyBoard", this, EditData.class);
        EventsManager.bindReceiver("wordPredictor",this,TextData.class);
        EventsManager.bindReceiver("wordPredictor", this, EditData.class);
        EventsManager.bindReceiver("codeBasedMemory",this,TextData.class);
        EventsManager.bindReceiver("voicesManager", this, SelectionData.class);
    }

    protected void registerActions()
    {
        registerAction("speakCharacter");
        registerAction("speakWord");
        registerAction("speakSentence");
        registerAction("speakText");
        registerAction("cutTextSelection");
        registerAction("copyTextSelection");
        registerAction("deleteTextSelection");
        registerAction("undoOperation");
        registerAction("pasteText");
        registerAction("selectAllText");
        registerAction("deleteAllText");
        registerAction("deleteLastSentence");
        registerAction("deleteLastWord");
        registerAction("goToTextBegin");
        registerAction("goToTextEnd");
        registerAction("printText");
        registerAction("readByChar",true);
        registerAction("readByWord",true);
        registerAction("readBySentence",true);
        registerAction("acceptData",true);
        registerAction("refuseData",true);
    }

    public TZConfig getConfiguration()
    {
        return (TZConfig)super.getConfiguration();
    }

    public void populateMenuBar(InternalMenuBar menubar)
    {
        menubar.addMenuItemInto("/file", "/file/print", getLocalizer(),'P',"printText");
        menubar.addSeparatorAfter("/file/print");
        menubar.setMenuItemAction("/edit/undo", "undoOperation");
        menubar.setMenuItemAction("/edit/cut", "cutTextSelection");
        menubar.setMenuItemAction("/edit/copy", "copyTextSelection");
        menubar.setMenuItemAction("/edit/paste", "pasteText");
        menubar.setMenuItemAction("/edit/delete", "deleteTextSelection");
        menubar.setMenuItemAction("/edit/selectAll", "selectAllText");
        menubar.addMenuItemWithSeparatorAfter("/edit/selectAll", "/edit/deleteAll", getLocalizer(),SWT.DEL, "deleteAllText");
        menubar.addMenuItemAfter("/edit/deleteAll", "/edit/deleteSentence", getLocalizer(),0, "deleteLastSentence");
        menubar.addMenuItemAfter("/edit/deleteSentence", "/edit/deleteWord", getLocalizer(),0, "deleteLastWord");
        menubar.addMenuItemWithSeparatorAfter("/edit/deleteWord", "/edit/goToBegin", getLocalizer(),SWT.ARROW_UP, "goToTextBegin");
        menubar.addMenuItemAfter("/edit/goToBegin", "/edit/goToEnd", getLocalizer(),SWT.ARROW_DOWN, "goToTextEnd");
        // The check marks show the speaking mode at the time the menu is filled.
        menubar.setMenuItemState("/speech/readByChar", isInMode(SpeakData.CHAR_TYPE));
        menubar.setMenuItemState("/speech/readByWord", isInMode(SpeakData.WORD_TYPE));
        menubar.setMenuItemState("/speech/readBySentence", isInMode(SpeakData.SENTENCE_TYPE));
    }

    public void write(char character)
    {
        // A zero character inserts an empty string, which only removes the current selection;
        // deleteTextSelection relies on this.
        textZoneWidget.insert(character!=0?Character.toString(character):"");
        this.evaluateSeparator(character);
    }

    public void write(String text)
    {
        // Each character goes through write(char) on its own, so a two-character line delimiter
        // triggers two evaluations.
        for (int i=0;i<text.length();i++)
            write(text.charAt(i));
    }

    private void setPositions(boolean fromPrevious)
    {
        int currentPosition =this.getCaretPosition();

        // Stepping back one character makes the search start on the character just typed rather
        // than at the caret; at offset 0 there is nothing to step back to.
        if (currentPosition>0)
            currentPosition=currentPosition-(fromPrevious?1:0);

        String currentText = this.getText();

        // Word bounds stop at either kind of separator, while sentence bounds below stop only at
        // sentence separators.
        currentWordPosition.x= Utils.findMultiple(this.wordSeparators + this.sentenceSeparators,currentText,currentPosition,false);
        currentWordPosition.y= Utils.findMultiple(this.wordSeparators + this.sentenceSeparators,currentText,currentPosition,true);
        currentSentencePosition.x= Utils.findMultiple(this.sentenceSeparators,currentText,currentPosition,false);
        currentSentencePosition.y= Utils.findMultiple(this.sentenceSeparators,currentText,currentPosition,true);
    }

    public Point getPointerPosition()
    {
        return textZoneWidget.getCaretLocation();
    }

    public char getCurrentCharacter()
    {
        // Returns the character just before the caret, or 0 when the caret is at the start.
        int pos= getCaretPosition();
        if (pos>0)
            return textZoneWidget.getText().charAt(pos-1);
        else
            return 0;
    }

    public String getCurrentWord()
    {
        int start = currentWordPosition.x;
        int end = currentWordPosition.y;
        return textZoneWidget.getText(start, end);
    }

    public String getCurrentSentence()
    {
        int start = currentSentencePosition.x;
        // The end is one past y so the sentence separator is included in the spoken text.
        int end = currentSentencePosition.y + 1;
        String sentenceToSpeak = textZoneWidget.getText(start, end).trim();

        if (logger.isDebugEnabled())
            logger.debug("start: " + start + " end: " + end+" sentence: "+sentenceToSpeak);

        // if there is no sentence but only separators, set pointer before speaking.
        if (sentenceToSpeak.length() == 0)
        {
            // When the range holds only separators or blanks, the bounds are moved to the sentence
            // before it and the caret is put back at start. The recursion then speaks that earlier
            // sentence.
            setCaretPosition(start-1);
            setPositions(true);
            setCaretPosition(start);
            return getCurrentSentence();
        }
        else
            return sentenceToSpeak;
    }

    private String getText()
    {
        return textZoneWidget.getText();
    }

    private int getCaretPosition()
    {
        return textZoneWidget.getCaretPosition();
    }

    private void setCaretPosition(int caretPos)
    {
        textZoneWidget.setSelection(caretPos);
    }

    public void addSpeakingMode(int mode)
    {
        speakingMode=Utils.setBit(speakingMode,mode);
    }

    public void removeSpeakingMode(int mode)
    {
        speakingMode=Utils.unsetBit(speakingMode,mode);
    }

    public boolean isInMode(int theMode)
    {
        return Utils.bitIsSet(speakingMode,theMode);
    }

    public void setSpeakingMode(int mode)
    {
        speakingMode=mode;
    }

    public int getSpeakingMode()
    {
        return speakingMode;
    }

    public void setSentenceSeparators(String seps)
    {
        sentenceSeparators=seps;
    }

    public String getSentenceSeparators()
    {
        return sentenceSeparators;
    }

    private void insertTextData(TextData textData)
    {
        // First select corresponding text.
        Point position=textData.getTextPosition();
        // An empty or reversed range selects nothing, so the text is inserted at the caret; a
        // valid range is replaced, since insert overwrites the selection.
        if (position!=null&&position.x<position.y)
            textZoneWidget.setSelection(position);
        // Then insert text at the position.
        String textToInsert=textData.getText();
        textZoneWidget.insert(textToInsert);

        // Only the last inserted character is evaluated, and the origin flag decides whether
        // speech is triggered; the current word is published either way.
        if (textToInsert.length()>0)
            this.evaluateSeparator(textToInsert.charAt(textToInsert.length()-1),textData.wasOriginatedByUser());
    }

    private void speakCharacter(char ch)
    {
        EventsManager.sendEvent(this,new SpeakData(SpeakData.CHAR_TYPE,Character.toString(ch)));
    }

    public void readByChar()
    {
        this.toggleSpeakingMode(SpeakData.CHAR_TYPE);
    }

    public void readByWord()
    {
        this.toggleSpeakingMode(SpeakData.WORD_TYPE);
    }

    public void readBySentence()
    {
        this.toggleSpeakingMode(SpeakData.SENTENCE_TYPE);
    }

    /**
     * Each call flips the mode, so reading the same menu action twice turns it off again.
     */
    private void toggleSpeakingMode(int mode)
    {
        if (this.isInMode(mode))
            this.removeSpeakingMode(mode);
        else
            this.addSpeakingMode(mode);
    }

    public void speakCharacter()
    {
        speakingStartPosition = getCaretPosition();
        speakCharacter(getCurrentCharacter());
    }

    public void speakWord()
    {
        speakingStartPosition = currentWordPosition.x;
        EventsManager.sendEvent(this,new SpeakData(SpeakData.WORD_TYPE, this.getCurrentWord()));
    }

    public void speakSentence()
    {
        speakingStartPosition = currentSentencePosition.x;
        EventsManager.sendEvent(this,new SpeakData(SpeakData.SENTENCE_TYPE,this.getCurrentSentence()));
    }

    public void speakText()
    {
        // The caret is remembered so resetSelection can put it back after the spoken text has been
        // highlighted.
        lastPosition=getCaretPosition();
        // The whole text is spoken, so highlight offsets count from 0.
        speakingStartPosition = 0;
        EventsManager.sendEvent(this,new SpeakData(SpeakData.TEXT_TYPE,this.getText()));
    }

    public void copyTextSelection()
    {
        textZoneWidget.copy();
    }

    public void cutTextSelection()
    {
        textZoneWidget.cut();
    }

    public void deleteTextSelection()
    {
        int caretPos = getCaretPosition();
        // Without a selection, select the character before the caret
        if ((textZoneWidget.getSelectionCount() == 0)&&(caretPos > 0))
        {
            textZoneWidget.setSelection(caretPos - 1, caretPos);
        }
        this.write((char)0);
    }

    public void pasteText()
    {
        textZoneWidget.paste();
    }

    public void selectSpokenText(Point selection)
    {
        // A negative x tells this method to end highlighting; otherwise x is an offset inside the
        // spoken fragment and y a length. For example, with speakingStartPosition 10 and selection
        // (3,5), offsets 13 to 18 are selected. A length of 0 or 1 is not highlighted.
        if (selection.x<0)
        {
            if (logger.isDebugEnabled())
                logger.debug("Reset selection: "+lastPosition);
            this.resetSelection();
        }
        else
            if (selection.y>1)
                textZoneWidget.setSelection(speakingStartPosition+selection.x,speakingStartPosition+selection.x+selection.y);
    }

    private void resetSelection()
    {
        // The caret is restored only while something is highlighted, so a caret the user moved is
        // left where it is.
        if (textZoneWidget.getSelectionCount()>0)
        {
            setCaretPosition(lastPosition);
        }
    }

    public void selectAllText()
    {
        textZoneWidget.selectAll();
    }

    public void deleteAllText()
    {
        // The snapshot is taken here because deleteTextSelection takes none itself.
        saveLastState();
        textZoneWidget.selectAll();
        deleteTextSelection();
    }

    public void deleteLastWord()
    {
        // Save state for undo
        saveLastState();
        // Select last word
        textZoneWidget.setSelection(currentWordPosition.x,currentWordPosition.y+1);
        // Delete it
        this.deleteTextSelection();
    }

    public void deleteLastSentence()
    {
        // Save state for undo
        saveLastState();
        // Select last sentence
        textZoneWidget.setSelection(currentSentencePosition.x,currentSentencePosition.y+1);
        // Delete it
        this.deleteTextSelection();
    }
    
    public void refuseData()
    {
        // The widget is disabled together with the flag, and the current text is handed to
        // setInternalData.
        acceptData=false;
        textZoneWidget.setEnabled(false);
        this.setInternalData(this.getText());
     }
    
    public void acceptData()
    {
        acceptData=true;
        textZoneWidget.setEnabled(true);
        textZoneWidget.forceFocus();
     }
    
    public void goToTextBegin()
    {
        setCaretPosition(0);
        evaluateCurrentSeparator();
    }
    
    public void goToTextEnd()
    {
        // Selecting at the character count puts the caret after the last character.
        textZoneWidget.setSelection(textZoneWidget.getCharCount());
        evaluateCurrentSeparator();
    }
    
    public void printText()
    {
        // The printer name and driver come from this module's configuration; the font is the
        // module's own font name.
        TextPrinter textPrinter = new TextPrinter(getText(), getConfiguration().getPrinterName(),getConfiguration().getPrinterDriver(),fontName);
        try
        {
            textPrinter.print();
        }
        catch (PrinterException pe)
        {
            // A print failure is shown to the user in an error box and is not passed on.
            WindowsManager.displayErrorBox(this.getLocalizer(),pe);
        }
    }
    
    /**
     * Only one level is kept. Repeated undo restores the same snapshot taken by the last
     * saveLastState; before any snapshot, there is nothing to undo.
     */
    public void undoOperation()
    {
        if (lastText == null)
            return;
        textZoneWidget.setText(lastText);
        textZoneWidget.setSelection(lastPosition);
    }
    
    private void doTextEditCommand(EditData editCommand)
    {
       // Posted arrow keys go to the focused control, so focus is forced before the command runs.
       textZoneWidget.forceFocus();
       String cmd=editCommand.getEditCommand();

       // Any command not listed here is ignored.
       if (cmd.equals("return"))
          write(textZoneWidget.getLineDelimiter());
       else if (cmd.equals("delete"))
          deleteTextSelection();
       else if (cmd.equals("space"))
          write(" ");
       else if (cmd.equals("tabulation"))
          write("\t");
       else if (cmd.equals("arrow-left"))
          moveCursor(true, false);
       else if (cmd.equals("arrow-right"))
          moveCursor(true, true);
       else if (cmd.equals("arrow-top"))
          moveCursor(false, false);
       else if (cmd.equals("arrow-bottom"))
          moveCursor(false, true);
    }
        
    private void moveCursor(boolean horizontal, boolean forward)
    {
        int propertyCode;
        // Maps direction and axis to an SWT arrow key code, which is then sent as a synthetic key
        // press.
        if (horizontal)
           propertyCode = forward ? SWT.ARROW_RIGHT : SWT.ARROW_LEFT;
        else
           propertyCode = forward ? SWT.ARROW_DOWN : SWT.ARROW_UP;
       
        final Event event = new Event();
        // The event is posted through the shared display, where it joins the queue like a real key
        // press.
        event.display = Hector.getDisplay();
        event.type = SWT.KeyDown;
        event.keyCode = propertyCode;
                   
        // The posted key is only queued, so the separator is evaluated in a later runnable, once
        // the key has moved the caret.
        Hector.getDisplay().timerExec(100, new Runnable()
         {
             public void run()
             {
                 Hector.getDisplay().post(event);
                 Hector.getDisplay().timerExec(100, new Runnable()
                  {
                      public void run()
                      {
                          evaluateCurrentSeparator();
                      }
                  });
             }
         });
     }


    void sendKeyEvent(KeyEvent keyEvent,boolean isDown)
    {
        // An action name from the key code is preferred; otherwise the typed character stands for
        // the key.
        String actionName=Utils.keyCode2Action(keyEvent.keyCode);
        LinkedList<String> keyInformationList=new LinkedList<String>();

        if (actionName!="")
            keyInformationList.add(actionName);
        else
            keyInformationList.add(Character.toString(keyEvent.character));

        // isDown tells receivers whether the key went down or came back up.
        EventsManager.sendEvent(this,new HilitionData(keyInformationList,isDown));
    }
    
    private Point getAbsolutePointerLocation()
    {
        // The caret location is relative to the widget; adding the module's location gives, for
        // caret (5,20) and module at (100,200), the point (105,220).
        Point caretPos= textZoneWidget.getCaretLocation();
        Point myPos=this.getLocation();
        return new Point(myPos.x+caretPos.x,myPos.y+caretPos.y);
    }

    void evaluateCurrentSeparator()
    {
        int pos=this.getCaretPosition();

        if (logger.isDebugEnabled())
            logger.debug("Evaluating current separator (position "+pos+").");

        // At offset 0 there is no character before the caret, so no positions are updated and no
        // TextData is sent.
        if (pos > 0)
            evaluateSeparator(this.getText().charAt(pos-1));
    }

    private void evaluateSeparator(char ch, boolean isPersonal)
    {
      // Bounds are first computed from the character just typed, so the word or sentence that this
      // separator ends is what gets spoken.
      setPositions(true);

      // Read char, word or sentence, in this order
      if (isPersonal&&this.isInMode(SpeakData.CHAR_TYPE))
         this.speakCharacter(ch);
      // Typing "hi." with word and sentence modes both on speaks "hi" as a word, then the
      // sentence, because '.' is in both separator sets.
      if (isPersonal&&this.isInMode(SpeakData.WORD_TYPE)&&(wordSeparators+sentenceSeparators).indexOf(ch)>=0)
         this.speakWord();
      if (isPersonal&&this.isInMode(SpeakData.SENTENCE_TYPE)&&(sentenceSeparators).indexOf(ch)>=0)
         this.speakSentence();

      // Bounds are computed again from the caret, so the word published below is the one now being
      // typed.
      setPositions(false);

      // One is added to y because the receiver gets the word as an SWT selection range with an
      // exclusive end.
      Point wordSelection=new Point(currentWordPosition.x,currentWordPosition.y+1);

      EventsManager.sendEvent(this,new TextData(this.getCurrentWord(),wordSelection,getAbsolutePointerLocation(),isPersonal));
    }

    void evaluateSeparator(char ch)
    {
        // Keys typed in the widget and characters written by other modules count as user input.
        this.evaluateSeparator(ch,true);
    }
    
    void saveLastState()
    {
        lastPosition=getCaretPosition();
        lastText=getText();
    }

    private void doPersistence(boolean load)
    {
        if (logger.isDebugEnabled())
            logger.debug((load?"loading":"storing")+" text zone data");
        
        // A true state loads the saved text and a false state stores it.
        if (load)
            loadTextData();
        else
            storeTextData();
    }

    private Resource getTextDataResource()
    {
        return textDataResource;
    }

    private void loadTextData()
    {
        try
        {
            BufferedReader br=new BufferedReader(new InputStreamReader(getTextDataResource().getInputStream()));
            String text="";
            while (br.ready())
            {
              // Lines are joined with the widget's delimiter, with none after the last line;
              // readLine removes the original line ends.
              text+=br.readLine()+(br.ready()?textZoneWidget.getLineDelimiter():"");
            }
            textZoneWidget.setText(text);
        }
        catch (IOException ioe)
        {
            Utils.logError(logger,ioe);
        }
        finally
        {
            // The resource is released whether or not reading succeeded.
            getTextDataResource().release();
        }
        // The saved selection is applied even when reading failed, and the word at the caret is
        // then published.
        textZoneWidget.setSelection(this.getConfiguration().getSavedSelection());
        evaluateCurrentSeparator();
    }

    private void storeTextData()
    {
        try
        {
            // The selection and configuration are stored before the text, so a configuration error
            // skips writing the text.
            getConfiguration().setSavedSelection(textZoneWidget.getSelection());
            getConfiguration().store();
            BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(getTextDataResource().getOutputStream()));
            bw.write(getText());
            bw.flush();
            // Release happens on success and again in the IOException branch below, but not after
            // the resource exceptions.
            getTextDataResource().release();
        } catch (ResourceNotWritableException rnwe){
            Utils.logError(logger,rnwe);
        } catch (ResourceNotFoundException rnfe){
            Utils.logError(logger,rnfe);
        } catch (IOException ioe){
            getTextDataResource().release();
            Utils.logError(logger,ioe);
        } catch (ConfigStoringException cse){
            Utils.logError(logger,cse);
        }
    }
}
