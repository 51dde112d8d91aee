/*
 * Lists the subdirectories of a fixed Windows Java install directory that look like a Java
 * runtime. findJREs hands each child to isJREDirectory, which requires a "lib" entry holding
 * rt.jar and a "bin" entry holding java.exe; main prints the paths found.
 */
package org.eclipse.soc.discovery.example.jrefinder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class JREFinder {
    /**
     * A child jre6 holding lib\rt.jar and bin\java.exe returns true; one with no bin entry fails
     * at the bin lookup.
     */
    public boolean isJREDirectory(File location) {
        FilenameFilter libfilter = new LibFilter();
        FilenameFilter runtimefilter = new RTFilter();
        FilenameFilter binfilter = new BinFilter();
        FilenameFilter javafilter = new JavaFilter();
        File libDirectory = null;
        File binDirectory = null;

        // listFiles returns null for a plain file or an unreadable directory, so such entries are
        // rejected here.
        File[] found = location.listFiles(libfilter);
        if(found == null || found.length <= 0) return false;
        libDirectory = found[0];

        found = location.listFiles(binfilter);
        if(found == null || found.length <= 0) return false;
        binDirectory = found[0];

        if(libDirectory == null || binDirectory == null) return false;

        // Both directories must hold their file; a lib without rt.jar returns false even when
        // java.exe is present.
        if(libDirectory.listFiles(runtimefilter).length > 0) {
            if(binDirectory.listFiles(javafilter).length > 0) {
                return true;	
            }
        }
        return false;
    }

    public Collection findJREs() {
        File[] locations = new File("C:\\Program Files\\Java").listFiles();
        Collection ret = new ArrayList();
        // The Java install directory may be missing
        if(locations == null) {
            return ret;
        }
        // The result keeps the listing's order, which File.listFiles does not define.
        for(int i = 0; i < locations.length; i++) {
            if(isJREDirectory(locations[i])) {
                ret.add(locations[i]);
            }	
        }
        return ret;
    }

    /**
     * Each filter accepts exactly one name, compared case-sensitively, and ignores the directory
     * argument.
     */
    class LibFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if(name.equals("lib")) 
                return true;
            else 
                return false;
        }
    }

    class BinFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if(name.equals("bin")) 
                return true;
            else 
                return false;
        }
    }

    class JavaFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if(name.equals("java.exe")) 
                return true;
            else 
                return false;
        }
    }

    class RTFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if(name.equals("rt.jar")) 
                return true;
            else 
                return false;
        }
    }
    
    public static void main(String[] args) {
        Collection jres = new JREFinder().findJREs();
        System.out.println("JREs are: ");
        Iterator i = jres.iterator();
        while(i.hasNext()) {
            System.out.println(((File) i.next()).getPath());
        }
    }
}
