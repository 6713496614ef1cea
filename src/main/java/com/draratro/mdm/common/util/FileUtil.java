/*
 * Static helpers that check whether a path exists or is a directory, and delete a file or a whole
 * directory tree.
 */
package com.draratro.mdm.common.util;

import java.io.File;

public class FileUtil {

	public static boolean isFileExists(String filePath)
	{
		// A path that StringUtil.isEmpty rejects counts as absent, so no File is built.
		if (StringUtil.isEmpty(filePath))
		{
			return false;
		}
		
		File file = new File(filePath);
		return file.exists();
	}
	
	public static boolean isFolder(String filePath)
	{
		if (StringUtil.isEmpty(filePath))
		{
			return false;
		}
		
		File file = new File(filePath);
		if (file.exists() && file.isDirectory())
		{
			return true;
		}
		
		return false;
	}

	public static void rmFileAll(String path)
	{
		rmFileAll(new File(path));
	}
	
	/**
	 * Depth first: children are removed before their directory, because File.delete fails on a
	 * non-empty directory. A null listing is treated as empty, and delete results are ignored.
	 */
	public static void rmFileAll(File path)
	{
		if(path.isDirectory()){
			File[] fileList = path.listFiles();
		    for(File file : fileList != null ? fileList : new File[0]) {
		    	rmFileAll(file);
		    }
		}
		path.delete();
	}
}
