/*
 * Represents one named module as an update component, reading its installed version from the
 * modules manager and writing it as a module tag with a name attribute.
 */
package ch.fst.hector.update;

import ch.fst.hector.Hector;
import ch.fst.hector.module.exceptions.DamagedModuleException;
import ch.fst.hector.module.exceptions.UnreachableModuleException;

import org.apache.log4j.Logger;

public class ModuleComponent extends UpdaterComponent   {
    
    private static Logger logger = Logger.getLogger(ModuleComponent.class);
    
    public ModuleComponent(String name)    {
        
        super(name);

    }

    /**
     * A damaged or unreachable module is logged and reported as NO_VERSION, so callers always get
     * a version string instead of an exception.
     */
    public String getInstalledVersion() {
        
        try {
            return Hector.modulesManager.getModuleVersion(getName());
        } catch (DamagedModuleException dme) {
            logger.error(dme);
        } catch (UnreachableModuleException ume) {
            logger.error(ume);
        }
        
        return UpdaterConfig.NO_VERSION;

    }

    @Override
    public String xmlTag() {
        return "module";
    }

    @Override
    public String xmlNameAttribute() {
        // The leading space is needed because xmlDump appends this string directly after the tag
        // name, giving for example module name="foo".
        return " name=\"" + getName() + "\"";
    }

}
