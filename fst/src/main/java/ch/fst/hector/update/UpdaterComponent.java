/*
 * Base for anything the updater can refresh: a component takes its target version and file list
 * from UpdaterConfig, compares that version with what is installed, then downloads, verifies and
 * installs its files. Callers are expected to call loadFromConfig before downloadAndCheck, install
 * or xmlDump, since those iterate the file list it fills. checkUpdate sets the needsUpdating flag
 * that gates downloading. Subclasses supply the installed version plus the XML tag and name
 * attribute used by xmlDump.
 */
package ch.fst.hector.update;

import ch.fst.hector.Utils;
import ch.fst.hector.module.exceptions.UnknownModuleException;
import ch.fst.hector.update.exceptions.UpdaterException;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public abstract class UpdaterComponent   {
    
    private static Logger logger = Logger.getLogger(UpdaterComponent.class);
    
    private String name;
    private String version;
    private ArrayList<UpdaterFile> files;
    /**
     * Set only by setNeedsUpdate; nothing in this class clears it, so once true it stays true for
     * the life of the object.
     */
    private boolean needsUpdating;
    
    public UpdaterComponent(String name)    {
        
        this.name = name;

    }
    
    public abstract String getInstalledVersion();
    public abstract String xmlTag();
    public abstract String xmlNameAttribute();


    /**
     * An UnknownModuleException from either lookup propagates to the caller; version is read
     * before files, so a failure in getFiles leaves version already set.
     */
    public void loadFromConfig(UpdaterConfig config) throws UnknownModuleException  {
                
        version = config.getVersion(name);
        files = config.getFiles(name);
        
    }
 
    public String getVersion()  {
        
        // A component whose config gave no version reports NO_VERSION rather than null.
        return this.version != null ?  this.version : UpdaterConfig.NO_VERSION;
        
    }

    
    public String getName() {
        return this.name;
    }

    
    public void downloadAndCheck() throws UpdaterException {

        if (needsUpdating())    {
            
            Iterator<UpdaterFile> filesIterator = files.iterator();
            while (filesIterator.hasNext())  {

                UpdaterFile file = filesIterator.next();

                // Check files' platform to avoid conflict between packages.
                if (file.platformMatches())   {

                    file.downloadAndCheck();

                }
            }   
            
        } else  {
            
            logger.info("Component " + getName() + " doesn't need an update.");
            
        }

    }

    
    /**
     * Unlike downloadAndCheck this does not consult needsUpdating; every file whose platform
     * matches is installed, in config order, and the first failure stops the loop.
     */
    public void install() throws UpdaterException   {

        Iterator<UpdaterFile> filesIterator = files.iterator();
        while (filesIterator.hasNext())  {

            UpdaterFile file = filesIterator.next();
     
            if (file.platformMatches())   {

                file.install();

            }
        }

    }

    
    /**
     * Compares Utils.intVersion of the installed version with that of the configured one and sets
     * the flag when installed is lower; a flag set by an earlier call or by setNeedsUpdate is
     * still returned as true even if the versions now agree.
     */
    public boolean checkUpdate() {

        // Check version number.
        if (Utils.intVersion(this.getInstalledVersion()) < Utils.intVersion(getVersion())) {

            setNeedsUpdate();

        }

        if (logger.isDebugEnabled())    {
            logger.debug(this + ": " + this.getInstalledVersion() + " => " + needsUpdating());
        }

        return needsUpdating();

    }

    
    public void setNeedsUpdate() {

        needsUpdating = true;

    }

    public boolean needsUpdating()  {

        return this.needsUpdating;

    }

    
    public String xmlDump() {

        // The version attribute records the installed version, not the configured one, and each
        // file then contributes its own file line before the closing tag.
        String xml = "<" + xmlTag() + xmlNameAttribute() + " version=\"" + this.getInstalledVersion() + "\">\n";

        Iterator<UpdaterFile> filesIterator = files.iterator();
        while (filesIterator.hasNext())  {

            UpdaterFile file = filesIterator.next();
            xml = xml + file.xmlDump();

        }

        xml = xml + "</" + this.xmlTag() + ">\n";

        return xml;

    }

    
    public String toString()    {

        return this.getName()
                + " v" + this.getVersion()
                + " (" + (files != null ? files.size() : 0) + " files)";

    }
        
    
}
