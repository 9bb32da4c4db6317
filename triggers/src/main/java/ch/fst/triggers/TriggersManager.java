/*
 * Runs the triggers at run time: it holds one Trigger per configured index, a beep player shared
 * by all of them, and a display-wide mouse filter. activate creates the filter, the player and an
 * empty array; loadModuleConfiguration then fills the array from TriggersConfig and
 * storeModuleConfiguration copies it back. A SynchronisationData event with state true installs
 * MouseUp and MouseDown filters, starts the Trigger scheduler and resets every trigger; state
 * false stops the scheduler and removes the filters. While running, each mouse event from the
 * workspace shell is passed to every trigger and then cancelled.
 */
package ch.fst.triggers;

import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.module.NonGraphicalModule;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.sound.SoundPlayer;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TriggersManager extends NonGraphicalModule {

    /** logger. */
    static Logger logger = Logger.getLogger(TriggersManager.class);

    /**
     * Set from the internal name in each constructor call; being static, the last constructed
     * instance sets it.
     */
    public static String name;

    /**
     * Display filter routed to manageEvent; the same instance is added and removed, so removal
     * matches what startManager added.
     */
    private Listener eventsIntercepter;
    private Trigger[] triggers;
    /**
     * One player handed to every Trigger in loadTrigger.
     */
    private SoundPlayer beepsPlayer;

    public TriggersManager(String moduleFileName, String language) {
        super(moduleFileName, language);
        name = getInternalName();
    }

    @Override
    public ConfigurationTab newModuleConfigurationTab(
            ConfigurationCenter configurationCenter, WorkSpace workSpace) {
        // The tab gets this module and casts it back to reach the triggers.
        return new TriggersConfigurationTab(this,
                configurationCenter, getLocalizer(), workSpace);
    }

    @Override
    public ModuleConfig newModuleConfig() throws ConfigLoadingException {
        return new TriggersConfig(getInternalName());
    }

    @Override
    public void receive(String senderName, EventData data) {
        // Exact class match: subclasses and any other data are ignored.
        if (data.getClass() == SynchronisationData.class) {
            if (((SynchronisationData) data).getState()) {
                startManager();
            } else {
                stopManager();
            }
        }
    }

    @Override
    public void loadModuleConfiguration() {
        for (int i = 0; i < TriggersConfig.TRIGGERS_COUNT; i++) {
            loadTrigger(i);
        }
    }

    @Override
    public void storeModuleConfiguration() {
        for (int i = 0; i < TriggersConfig.TRIGGERS_COUNT; i++) {
            storeTrigger(i);
        }
    }

    @Override
    protected void registerModuleEvents() {
        // does nothing
    }

    @Override
    protected void registerActions() {
        // does nothing
    }

    @Override
    public void populateMenuBar(InternalMenuBar menubar) {
        // does nothing
    }

    @Override
    public void activate(WorkSpace workSpace)
        throws ModuleActivationException {

        eventsIntercepter = new Listener() {
            public void handleEvent(Event event) {
                manageEvent(event);
            }
        };

        beepsPlayer = new SoundPlayer();
        // loadTrigger fills this array and hands out beepsPlayer, so both must exist before
        // loadModuleConfiguration runs; slots stay null until then.
        triggers = new Trigger[TriggersConfig.TRIGGERS_COUNT];

        super.activate(workSpace);
    }

    @Override
    public void desactivate() throws ModuleDesactivationException {
        // Stops the player shared by all triggers, and the triggers themselves, before the base
        // class deactivates.
        beepsPlayer.stopSoundPlayer();
        stopManager();
        super.desactivate();
    }

    @Override
    public TriggersConfig getConfiguration() {
        return (TriggersConfig) super.getConfiguration();
    }

    /**
     * Create a Trigger loading configuration parameters.
     *
     * @param index index of the trigger
     */
    private void loadTrigger(final int index) {

        TriggersConfig tc = getConfiguration();

        // A new Trigger replaces the slot on each load, so objects taken earlier through
        // getTrigger are no longer the live ones.
        Trigger trigger = new Trigger();

        trigger.setButton(tc.getTriggerButton(index));
        trigger.setPurpose(tc.getTriggerPurpose(index));
        trigger.setMode(tc.getTriggerMode(index));

        trigger.setThreshold(tc.getTriggerThreshold(index));
        trigger.setRepetitionDelay(tc.getTriggerRepetitionDelay(index));
        trigger.setInterDelay(tc.getTriggerInterDelay(index));

        trigger.setBeepSound(getSoundResource(tc.getTriggerBeepName(index)));
        trigger.setBeepVolume(tc.getTriggerBeepVolume(index));

        trigger.setBeepPlayer(beepsPlayer);

        triggers[index] = trigger;
    }

    /**
     * Store Trigger parameters into configuration.
     *
     * @param index index of the trigger
     */
    private void storeTrigger(final int index) {

        TriggersConfig tc = getConfiguration();
        Trigger trigger = getTrigger(index);

        tc.setTriggerButton(index, trigger.getButton());
        tc.setTriggerPurpose(index, trigger.getPurpose());
        tc.setTriggerMode(index, trigger.getMode());

        tc.setTriggerThreshold(index, trigger.getThreshold());
        tc.setTriggerRepetitionDelay(index, trigger.getRepetitionDelay());
        tc.setTriggerInterDelay(index, trigger.getInterDelay());

        // Only the name is stored; loadTrigger resolves it into a resource again through
        // getSoundResource.
        tc.setTriggerBeepName(index, trigger.getBeepName());
        tc.setTriggerBeepVolume(index, trigger.getBeepVolume());
    }

    /**
     * @return the trigger
     */
    protected Trigger getTrigger(final int index) {
        // Returns null for a slot not yet filled by loadTrigger.
        return triggers[index];
    }

    /**
     * Start triggers.<br />
     * i.e., listenning events and playing beeps.
     */
    private void startManager() {
        if (logger.isDebugEnabled()) {
            logger.debug("Starting the Manager...");
        }

        // Display filters see these events for every shell before normal delivery; manageEvent
        // narrows them to the workspace.
        workSpace.getWindowDisplay().addFilter(SWT.MouseUp, eventsIntercepter);
        workSpace.getWindowDisplay().addFilter(SWT.MouseDown, eventsIntercepter);

        // The scheduler is static, shared by all triggers.
        Trigger.startScheduler();

        for (int i = 0; i < TriggersConfig.TRIGGERS_COUNT; i++) {
            // Every slot must be loaded, since each trigger is reset here.
            triggers[i].resetMode();
        }
    }

    /** Stop triggers, remove event listeners and stop scheduler. */
    private void stopManager() {
        if (logger.isDebugEnabled()) {
            logger.debug("Stopping the Manager...");
        }

        Trigger.stopScheduler();

        // Removing the same listener object undoes the filters added in startManager.
        workSpace.getWindowDisplay().removeFilter(SWT.MouseUp, eventsIntercepter);
        workSpace.getWindowDisplay().removeFilter(SWT.MouseDown, eventsIntercepter);
    }

    /**
     * Manage a received event on a button.<br />
     * The event is sent to each trigger and cleared.
     *
     * @param event received event
     */
    void manageEvent(Event event) {

        if (logger.isDebugEnabled()) {
            logger.debug("Received event with type: " + event.type
                         + " - button: " + event.button
                         + " - x: " + event.x
                         + " - y: " + event.y);
        }

        // Events whose widget belongs to another shell pass on untouched.
        if (isInWorkspace(event)) {
            for (int i = 0; i < triggers.length; i++) {
                triggers[i].handleEvent(event);
            }
            // Setting the type to SWT.None inside a display filter stops the event from reaching
            // its widget, so clicks in the workspace act only through the triggers.
            event.type = SWT.None;
        }
    }

    /** @return true if widget of event is in WorkSpace shell. */
    private boolean isInWorkspace(Event event) {
        // Compares the event widget's shell with the workspace shell by identity.
        if (((Control) event.widget).getShell() == workSpace.getWindowShell()) {
            return true;
        }
        return false;
    }
}
