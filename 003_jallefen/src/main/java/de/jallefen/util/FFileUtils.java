package de.jallefen.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FFileUtils
 * 
 * Helpers for files.
 */
public class FFileUtils
{
	/**
	 * Lists the files in a folder.
	 * 
	 * @param pPath the folder
	 * @return the paths of the folder's files, sorted; none if the folder doesn't exist
	 */
	public static List<String> listFiles(String pPath)
	{
		List<String> tPaths = new ArrayList<>();
		File[] tFiles = new File(pPath).listFiles(File::isFile);
		if (tFiles != null)
		{
			Arrays.sort(tFiles);
			for (File tFile : tFiles)
			{
				tPaths.add(tFile.getPath());
			}
		}
		return tPaths;
	}
}
