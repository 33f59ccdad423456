/*
 * Extracts a zip archive into a folder named after it and records the path of each file it writes.
 * The constructor streams entries in order. Directory entries become folders, .jpg entries are
 * flattened into an image subfolder, and other files keep their relative path. Every target is
 * checked with isInside before anything is created or written. The results go into static state,
 * strPath and ofile, which the next extraction replaces, while staus on the instance reports
 * whether this run succeeded.
 */
package com.gartelor.news.tools;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip { 
    /**
     * Static, so getpath reports the folder from the latest non-.jpg entry of any instance. It
     * stays null until such an entry has been extracted.
     */
    private static String ofile; 
    /**
     * Shared by all instances and emptied at the start of each constructor, so only the latest
     * extraction's paths remain.
     */
    private static List<String> strPath = new ArrayList<String>(); 
    private boolean staus = false; 
    
    /**
     * unzip下载的压缩包
     * 
     * @param file
     */
    public UnZip(String file) {         
    if(strPath.size()!=0) 
    	strPath.clear(); 
        ZipInputStream zin = null; 
        try { 
        File olddirec = new File(file); 
        zin = new ZipInputStream(new FileInputStream( 
                file)); 
        ZipEntry entry; 
        // getNextEntry advances to the next entry. zin.read below then returns -1 at the end of
        // that entry, not at the end of the archive.
        while ((entry = zin.getNextEntry()) != null) { 
             if(entry.isDirectory()){ 
                  File directory = new File(file.replace(".zip", ""), entry 
                          .getName()); 
                  // Directory entries resolve against the extraction folder; any that land
                  // outside it are skipped.
                  if(!isInside(new File(file.replace(".zip", "")), directory)){ 
                        zin.closeEntry(); 
                        continue; 
                  } 
                  if(!directory.exists()){ 
                        if(!directory.mkdirs()) 
                            throw new IOException("cannot create " + directory); 
                  } 
                  zin.closeEntry(); 
             } 
             // Checked as a separate if rather than an else, because the directory branch above
             // falls through to here.
             if(!entry.isDirectory()){ 
                  String name=entry.getName(); 
                  // Example: entry "a/b.jpg" from "/sd/x.zip" is written to "/sd/x/image/b.jpg";
                  // the entry's folders are dropped.
                  if(name.endsWith(".jpg")){    /*筛选出图片文件*/ 
                       String filename = new File(name).getName();
                       // This local ofile shadows the static field, so .jpg entries never change
                       // what getpath returns.
                       String ofile = file.replace(".zip", "") + "/" 
                       +"image"; 
                       File fo = new File(ofile); 
                       if (!fo.exists())
                       { 
                             fo.mkdir(); 
                       } 
                       if (!isInside(fo, new File(ofile+"/"+filename)))
                       { 
                             zin.closeEntry(); 
                             continue; 
                       } 
                       FileOutputStream fout = new FileOutputStream(ofile+"/"+filename); 
                       // The path is recorded right after the stream opens, before any byte is
                       // written, so a write that fails later still leaves it in the list.
                       strPath.add(ofile+"/"+filename); 
                       DataOutputStream dout = new DataOutputStream(fout); 
                       byte[] b = new byte[1024]; 
                       int len = 0; 
                       while ((len = zin.read(b)) != -1){ 
                            dout.write(b, 0, len); 
                       } 
                       dout.close(); 
                       fout.close(); 
                       zin.closeEntry(); 
                       // Set once any file has been written; a later exception sets it back to false.
                       staus = true; 
                  } 
                  else{       /*不是图片文件则直接解压到目录下*/ 
                                         // Keeps the entry's folders: "a/b.txt" from "/sd/x.zip"
                                         // goes to "/sd/x/a/b.txt". Folder a must already exist,
                                         // made by an earlier directory entry; otherwise opening
                                         // the stream throws and the run ends.
                                         File myFile = new File(entry.getName()); 
                  ofile = file.replace(".zip", ""); 
                  File fo = new File(ofile); 
                  if (!fo.exists())
                  { 
                        fo.mkdir(); 
                  } 
                  if (!isInside(fo, new File(ofile+"/"+myFile.getPath())))
                  { 
                        zin.closeEntry(); 
                        continue; 
                  } 
                  FileOutputStream fout = new FileOutputStream(ofile+"/"+myFile.getPath()); 
                  strPath.add(ofile+"/"+myFile.getPath()); 
                  DataOutputStream dout = new DataOutputStream(fout); 
                  byte[] b = new byte[1024]; 
                  int len = 0; 
                  while ((len = zin.read(b)) != -1)
                  { 
                        dout.write(b, 0, len); 
                  } 
                  dout.close(); 
                  fout.close(); 
                  zin.closeEntry(); 
                  staus = true; 
             } 
             } 
             
        } 
        } catch (Exception e) { 
       // Any exception stops the whole extraction. Files written before it stay on disk and stay
       // listed in strPath.
       e.printStackTrace(); 
       staus = false; 
        } finally { 
            if (zin != null) { 
                try { 
                    zin.close(); 
                } catch (IOException e) { 
                    e.printStackTrace(); 
                } 
            } 
        } 
     } 
   
    /**
     * Canonical paths resolve ".." segments and links before the comparison. The trailing
     * separator keeps sibling names out: with base "/sd/x", "/sd/x/a" is inside, but "/sd/xy/a"
     * does not start with "/sd/x/" and is rejected.
     */
    private static boolean isInside(File base, File target) throws IOException { 
        String basePath = base.getCanonicalPath(); 
        String targetPath = target.getCanonicalPath(); 
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator; 
        return targetPath.equals(basePath) || targetPath.startsWith(prefix); 
    } 

    public boolean getStaus(){ 
    	return staus; 
    } 

    /**
     * Returns the shared list itself, so the next UnZip clears the list a caller is holding.
     */
    public static List<String> strPaths(){ 
    	return strPath; 
    } 
   
    public static String getpath(){ 
    	return ofile;
    }    
}
