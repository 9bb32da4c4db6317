/*
 * Tracks one file of an update: its name, install directory, expected MD5 and optional platform
 * from the config, plus the downloaded, installed and trashed copies on disk. downloadAndCheck
 * fetches it into the update directory and verifies presence, checksum and that any existing
 * target is writable. install then moves the old target into the trash directory and either unzips
 * the download into the target's directory or copies it and compares checksums. File objects and
 * the installed checksum are computed lazily and cached, and xmlDump reports the installed
 * checksum when one is known.
 */
package ch.fst.hector.update;

import ch.fst.hector.Utils;
import ch.fst.hector.platforms.PlatFormsManager;
import ch.fst.hector.update.exceptions.DownloadFailedUpdaterException;
import ch.fst.hector.update.exceptions.InstallFailedUpdaterException;
import ch.fst.hector.update.exceptions.MD5NoMatchUpdaterException;
import ch.fst.hector.update.exceptions.NotWritableUpdaterException;
import ch.fst.hector.update.exceptions.UpdaterException;
import ch.fst.hector.update.exceptions.WrongPlatformUpdaterException;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class UpdaterFile {
    
    private static Logger logger = Logger.getLogger(UpdaterFile.class);
    
    private String name;
    private String md5;
    private String path;
    /**
     * An empty string matches every platform in platformMatches; any other value must equal the
     * current platform's name.
     */
    private String platform;
    
    private File downloadedFile;
    private String downloadedMD5;
    private boolean downloaded;
    
    private File installedFile;
    private String installedMD5;
    private boolean installed;
    
    private File trashedFile;
    

    public UpdaterFile(String name, String path, String md5) {
        
        this.name = name;
        this.path = path;
        this.md5 = md5;

    }
    
    public UpdaterFile(String name, String path, String md5, String platform) {

        this(name, path, md5);
        this.platform = platform;

    }   
    
    public String getName() {
        return this.name;
    }
    
    public String getMD5() {
        return this.md5;
    }
    
    public String getPlatform() {
        return this.platform;
    }

    public String getPath() {
        return path;
    }
    
    public boolean platformMatches()   {
        
        if (!this.platform.isEmpty() && !this.platform.equals(PlatFormsManager.getCurrentPlatForm().getName()))   {
            
              return false;  
              
        }
        
        return true;
        
    }
    

    // Downloaded file functions
    public String downloadedPath()  {
        
        // The update directory string is joined directly to the name, so it must end with a
        // separator to name a file inside that directory.
        return UpdatesManager.getUpdateDirectory() + this.getName();
        
    }
    
    private File downloadedFile() {
        
        // Cached after first use, so later changes to the update directory are not picked up by
        // this object.
        if (this.downloadedFile == null)    {
            this.downloadedFile = new File(this.downloadedPath());
        }
        
        return this.downloadedFile;
        
    }
    
    public String downloadedMD5()   {
        
        return downloadedMD5;
        
    }
   
    
    /**
     * Checks run in order and stop at the first failure: wrong platform, then a missing download,
     * then a downloaded checksum differing from the configured one, then an existing target that
     * cannot be written. The string returned by UpdatesManager.downloadFile is kept as
     * downloadedMD5 for these comparisons and for installByCopying, and downloaded becomes true
     * only after every check passes.
     */
    public void downloadAndCheck() throws UpdaterException  {
        
        if (!this.platformMatches()) {
            
            throw new WrongPlatformUpdaterException(this.toString());
            
        }
        
        if (logger.isDebugEnabled())    {
            logger.debug("Downloading " +  this);
        }
        
        // Download new file and MD5 file
        downloadedMD5 = UpdatesManager.downloadFile(this.getName());
        
        // Downloaded file exist ?
        if (!downloadedFile().exists()) {
            
            throw new DownloadFailedUpdaterException(this.toString() );
            
        // Files' MD5 check
        } else if (!this.downloadedMD5().equals(this.getMD5())) {
            
            throw new MD5NoMatchUpdaterException(this.toString() + " ≠ " + this.downloadedMD5()  );
            
        // Installation path ok ?
        } else if (installedFile().exists() && !installedFile().canWrite()) {
            
            // A target that does not exist yet is accepted; only an existing one that cannot be
            // written is rejected.
            throw new NotWritableUpdaterException(this.toString());
            
        }
        
        downloaded = true;
        
    }
    
    
    public boolean getDownloaded()  {
        
        return downloaded;
        
    }
    
    private String installedName()    {
        
        if (isZip()) {
            
            // Strips the four-character .zip suffix, so docs.zip is installed under the name docs.
            return this.getName().substring(0, this.getName().length() - 4);
            
        }
        
        return this.getName();

    }
    
    
    public String installedPath()   {
        
        // With path modules/foo and name foo.jar this gives modules/foo/foo.jar.
        return this.getPath() + "/" + installedName();
        
    }
    
    private File installedFile()   {
        
        if (this.installedFile == null)  {
            
            this.installedFile = new File(this.installedPath());
            
        }
        
        return this.installedFile;
        
    }
    
    private String extension()    {
        
        // Takes the last four characters, which is exactly the length of .zip used by isZip.
        return this.getName().substring( this.getName().length() - 4);
        
    }
    
    private File installedParent ()    {
        
        return installedFile().getParentFile();
        
    }
    
    public String installedMD5()   {
        
        if (installedMD5 == null)   {
            
            // Empty when the target is missing or is a directory; the result is cached, so a value
            // computed before installing stays until installByCopying overwrites it.
            installedMD5 = (installedFile().exists() && installedFile().isFile()) ? Utils.calculateMD5Checksum(installedFile()) : "";
            
        }
        
        return installedMD5;
        
    }
    
    public String trashedPath()    {
        
        // Uses installedName, so the trashed copy of an unzipped archive is named without .zip.
        return UpdatesManager.getTrashDirectory() + this.installedName();
        
    }
    
    private File trashedFile()   {
        
        if (this.trashedFile == null)  {
            
            this.trashedFile = new File(this.trashedPath());
            
        }
        
        return this.trashedFile;
        
    }
    
    private void installByMoving() throws UpdaterException   {
        
        if ( !downloadedFile().renameTo(installedFile()) ) {
            
            throw new InstallFailedUpdaterException("Move failed: " + this.toString() );
            
        }
        
    }
    
    private void installByCopying() throws UpdaterException {
        
        try {
            
            // Utils.copyFile returns a checksum that is stored as installedMD5, so the comparison
            // below uses the copied file's checksum rather than a recomputed one.
            installedMD5 = Utils.copyFile(downloadedFile(), installedFile());
            
            if (!this.installedMD5().equals(this.downloadedMD5())) {
                
                throw new MD5NoMatchUpdaterException(this.toString());
                
            } else if (!installedFile().exists())  {
                
                throw new InstallFailedUpdaterException(this.toString() );
                
            }
            
        } catch (NoSuchAlgorithmException nsae) {
            
            // Checksum and I/O failures from copying are both wrapped as install failures carrying
            // their cause.
            throw new InstallFailedUpdaterException(this.toString(), nsae);
            
        } catch (IOException ioe) {
            
            throw new InstallFailedUpdaterException(this.toString(), ioe);
            
        }
        
    }
    
    private boolean isZip()     {
        
        return this.extension().equals(".zip");
        
    }
    
    /**
     * Relies on a prior downloadAndCheck for the downloaded file and checksum. The platform check
     * runs before the try and keeps its own exception type, while every failure inside the try is
     * rethrown as InstallFailedUpdaterException; installed becomes true only when all steps
     * succeed.
     */
    public void install() throws UpdaterException {
        
        if (!this.platformMatches()) {
            
            throw new WrongPlatformUpdaterException(this.toString());
            
        }
        
        if (logger.isDebugEnabled())    {
            logger.debug("Installing " + this);
        }
        
        try {
            
            // An existing target is moved into the trash directory before the new file is written.
            if (installedFile().exists()) {
                
                installedFile().renameTo(trashedFile());
                
            }
            
            if (!installedParent().exists())   {
                
                // Created so the copy or unzip has a destination directory.
                installedParent().mkdirs();
                
            }
            
            if (isZip())    {
                
                // Archives are unpacked into the target's parent directory instead of being
                // copied, so no checksum of the extracted contents is taken here.
                Utils.unzip(downloadedFile(), installedParent());
              
            } else {
                
                installByCopying();
                
            }
            
        } catch (Throwable t) {
            
            throw new InstallFailedUpdaterException(this.toString(), t);
            
        }
                
        installed = true;
        
    }
    
    public boolean getInstalled()  {
        
        return this.installed;
        
    }
    
    public String xmlDump() {
        
        // The md5 attribute holds the installed checksum when one could be computed, otherwise the
        // configured one; the platform attribute is written only when it is non-empty.
        return "<file"
                         + " name=\"" + this.getName() + "\""
                         + " path=\"" + this.getPath() + "\""
                         + (platform.isEmpty() ? "" : (" platform=\"" + this.getPlatform() + "\""))
                         + " md5=\"" + (this.installedMD5().isEmpty() ? this.getMD5() : installedMD5()) + "\"/>\n";
        
    }
    
    public String toString()    {
        
        // Used as the message of every updater exception thrown from this class.
        return this.getPath() + "/" + this.getName() + ": " +  this.getMD5();
        
    }

}
