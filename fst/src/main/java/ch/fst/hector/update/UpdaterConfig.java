/*
 * Reads the updater's XML configuration, stored in the update directory, and turns it into update
 * components. The hector and help entries are direct children of the root and are created if
 * absent, while modules sit under a modules element and are selected by their name attribute;
 * getComponentNode routes a name to the right node. getFiles builds an UpdaterFile from each file
 * child of that node. The get...Component methods build a component, call loadFromConfig on it,
 * and log rather than rethrow any lookup failure.
 */
package ch.fst.hector.update;

import ch.fst.hector.config.Config;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.module.exceptions.UnknownModuleException;
import ch.fst.hector.resource.ResourcesManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdaterConfig extends Config   {
    
    private static Logger logger = Logger.getLogger(UpdaterConfig.class);
    
    /**
     * Fallback version used wherever none is known; components return it when the config or the
     * installed version gives nothing.
     */
    public static String NO_VERSION = "0.0.0";
    
    // Stores in file
    private static String HECTOR_NODE_NAME = "hector";
    private static String HELP_NODE_NAME = "help";    
    private static String MODULES_NODE_NAME = "modules";
    private static String MODULE_NODES_NAME = "module";
    private static String VERSION_ATTRIBUTE_NAME = "version";
    private static String NAME_ATTRIBUTE_NAME = "name";
    private static String PLATFORM_ATTRIBUTE_NAME = "platform";
    private static String MD5_ATTRIBUTE_NAME = "md5";
    private static String PATH_ATTRIBUTE_NAME = "path";
    private static String FILE_NODE_NAME = "file";


    public UpdaterConfig() throws ConfigLoadingException    {

        super(true);

    }

    protected int getConfigSpace()   {
        return ResourcesManager.ABSOLUTE_SPACE;
    }

    protected String getConfigName()   {
        return "updater";
    }

    public String getRootItemName() {
        return "updater";
    }

    protected String getConfigDirectory()   {
        return UpdatesManager.getUpdateDirectory();
    }


    // Access methods
    public Node getHectorNode()   {
        // Uses getChildNodeOrCreate, so asking for the hector node adds it under the root if the
        // file lacks it; the help and modules getters below behave the same way.
        return getChildNodeOrCreate(this.getRootNode(), HECTOR_NODE_NAME);
    }

    public Node getHelpNode()   {
        return getChildNodeOrCreate(this.getRootNode(), HELP_NODE_NAME);
    }

    /**
     * Any lookup failure is logged and turned into NO_VERSION instead of being thrown.
     */
    public String getHectorVersion()  {
        
        try {
            return getVersion(HECTOR_NODE_NAME);
        } catch (UnknownModuleException ume) {
            logger.error("Could not get Hector version.", ume);
            return NO_VERSION;
        }
        
    }

    public Node getModulesNode()   {
        return getChildNodeOrCreate(this.getRootNode(), MODULES_NODE_NAME);
    }

    public Node getModuleNode(String name) throws UnknownModuleException  {

        try {
            // For the name foo the query is module[@name = 'foo'] below the modules node; a
            // missing match arrives as UnknownNodeException and is rethrown as
            // UnknownModuleException.
            return getNode(this.getModulesNode(), MODULE_NODES_NAME + "[@name = '" + name + "']");
        } catch (UnknownNodeException une)  {
            throw new UnknownModuleException(une);
        }

    }

    /**
     * Delegates to getVersion, so the names hector and help resolve to those nodes rather than to
     * a module.
     */
    public String getModuleVersion(String name)  throws UnknownModuleException   {

        return getVersion(name);

    }

    private boolean isHector(String name)   {
        return name.equals(HECTOR_NODE_NAME);
    }
    
    private boolean isHelp(String name)   {
        return name.equals(HELP_NODE_NAME);
    }
    
    private Node getComponentNode(String name) throws UnknownModuleException    {
        
        // Names are tested in order: exactly hector, then exactly help, otherwise a module of that
        // name, so a module named help would resolve to the help node instead.
        return this.isHector(name) ? this.getHectorNode() : (this.isHelp(name) ? getHelpNode() : this.getModuleNode(name));
                
    }
    
    public String getVersion(String name)  throws UnknownModuleException   {

        return getAttribute(this.getComponentNode(name), VERSION_ATTRIBUTE_NAME);

    }
    
    public String getModulePlatform(String name)  throws UnknownModuleException   {

        return getAttribute(this.getModuleNode(name), PLATFORM_ATTRIBUTE_NAME);

    }


    /**
     * Each file takes its name, path, md5 and platform attributes, in the order the file children
     * come back from getNodeList.
     */
    public ArrayList<UpdaterFile> getFiles(String name)  throws UnknownModuleException   {
        
        ArrayList<UpdaterFile> files = new ArrayList<UpdaterFile>();

        NodeList items = getNodeList(getComponentNode(name), FILE_NODE_NAME);

        for (int i = 0 ; i < items.getLength() ; i++)   {

            Node item = items.item(i);

            files.add(new UpdaterFile(
                    getAttribute(item, NAME_ATTRIBUTE_NAME),
                    getAttribute(item, PATH_ATTRIBUTE_NAME),
                    getAttribute(item, MD5_ATTRIBUTE_NAME),
                    getAttribute(item, PLATFORM_ATTRIBUTE_NAME)
                        ));
        }

        return files;
        
    }
    
    /**
     * Always returns a component; if loading throws, the error is logged and the component is
     * returned with whatever loadFromConfig had set before the failure.
     */
    public UpdaterComponent getHectorComponent()  {
        
        UpdaterComponent hectorComponent = new HectorComponent();
        
        try {
            hectorComponent.loadFromConfig(this);
        } catch (UnknownModuleException ume) {
            logger.error("Could not load Hector's config", ume);
        }
        
        return hectorComponent;
        
    }
    
    public UpdaterComponent getHelpComponent()  {
        
        UpdaterComponent helpComponent = new HelpComponent();
        
        try {
            helpComponent.loadFromConfig(this);
        } catch (UnknownModuleException ume) {
            logger.error("Could not load Help's config", ume);
        }
        
        return helpComponent;
        
    }

    public HashMap<String, UpdaterComponent> getModulesComponents()  {
               
        HashMap<String, UpdaterComponent> modules = new HashMap<String, UpdaterComponent>();

        // Collects the name attribute of every module child; each name becomes a ModuleComponent
        // keyed by that name, so a duplicated name leaves only the last entry in the map.
        String[] modulesNames = this.getValuesList(this.getModulesNode(), MODULE_NODES_NAME+ "/@name");
        
        for (int i = 0 ; i < modulesNames.length ; i++)   {

            String moduleName = modulesNames[i];
            
            UpdaterComponent moduleComponent = new ModuleComponent(moduleName);
            
            try {
                moduleComponent.loadFromConfig(this);
            } catch (UnknownModuleException ume) {
                logger.error("Could not load Module's config", ume);
            }
            
            // Added even when loading failed, so callers see every listed module.
            modules.put(moduleName, moduleComponent);

        }

        return modules;
        
    } 

}
