package ch.fst.scanner;

import ch.fst.hector.Utils;
import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.module.NonGraphicalModule;
import ch.fst.hector.module.ScannableGraphicalModule;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.scan.ScanningDepth;
import ch.fst.hector.ui.scan.Topology;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.util.Collections;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.Exchanger;

import org.apache.log4j.Logger;

/**
 * This module scans the active scannable modules, driven by contactor events
 */
public class ScreenScanner extends NonGraphicalModule
{
	// ---- Logging
	static Logger logger = Logger.getLogger(ScreenScanner.class);

	/** The module scanning thread */
	private ScanningThread scanningThread;

	/**
	 * The contact exchanger used to guide interactions between the scanner
	 * thread and other gathered by the module contactors' handlers
	 */
	private Exchanger<Integer> contactorExchanger = new Exchanger<Integer>();

	public ScreenScanner(String moduleFileName, String language)
	{
		super(moduleFileName, language);
	}

	/**
	 * Returns a configuration tab for current module
	 * 
	 * @return a SSConfigurationTab for current module
	 */
	public ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace)
	{
		return new SSConfigurationTab(this, configurationCenter, getLocalizer(), workSpace);
	}

	/**
	 * Creates and loads a new screen scanner configuration object.
	 * 
	 * @return the freshly loaded screen scanner configuration
	 * @throws ConfigLoadingException
	 *             - if the module failed to find or to load its configuration
	 *             file
	 * 
	 * @see ch.fst.hector.module.Module#getConfiguration()
	 */
	public ModuleConfig newModuleConfig() throws ConfigLoadingException
	{
		return new SSConfig(getInternalName());
	}

	/**
	 * Starts the scanning thread
	 * 
	 * @param workSpace
	 *            - the workspace the current module is activated in
	 */
	public void activate(WorkSpace workSpace) throws ModuleActivationException
	{
		// A new thread is created on each activation. getScanningThread returns null before the
		// first activate, so configuration loading and storing depend on this having run.
		scanningThread = new ScanningThread(contactorExchanger, this);
		scanningThread.start();
		// returnMessage is static and shared by every ScanningDepth.
		ScanningDepth.returnMessage = UIFactory.statusText(getLocalizer(), "returnMessage");
		super.activate(workSpace);
	}

	/**
	 * Stops the scanning thread
	 * 
	 * @see Module#desactivate() desactivate
	 */
	public void desactivate() throws ModuleDesactivationException
	{
		// Stop the scanning thread
		getScanningThread().stopScanningThread();
		// The scanning thread is stopped before the superclass deactivation runs.
		super.desactivate();
	}

	/**
	 * Loads the module configuration
	 * 
	 * @see ch.fst.hector.module.Module#loadModuleConfiguration()
	 */
	public void loadModuleConfiguration() throws ConfigLoadingException
	{
		SSConfig ssc = getConfiguration();
		ScanningThread st = getScanningThread();
		st.setContactorsCount(ssc.getContactorsCount());
		st.setScanningMode(ssc.getScanningMode());
		st.setAutoScanning(ssc.getAutoScanning());
		st.setAutoScanningSpeed(ssc.getAutoScanSpeed());
		st.setMaxAutoScans(ssc.getMaxAutoScans());
		st.setContinuationMode(ssc.getContinuationMode());
		// The thread holds the live settings. storeModuleConfiguration copies them back in the
		// same order.
		st.setAudioScanning(ssc.getAudioScanningMode());
	}

	/**
	 * Stores the module configuration
	 * 
	 * @throws ConfigStoringException
	 * 
	 * @see ch.fst.hector.module.Module#storeModuleConfiguration()
	 */
	public void storeModuleConfiguration() throws ConfigStoringException
	{
		SSConfig ssc = getConfiguration();
		ScanningThread st = getScanningThread();
		ssc.setContactorsCount(st.getContactorsCount());
		ssc.setScanningMode(st.getScanningMode());
		ssc.setAutoScanning(st.getAutoScanning());
		ssc.setAutoScanSpeed(st.getAutoScanningSpeed());
		ssc.setMaxAutoScans(st.getMaxAutoScans());
		ssc.setContinuationMode(st.getContinuationMode());
		ssc.setAudioScanningMode(st.getAudioScanning());
	}

	/**
	 * We register here data events. Action events have been already registered.
	 * 
	 */
	protected void registerModuleEvents()
	{
		EventsManager.bindReceiver("triggersManager", this, ContactorData.class);
	}

	/**
	 * Registers actions that can be received from other modules or interfaces
	 * 
	 */
	protected void registerActions()
	{
		registerAction("startScanner");
		registerAction("stopScanner");
	}

	/** Returns the Module specific configuration */
	public SSConfig getConfiguration()
	{
		return (SSConfig) super.getConfiguration();
	}

	/**
	 * Reciever for events sent by any module
	 * 
	 */
	public void receive(String senderName, EventData data)
	{
		if (data instanceof SynchronisationData)
			handleSynchronisation((SynchronisationData) data);
		else if (data instanceof ContactorData) handleContactor((ContactorData) data);
	}

	private void handleSynchronisation(SynchronisationData data)
	{
		// A true state rebuilds the topology from the active modules. A false state keeps the old
		// topology but still resets scanning to it.
		if (data.getState()) getScanningThread().setTopology(getHectorTopology());
		getScanningThread().resetScanning();
	}

	private void handleContactor(ContactorData data)
	{
		if (logger.isDebugEnabled()) logger.debug("Received contactor data: " + data);

		// Contactor numbers above the configured count are ignored. Number 1 maps to
		// FIRST_CONTACTOR and any other accepted number to SECOND_CONTACTOR.
		if (data.getContactor() <= scanningThread.getContactorsCount())
		{
			// Only ready events count. A press sends the contactor, and a release sends
			// NO_CONTACTOR.
			if (data.isDown() && data.isReady())
			{
				if (data.getContactor() == 1)
				{
					triggerContactor(ScanningThread.FIRST_CONTACTOR);
				}
				else
				{
					triggerContactor(ScanningThread.SECOND_CONTACTOR);
				}
			}
			else if (data.isUp() && data.isReady())
			{
				triggerContactor(ScanningThread.NO_CONTACTOR);
			}
		}
	}

	/**
	 * At this time, a screen scanner has no menubar. So this method has no
	 * effect
	 */
	public void populateMenuBar(InternalMenuBar menubar)
	{
		// Do nothing, we have no menubar
	}

	/**
	 * Returns the scanningThread of this scanner module
	 * 
	 * @return the scanningThread of this scanner module
	 */
	public ScanningThread getScanningThread()
	{
		return scanningThread;
	}

	/**
	 * Gets the current Hector topology to scan
	 * 
	 * @return the Hector scan topology ready to scan
	 */
	private Topology getHectorTopology()
	{
		// We need to get all activated modules that implement
		// ScannableGraphicalModule interface and put them in a list
		// for processing
		LinkedList<ScannableGraphicalModule<?>> activeScannableModules = workSpace.getModulesManager().getActiveScannableModules();
		// We need to sort them to have on the screen from top-left
		// to bottom-right
		Collections.sort(activeScannableModules);
		// We have now an iterator over Hector's scannable Modules viewed in left
		// to right top to bottom way
		ListIterator<ScannableGraphicalModule<?>> scannableModulesIterator = activeScannableModules.listIterator();

		// The hectorTopology is used to create the first scanning
		// depth
		Topology hectorTopology = new Topology();
		// we add each scanning block to the HectorBlock
		while (scannableModulesIterator.hasNext())
			hectorTopology.addScannableItem(scannableModulesIterator.next().getScanningBlock(hectorTopology, getScanningThread().getScanningMode()));

		// Set the root scanningDepth to hectorTopology
		hectorTopology.resetAllScanningDepths();

		return hectorTopology;
	}

	/**
	 * Starts modules scanning
	 */
	public void startScanner()
	{
		// This guard keeps a repeated start request from re-setting the flag on an already
		// scanning thread.
		if (!getScanningThread().isScanning()) getScanningThread().startScanning();
	}

	/**
	 * Stops modules scanning
	 */
	public void stopScanner()
	{
		// Scanning pauses back at the root; startScanner resumes it.
		getScanningThread().resetScanning();
	}

	/**
	 * Exchange the given contactor through the contactor exchanger
	 * 
	 * @param contactor
	 *            - the contactor to exchange with the scanning thread
	 */
	private void triggerContactor(Integer contactor)
	{
		// While not scanning, a contactor event starts scanning instead of being delivered. The
		// first press only starts the scan.
		if (getScanningThread().isScanning())
			try
			{
				// This call blocks the caller until the scanning thread reaches waitContactor. The
				// null it receives back is discarded.
				contactorExchanger.exchange(contactor);
			}
			catch (InterruptedException ie)
			{
				Utils.logError(logger, "An interrupt error occurred while contacting scanning thread.", ie);
			}
		else
			startScanner();
	}
}
