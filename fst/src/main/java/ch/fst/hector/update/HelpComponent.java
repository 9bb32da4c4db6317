/*
 * Represents the help content as an update component: its installed version comes from HelpWindow
 * and it is written to XML as a bare help tag without a name attribute.
 */
package ch.fst.hector.update;

import ch.fst.hector.ui.help.HelpWindow;

public class HelpComponent extends UpdaterComponent   {

    public static String NAME = "help";
    
    
    public HelpComponent()    {
        
        super(NAME);
        
    }

    public String getInstalledVersion() {
        
        return HelpWindow.helpVersion();
        
    }

    @Override
    public String xmlTag() {
        return NAME;
    }   
    
    @Override
    public String xmlNameAttribute() {
        return "";
    }
    
}
