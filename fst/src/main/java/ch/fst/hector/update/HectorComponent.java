/*
 * Represents the application itself as an update component whose installed version comes from
 * Hector and whose XML tag is its own name, with no name attribute.
 */
package ch.fst.hector.update;

import ch.fst.hector.Hector;

public class HectorComponent extends UpdaterComponent   {

    
    public HectorComponent()    {
        
        super(Hector.NAME);
        
    }

    public String getInstalledVersion() {
        
        return Hector.getVersion();
        
    }

    @Override
    public String xmlTag() {
        return getName();
    }

    @Override
    public String xmlNameAttribute() {
        return "";
    }
 
}
