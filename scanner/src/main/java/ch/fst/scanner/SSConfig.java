package ch.fst.scanner;

import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.ui.scan.Scannable;

import org.w3c.dom.Node;

/**
 * Wrapper class for module configuration files.
 * Adds accessors to screen scanning configuration properties.
 */
public class SSConfig extends ModuleConfig
{
    private String scanningModeNodeName = "mode";
    private String autoScanningNodeName = "autoScanning";
    private String autoScanningSpeedNodeName = "autoScanningSpeed";
    private String maxAutoScansNodeName = "maxAutoScans";
    private String continuationModeNodeName = "continuationMode";
    private String audioScanningNodeName = "audioScanning";
    private String contactersCountNodeName = "contactersCount";

    /**
     * Public and not final, so changing it at runtime moves both the config default and the value
     * the tab puts in the spinner on activation.
     */
    public static int MAX_AUTO_SCANS_DEFAULT = 3;

    /**
     * Constructor. ConfigLoadingExceptions are propagated, so the module
     * itself has to determine which exception handling is best for it.
     *
     * @param configName The name of the config file
     * @throws ConfigLoadingException if the config file cannot be loaded
     */
    public SSConfig(String configName) throws ConfigLoadingException
    {
        super(configName);
    }

    /**
     * Parent nodes are fetched with getChildNodeOrCreate. A getter falls back to its default only
     * when getChildNode throws UnknownNodeException for the leaf node.
     */
    private Node getScanningNode()
    {
        return getChildNodeOrCreate(getRootNode(), "scanning");
    }

    private Node getContactersNode()
    {
        return getChildNodeOrCreate(getRootNode(), "contacters");
    }

    /**
     * Gets the scanning mode of the "scanning" node
     */
    public int getScanningMode()
    {
        try
        {
            return getIntValue(getChildNode(getScanningNode(), scanningModeNodeName));
        }
        catch(UnknownNodeException une)
        {
            // vertical scanning by default
            return Scannable.VERTICAL;
        }
    }

    /**
     * Sets the scanning mode of the "scanning" node
     */
    public void setScanningMode(int scanningMode)
    {
        // Setters create the leaf node when needed and store the decimal text of the value. No
        // range is checked.
        setNodeText(getChildNodeOrCreate(getScanningNode(), scanningModeNodeName),String.valueOf(scanningMode));
    }

    /**
     * Gets the automatic scanning value of this config
     * @return The automatic scanning value of this config
     */
    public boolean getAutoScanning()
    {
        try
        {
            return getBooleanValue(getChildNode(getScanningNode(), autoScanningNodeName));
        }
        catch(UnknownNodeException une)
        {
            // Auto scanning is on when the node is absent.
            return true;
        }
    }

    /**
     * Sets the automatic scanning value of this config
     * @param automatic The automatic scanning value of this config
     */
    public void setAutoScanning(boolean automatic)
    {
        setNodeText(getChildNodeOrCreate(getScanningNode(), autoScanningNodeName),String.valueOf(automatic));
    }

    /**
     * Gets the maximum number of automatic scans (if set)
     */
    public int getMaxAutoScans()
    {
        try
        {
            return getIntValue(getChildNode(getScanningNode(), maxAutoScansNodeName));
        }
        catch(UnknownNodeException une)
        {
            // The default applies only when the node is absent. A stored value, including 0, is
            // returned as is.
            return MAX_AUTO_SCANS_DEFAULT;
        }
    }

    /**
     * Sets the maximum number of automatic scans
     */
    public void setMaxAutoScans(int maxScans)
    {
        setNodeText(getChildNodeOrCreate(getScanningNode(), maxAutoScansNodeName),String.valueOf(maxScans));
    }

    /**
     * Gets the autoscanning speed
     * @return The autoscanning speed
     */
    public int getAutoScanSpeed()
    {
        try
        {
            return getIntValue(getChildNode(getScanningNode(), autoScanningSpeedNodeName));
        }
        catch(UnknownNodeException une)
        {
            // With no stored speed, 1000 is returned.
            return 1000;
        }
    }

    /**
     * Sets the autoscanning speed
     * @param speed The autoscanning speed
     */
    public void setAutoScanSpeed(int speed)
    {
        setNodeText(getChildNodeOrCreate(getScanningNode(), autoScanningSpeedNodeName),String.valueOf(speed));
    }

    /**
     * Gets the scanning continuation mode
     */
    public int getContinuationMode()
    {
        try
        {
            return getIntValue(getChildNode(getScanningNode(), continuationModeNodeName));
        }
        catch(UnknownNodeException une)
        {
            // continue scanning by default
            return Scannable.CONTINUE_SCANNING;
        }
    }

    /**
     * Sets the scanning continuation mode
     */
    public void setContinuationMode(int mode)
    {
        setNodeText(getChildNodeOrCreate(getScanningNode(), continuationModeNodeName),String.valueOf(mode));
    }

    /**
     * Gets the audio scanning mode
     */
    public int getAudioScanningMode()
    {
        try
        {
            return getIntValue(getChildNode(getScanningNode(), audioScanningNodeName));
        }
        catch(UnknownNodeException une)
        {
            // no audio by default
            return Scannable.NO_AUDIO_SCAN;
        }
    }

    /**
     * Sets the audio scanning mode
     */
    public void setAudioScanningMode(int audioScanningMode)
    {
        setNodeText(getChildNodeOrCreate(getScanningNode(), audioScanningNodeName),String.valueOf(audioScanningMode));
    }


    /**
     * Gets the number of contactors
     */
    public int getContactorsCount()
    {
        try
        {
            // The node names keep the spelling "contacters"; renaming them would change which
            // nodes are read and written.
            return getIntValue(getChildNode(getContactersNode(), contactersCountNodeName));
        }
        catch(UnknownNodeException une)
        {
            // The tab offers only 1 or 2 contactors; one is assumed when nothing is stored.
            return 1;
        }
    }

    /**
     * Sets the number of contactors
     */
    public void setContactorsCount(int count)
    {
        setNodeText(getChildNodeOrCreate(getContactersNode(), contactersCountNodeName),String.valueOf(count));
    }
}
