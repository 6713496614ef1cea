/*
 * Turns frame-memory clip files (.sfa, .sfm, .sfh) into 24-bit BMP thumbnails kept in a
 * "thumbnail" subfolder beside each source, named after the source with ".bmp" appended.
 * callGenerateThumbnail skips sources whose thumbnail is newer, queues each thumbnail path once
 * through a static pending list, and hands a task to a static fixed-size pool; a path stays
 * pending until removeWaitThumbnail is called with it. generateThumbnail reads the clip header to
 * choose a format, loads the frame data and calls fmemThumbnailGet, which writes the BMP header
 * and pixels by sampling the frame through the get_*_data readers and get_RGB.
 */
package com.draratro.mdm.common.thumbnail;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.common.util.FileUtil;
import com.draratro.mdm.gui.common.BrowserLayoutConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FmemThumbnail {
    private static CustomLogger logger = new CustomLogger(FmemThumbnail.class);
	private static final boolean FM_THUMBNAIL_SPEEDUP_ODD_ONLY = true;

	// waiting thumbnail
	private static Vector<String> waitFilePathSet = new Vector<String>();

	/**
	 * Shared pool that runs every generation task queued by callGenerateThumbnail, sized by
	 * BrowserLayoutConst.FixedThreadCount. Once shutdownThumbnailThread has run, the pool rejects
	 * further execute calls with RejectedExecutionException.
	 */
	private static ExecutorService exec =
        Executors.newFixedThreadPool(BrowserLayoutConst.FixedThreadCount);

	/**
	 * Together with THUMBNAIL_EXT this gives the layout <source folder>/thumbnail/<source
	 * name>.bmp, built both by getThumbnailPath and by the one-argument generateThumbnail.
	 */
	public static final String THUMBNAIL_FOLDER_NAME = "thumbnail";
	public static final String THUMBNAIL_EXT = ".bmp";
	
	// Status Code
	public static final int OK                 =		0;
	/**
	 * fmemThumbnailGet returns OK or ERROR; generateThumbnail treats anything but OK as failure.
	 */
	public static final int ERROR              =		-1;

	// The Format of Clip
	final static int VFMT_480i_59    =	0;
	final static int VFMT_576i_50    =	1;
	final static int VFMT_720P_59    =	2;
	final static int VFMT_1080i_50   =	3;
	final static int VFMT_1080i_59   =	4;
	final static int VFMT_1080i_60   =	5;
	final static int VFMT_1080P_23   =	6;
	final static int VFMT_1080P_24   =	7;
	final static int VFMT_1080P_25   =	8;
	final static int VFMT_1080P_29   =	9;
	final static int VFMT_1080P_30   =	10;
	final static int VFMT_720P_50    =  11;
	final static int VFMT_1080P_50   = 12;
	final static int VFMT_1080P_59    = 13;

	// Color Space
	final static int COLOR_SPACE_SD  =	0;
	/**
	 * Selects the colour matrix in get_RGB; fmemThumbnailGet sets HD for the 720 and 1080 formats
	 * and SD for 480i and 576i.
	 */
	final static int COLOR_SPACE_HD	=	1;

	// Maximum Thumbnail Lines
	final static int THUMBNAIL_LINE_MAX = 144;
	/**
	 * Thumbnail height used by generateThumbnail; fmemThumbnailGet refuses heights above
	 * THUMBNAIL_LINE_MAX. With 36 lines a 4:3 clip gives a 48-pixel-wide image and a 16:9 clip a
	 * 64-pixel-wide one.
	 */
	public static final int THUMBNAIL_LINES  =  36;

	// Data Structure
	static class FM_INFO{
	    /**
	     * COLOR_SPACE_SD or COLOR_SPACE_HD; chooses which matrix get_RGB applies.
	     */
	    long ColorSpace;
	    /**
	     * Active samples per line; fmemThumbnailGet divides it by the thumbnail width to get the
	     * horizontal step xmag.
	     */
	    long Width;
	    /**
	     * Lines in the first field; for progressive formats it holds the whole frame height.
	     */
	    long Height1;
	    /**
	     * Lines in the second field; zero marks a progressive format, and the three sample readers
	     * test it to pick progressive row addressing.
	     */
	    long Height2;
	    /**
	     * Bytes per stored row in the source buffer, larger when ancillary rows are present; every
	     * row address in the readers is a multiple of it.
	     */
	    long SizeLine;
	    /**
	     * Byte offset added to every luma and chroma address.
	     */
	    long Blank1;
	    /**
	     * Blank2 and Blank3 are further byte offsets added only to chroma addresses, ahead of the
	     * chroma rows.
	     */
	    long Blank2;
	    long Blank3;
	    long Blank4;
	    long Blank5;
	    boolean IsAncillary;
	    /**
	     * Rows taken by luma when ancillary data is present; chroma addresses then skip this many
	     * rows instead of Height1 or Height1 + Height2.
	     */
	    long HeightAncillary;
	    /**
	     * Vertical blanking rows; fmemThumbnailGet adds half of this to every sampled line
	     * position.
	     */
	    long BlankV;
	    /**
	     * Extra bytes added before the chroma rows when ancillary data is present.
	     */
	    long Blank6;
	    /**
	     * The format code; the readers use it to pick the special ancillary layouts of 720P_59,
	     * 480i_59 and 1080P_23/24.
	     */
	    int Type;
	}
	
	/**
	 * One converted sample; get_RGB leaves each channel in 0..255, held as long so the averaging
	 * in fmemThumbnailGet cannot overflow.
	 */
	static class RGB{
	    long B;
	    long G;
	    long R;
	}
	
	/**
	 * End thumbnail thread.<br>
	 * 
	 */
	public static void shutdownThumbnailThread()
	{
		// shutdownNow attempts to interrupt running tasks and discards queued ones; any exception
		// it throws is ignored.
		try{
			exec.shutdownNow();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Get Thumbnail Path.<br>
	 * 
	 * @param file Target File
	 * @return String Thumbnail Path
	 */
	public static String getThumbnailPath(File file)
	{
		// On a system using / as separator, /clips/a.sfm gives /clips/thumbnail/a.sfm.bmp; the
		// source extension is kept in front of ".bmp".
		String folderPath = file.getParent();
		return folderPath + File.separator + FmemThumbnail.THUMBNAIL_FOLDER_NAME +
								File.separator + file.getName() + FmemThumbnail.THUMBNAIL_EXT;
	}
	
	/**
	 * Get Thumbnail File.<br>
	 * 
	 * @param file Target File
	 * @return File File of Thumbnail
	 */
	public static File getThumbnailFile(File file)
	{
		return new File(getThumbnailPath(file));
	}
	
	/**
	 * Judge Whether Thumbnail Exists.<br>
	 * 
	 * @param file Target File
	 * @return boolean Judge result
	 */
	public static boolean existThumbnail(File file)
	{
		File thumbnailFile = getThumbnailFile(file);
		return thumbnailFile.exists();
	}

	public static boolean isMdmImageFile(File file)
	{
		// The extension test ignores case, so A.SFH also matches.
		String lowername = file.getName().toLowerCase();
		
		if(lowername.endsWith(".sfa") || lowername.endsWith(".sfm")
				|| lowername.endsWith(".sfh"))
			return true;
		
		return false;
	}
	
	public static void removeThumbnailCase(File file)
	{
		String lowername = file.getName().toLowerCase();
		// Only the three clip extensions accepted by isMdmImageFile trigger removal; any other
		// file is left alone.
		if(lowername.endsWith(".sfa") || lowername.endsWith(".sfm")
				|| lowername.endsWith(".sfh"))
						FmemThumbnail.rmThumbnail(file);
	}
	
	/**
	 * Remove Thumbnail.<br>
	 * 
	 * @param file Target File
	 */
	public static void rmThumbnail(File file)
	{
		File thumbnailFile = getThumbnailFile(file);
		if(thumbnailFile.exists())
			thumbnailFile.delete();
	}

	/**
	 * Judge Whether Thumbnail Exists and is Newer than the File.<br>
	 * 
	 * @param file Target File
	 * @return boolean Judge result
	 */
	public static boolean existThumbnailAndNewer(File file)
	{
		File thumbnailFile = getThumbnailFile(file);
		if(!thumbnailFile.exists())
			return false;

		// The comparison is strict: equal timestamps count as stale and the thumbnail is rebuilt.
		// A missing source has lastModified 0, so any existing thumbnail counts as newer.
		long time = file.lastModified();
		long thumbnailTime = thumbnailFile.lastModified();

		return thumbnailTime > time;
	}
	
	/**
	 * Call generate thumbnail function.<br>
	 * 
	 * @param file Target File
	 */
	public static void callGenerateThumbnail(File file)
	{
		// Nothing is queued when an up-to-date thumbnail already exists.
		if(!FmemThumbnail.existThumbnailAndNewer(file))
		{
			// The key is the thumbnail path, not the source path; false means this thumbnail is
			// already pending, so no second task is submitted.
			if(!FmemThumbnail.addWaitThumbnail(FmemThumbnail.getThumbnailPath(file)))
				return;
			
			// .sfh sources get their own task type; the absolute path is lowercased so the
			// extension test ignores case.
			boolean isSfh = (file.getAbsolutePath().toLowerCase().endsWith(".sfh"));
			if(isSfh)
				exec.execute(new ThumbnailForSFHGenerateThread(file));
			else
				exec.execute(new ThumbnailGenerateThread(file));
		}
	}
	
	/**
	 * Add Thumbnail Wait List.<br>
	 * 
	 * @param waitThumbnailFilePath Target File Path
	 * @return boolean Judge Result
	 */
	private static boolean addWaitThumbnail(String waitThumbnailFilePath)
	{
		// Returning false tells callGenerateThumbnail that a task for this thumbnail is still
		// pending.
		if(waitFilePathSet.contains(waitThumbnailFilePath))
			return false;

		waitFilePathSet.add(waitThumbnailFilePath);
		return true;
	}
	/**
	 * Remove Thumbnail Wait List.<br>
	 * 
	 * @param waitThumbnailFilePath Target File Path
	 */
	public static void removeWaitThumbnail(String waitThumbnailFilePath)
	{
		// Must be called once generation of this path ends; otherwise callGenerateThumbnail never
		// queues that thumbnail again.
		waitFilePathSet.remove(waitThumbnailFilePath);
	}
	/**
	 * Judge Whether on thumbnail wait List.<br>
	 * 
	 * @param waitThumbnailFilePath Target File Path
	 * @return boolean Judge Result
	 */
	public static boolean isWaitThumbnail(String waitThumbnailFilePath)
	{
		// True from addWaitThumbnail until removeWaitThumbnail for the same string; paths must
		// match exactly as getThumbnailPath builds them.
		return waitFilePathSet.contains(waitThumbnailFilePath);
	}

	/**
	 * Generate Thumbnail Function(Normal).<br>
	 * 
	 * @param srcPath Source File
	 * @return boolean Generate success or not
	 */
	public static boolean generateThumbnail(String srcPath) 
	{
		File srcFile = new File(srcPath);
		String srcName  = srcFile.getName();
		String srcFolderPath = srcFile.getParent();
		// Builds the same location that getThumbnailPath would produce for this source.
		String dstFolderPath = srcFolderPath + File.separator + FmemThumbnail.THUMBNAIL_FOLDER_NAME;
		File dstFolder = new File(dstFolderPath);
		if(!dstFolder.exists()){
			// Only the thumbnail folder itself is created, so the source folder must already
			// exist.
			dstFolder.mkdir();
		}else{
			// A plain file named "thumbnail" blocks output, and generation fails instead of
			// writing over it.
			if(!dstFolder.isDirectory()){
				logger.error(LogMarkerId.OUTPUT, "Thumbnail folder exists but not Folder.");
				return false;
			}
		}
		String dstPath = dstFolderPath + File.separator + srcName + THUMBNAIL_EXT;
		
		// The .sfh folder handling happens in the two-argument form this delegates to.
		return generateThumbnail(srcPath, dstPath);
	}

	/**
	 * Generate Thumbnail Function.<br>
	 * 
	 * @param srcPath Source File
	 * @param dstPath Destination Path
	 * @return boolean Generate success or not
	 */
	public static boolean generateThumbnail(String srcPath, String dstPath){
		// An .sfh source may be a folder; then the first entry listFiles returns is used as the
		// frame file, and listFiles gives no ordering guarantee. An empty or unreadable folder
		// yields false.
		if(srcPath.toLowerCase().endsWith(".sfh") && FileUtil.isFolder(srcPath)){
			File[] srcFiles = null;
			File srcFile = new File(srcPath);
			srcFiles = srcFile.listFiles();
			if(srcFiles == null || srcFiles.length == 0){
				return false;
			}
			srcFile = srcFiles[0];
			srcPath = srcFile.toString();
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			fis = new FileInputStream(srcPath);
			
			//read header
			byte[] header = new byte[64];
			// The first 64 bytes are a header; only bytes 48, 49 and 52 to 55 are used from it.
			fis.read(header);			
			// Low four bits of byte 48 nonzero means the frame holds ancillary rows, which changes
			// row size and addressing in fmemThumbnailGet.
			boolean isAncillary = ((header[48] & 0x0F) != 0);
			// Byte 49 is taken as a VFMT_* code; a value outside 0 to 13, negative ones included,
			// makes fmemThumbnailSizeGet return 0 and fmemThumbnailGet return ERROR, so generation
			// fails.
			int format = header[49];
			// When byte 48 is zero the format byte is replaced by a choice based on the big-endian
			// 32-bit value in bytes 52 to 55; only four values are recognised, and any other makes
			// generation fail, with the finally block still closing the input.
			if(header[48] == 0){
				long fmSizeYC = (byte2int(header[52]) << 24) +
				 			    (byte2int(header[53]) << 16) +
								(byte2int(header[54]) << 8) +
								(byte2int(header[55]) << 0);
				if(fmSizeYC == 471360L){
					format = VFMT_480i_59;
				}else if(fmSizeYC == 555840L){
					format = VFMT_576i_50;
				}else if(fmSizeYC == 2594400L){
					format = VFMT_1080i_50;
				}else if(fmSizeYC == 1153600L){
					format = VFMT_720P_59;
				}else{
					return false;
				}
			}
			// For 36 lines this is 6966 bytes for 16:9 formats and 5238 for 4:3, exactly what
			// fmemThumbnailGet writes.
			long size = fmemThumbnailSizeGet(THUMBNAIL_LINES, format);
			// Fixed-size frame buffer filled by one read call; any part the read does not fill
			// stays zero, and the readers index into it by computed byte address.
			byte[] fmbuf = new byte[8083824];
			byte[] tnbuf = new byte[(int)size];
			// The stream is already past the 64-byte header, so frame data starts at index 0 of
			// fmbuf.
			fis.read(fmbuf);
			
			// The output file is only created after conversion succeeds, so on ERROR no thumbnail
			// file appears.
			int ret = fmemThumbnailGet(fmbuf, tnbuf, format, FmemThumbnail.THUMBNAIL_LINES, isAncillary);
			if(ret != FmemThumbnail.OK){
				return false;
			}
			// FileOutputStream replaces any thumbnail already at dstPath.
			fos = new FileOutputStream(dstPath);
			fos.write(tnbuf);
			return true;
		}catch (IOException e){
			logger.error(LogMarkerId.OUTPUT, "Thumbnail Geration Error : " + e.toString());
			return false;
		}finally{
			// Both streams are closed on every exit path, including the early returns inside the
			// try.
			if(fis != null){
				try{
					fis.close();
				}catch(Exception e){}
			}
			if(fos != null){
				try{
					fos.close();
				}catch(Exception e){}
			}	
		}
	}
	
	/**
	 * Calculate the BMP file size of a thumbnail.<br>
	 * 
	 * @param biHeight Thumbnail height
	 * @param format Clip format
	 * @return long BMP file size, 0 for an illegal format
	 */
	public static long fmemThumbnailSizeGet(long biHeight, int format){
	    long biWidth;   // Width of Thumbnail
	    long biSizeImage;   // Data Size
	    long bfSize;        // File Size

	    // Width follows the display aspect with integer division: height 36 gives 48 for 4:3 and
	    // 64 for 16:9, and height 10 gives 40 / 3 = 13 for 4:3.
	    switch (format) {
	    case VFMT_480i_59:      // 4:3
	    case VFMT_576i_50:
	        biWidth = biHeight * 4 / 3;
	        break;

	    case VFMT_720P_59:      // 16:9
	    case VFMT_720P_50:
	        biWidth = biHeight * 16 / 9;
	        break;

	    case VFMT_1080i_50:     // 16:9
	    case VFMT_1080i_59:
	    case VFMT_1080i_60:
	    case VFMT_1080P_23:
	    case VFMT_1080P_24:
	    case VFMT_1080P_25:
	    case VFMT_1080P_29:
	    case VFMT_1080P_30:
	    case VFMT_1080P_50:
	    case VFMT_1080P_59:
	        biWidth = biHeight * 16 / 9;
	        break;

	    // An unknown format yields 0, which generateThumbnail turns into an empty buffer;
	    // fmemThumbnailGet then rejects the same format before writing.
	    default:
	        logger.info(LogMarkerId.INFO, "Illegal Format.");
	        return 0;
	    }

	    biSizeImage = biWidth * 3;                          // Width x BPP(3) = Wx3
	    // BMP rows are padded to a multiple of 4 bytes: 47 pixels give 141 bytes, padded by (4 -
	    // 1) % 4 = 3 to 144, while 48 pixels give 144 with no padding.
	    biSizeImage = biSizeImage + (4 - biSizeImage % 4) % 4;      // Width x BPP with Filed(word)
	    biSizeImage = biSizeImage * biHeight;

	    // 54 is the 14-byte file header plus the 40-byte information header.
	    bfSize = biSizeImage + 54;

	    return bfSize;
	}
	
	/**
	 * Convert frame memory data into a 24bit BMP thumbnail.<br>
	 * 
	 * @param src Source frame memory data
	 * @param dst Destination BMP data
	 * @param format Clip format
	 * @param biHeight Thumbnail height
	 * @param isAncillary Whether the data contains ancillary lines
	 * @return int OK or ERROR
	 */
	public static int fmemThumbnailGet(byte[] src, byte[] dst, int format, int biHeight, boolean isAncillary)
	{
	    long biWidth;   // Width of Thumbnail
	    long biSizeImage;   // Data Size
	    long bfSize;        // File Size
	    long xpos, ypos;
	    long offset;
	    long line, dot;
	    long biCount;
	    long len;
	    long blank;
	    long xmag, ymag;

	    // Preconditions: dst holds at least fmemThumbnailSizeGet(biHeight, format) bytes and
	    // starts zeroed, since only the nonzero header bytes are written; src holds the frame laid
	    // out as FM_INFO describes.
	    FM_INFO  fm = new FM_INFO();
	    fm.IsAncillary = isAncillary;
	    fm.HeightAncillary = 0;
	    fm.BlankV = 0;
	    fm.Blank6 = 0;
	    fm.Type = format;

	    // Heights above 144 are refused before anything is written to dst.
	    if (biHeight > THUMBNAIL_LINE_MAX) {
	    	logger.info(LogMarkerId.INFO, "Height too big.");
	        return ERROR;
	    }
	    // Each case fills FM_INFO with the stored frame layout of that format, with and without
	    // ancillary rows, and sets the width by aspect ratio as fmemThumbnailSizeGet does.
	    switch (format) {
	    case VFMT_480i_59:      // 4:3
	        fm.ColorSpace = COLOR_SPACE_SD;
	        fm.Width   = 720;
	        fm.Height1 = 244;
	        fm.Height2 = 243;
	        // 480i is the one format whose two layouts also differ in Blank2 and Blank4, not only
	        // in row size and ancillary fields.
	        if (fm.IsAncillary){
	            fm.SizeLine = 1072;
	            fm.HeightAncillary = 525;
	            fm.BlankV = 38;
	            fm.Blank6 = 1841;
	            fm.Blank1  = 0  * fm.SizeLine;
	            fm.Blank2  = 0  * fm.SizeLine;
	            fm.Blank3  = 1  * fm.SizeLine;
	            fm.Blank4  = 0  * fm.SizeLine;
	            fm.Blank5  = 1  * fm.SizeLine;
	        }else{
	            fm.SizeLine = 960;
	            fm.HeightAncillary = 0;
	            fm.BlankV = 0;
	            fm.Blank6 = 0;
	            fm.Blank1  = 0  * fm.SizeLine;
	            fm.Blank2  = 3  * fm.SizeLine;
	            fm.Blank3  = 1  * fm.SizeLine;
	            fm.Blank4  = 3  * fm.SizeLine;
	            fm.Blank5  = 1  * fm.SizeLine;
	        }
	        biWidth = biHeight * 4 / 3;
	        break;

	    case VFMT_576i_50:      // 4:3
	        fm.ColorSpace = COLOR_SPACE_SD;
	        fm.Width   = 720;
	        fm.Height1 = 288;
	        fm.Height2 = 288;
	        if (fm.IsAncillary){
	            fm.SizeLine = 1080;
	            fm.HeightAncillary = 625;
	            fm.BlankV = 49;
	            fm.Blank6 = 0;
	        } else {
	            fm.SizeLine = 960;
	            fm.HeightAncillary = 0;
	            fm.BlankV = 0;
	            fm.Blank6 = 0;
	        }
	        fm.Blank1  = 0 * fm.SizeLine;
	        fm.Blank2  = 3 * fm.SizeLine;
	        fm.Blank3  = 0 * fm.SizeLine;
	        fm.Blank4  = 3 * fm.SizeLine;
	        fm.Blank5  = 0 * fm.SizeLine;
	        biWidth = biHeight * 4 / 3;
	        break;

	    case VFMT_720P_59:      // 16:9
	        fm.ColorSpace = COLOR_SPACE_HD;
	        fm.Width   = 1280;
	        fm.Height1 = 720;
	        fm.Height2 = 0;
	        if (fm.IsAncillary){
	            fm.SizeLine = 2062;
	            fm.HeightAncillary = 750;
	            fm.BlankV = 30;
	            fm.Blank6 = 1126;
	        } else {
	            fm.SizeLine = 1600;
	            fm.HeightAncillary = 0;
	            fm.BlankV = 0;
	            fm.Blank6 = 0;
	        }
	        fm.Blank1  = 0  * fm.SizeLine;
	        fm.Blank2  = 0  * fm.SizeLine;
	        fm.Blank3  = 1  * fm.SizeLine;
	        fm.Blank4  = 0  * fm.SizeLine;
	        fm.Blank5  = 1  * fm.SizeLine;
	        biWidth = biHeight * 16 / 9;
	        break;

	    case VFMT_720P_50:      // 16:9
	        fm.ColorSpace = COLOR_SPACE_HD;
	        fm.Width   = 1280;
	        fm.Height1 = 720;
	        fm.Height2 = 0;
	        if (fm.IsAncillary){
	            fm.SizeLine = 2475;
	            fm.HeightAncillary = 750;
	            fm.BlankV = 30;
	            fm.Blank6 = 751;
	        } else {
	            fm.SizeLine = 1600;
	            fm.HeightAncillary = 0;
	            fm.BlankV = 0;
	            fm.Blank6 = 0;
	        }
	        fm.Blank1  = 0  * fm.SizeLine;
	        fm.Blank2  = 0  * fm.SizeLine;
	        fm.Blank3  = 1  * fm.SizeLine;
	        fm.Blank4  = 0  * fm.SizeLine;
	        fm.Blank5  = 1  * fm.SizeLine;
	        biWidth = biHeight * 16 / 9;
	        break;

	    case VFMT_1080i_50:     // 16:9
	    case VFMT_1080P_25:
	    case VFMT_1080P_50:
	        fm.ColorSpace = COLOR_SPACE_HD;
	        fm.Width   = 1920;
	        fm.Height1 = 540;
	        fm.Height2 = 540;
	        if (fm.IsAncillary){
	            fm.SizeLine = 3300;
	            fm.HeightAncillary = 1125;
	            fm.BlankV = 45;
	            fm.Blank6 = 0;
	        } else {
	            fm.SizeLine = 2400;
	            fm.HeightAncillary = 0;
	            fm.BlankV = 0;
	            fm.Blank6 = 0;
	        }
	        fm.Blank1  = 0  * fm.SizeLine;
	        fm.Blank2  = 0  * fm.SizeLine;
	        fm.Blank3  = 1  * fm.SizeLine;
	        fm.Blank4  = 0  * fm.SizeLine;
	        fm.Blank5  = 1  * fm.SizeLine;
	        biWidth = biHeight * 16 / 9;
	        break;

	    case VFMT_1080i_59:     // 16:9
	    case VFMT_1080i_60:
	    case VFMT_1080P_29:
	    case VFMT_1080P_30:
	    case VFMT_1080P_59:
	        fm.ColorSpace = COLOR_SPACE_HD;
	        fm.Width   = 1920;
	        fm.Height1 = 540;
	        fm.Height2 = 540;
	        if (fm.IsAncillary){
	            fm.SizeLine = 2750;
	            fm.HeightAncillary = 1125;
	            fm.BlankV = 45;
	            fm.Blank6 = 2252;
	        } else {
	            fm.SizeLine = 2400;
	            fm.HeightAncillary = 0;
	            fm.BlankV = 0;
	            fm.Blank6 = 0;
	        }
	        fm.Blank1  = 0  * fm.SizeLine;
	        fm.Blank2  = 0  * fm.SizeLine;
	        fm.Blank3  = 1  * fm.SizeLine;
	        fm.Blank4  = 0  * fm.SizeLine;
	        fm.Blank5  = 1  * fm.SizeLine;
	        biWidth = biHeight * 16 / 9;
	        break;

	    case VFMT_1080P_23:     // 16:9
	    case VFMT_1080P_24:
	        fm.ColorSpace = COLOR_SPACE_HD;
	        fm.Width   = 1920;
	        fm.Height1 = 540;
	        fm.Height2 = 540;
	        if (fm.IsAncillary){
	            fm.SizeLine = 3437;
	            fm.HeightAncillary = 1125;
	            fm.BlankV = 45;
	            fm.Blank6 = 2815;
	        } else {
	            fm.SizeLine = 2400;
	            fm.HeightAncillary = 0;
	            fm.BlankV = 0;
	            fm.Blank6 = 0;
	        }
	        fm.Blank1  = 0  * fm.SizeLine;
	        fm.Blank2  = 0  * fm.SizeLine;
	        fm.Blank3  = 1  * fm.SizeLine;
	        fm.Blank4  = 0  * fm.SizeLine;
	        fm.Blank5  = 1  * fm.SizeLine;
	        biWidth = biHeight * 16 / 9;
	        break;

	    // Unknown format codes return ERROR without writing dst.
	    default:    // Not allowed
	    	logger.info(LogMarkerId.INFO, "Illegal Format.");
	        return ERROR;
	    }


	    // Same size calculation as fmemThumbnailSizeGet, so the two must change together.
	    biSizeImage = biWidth * 3;                          // Width x BPP(3) = Wx3
	    biSizeImage = biSizeImage + (4 - biSizeImage % 4) % 4;      // Width x BPP with Filed(word)
	    biSizeImage = biSizeImage * biHeight;

	    bfSize = biSizeImage + 54;

	    // BMP File Header (14bytes)
	    dst[0] = 'B';
	    dst[1] = 'M';
	    // Multi-byte BMP fields are written little-endian by dividing by 256^n and keeping the low
	    // byte; bfSize 6966 (0x1B36) becomes 0x36, 0x1B, 0, 0.
	    dst[2] = (byte)((bfSize / 0x00000001) % 0x100);
	    dst[3] = (byte)((bfSize / 0x00000100) % 0x100);
	    dst[4] = (byte)((bfSize / 0x00010000) % 0x100);
	    dst[5] = (byte)((bfSize / 0x01000000) % 0x100);
	    // Pixel data starts at byte 54 (0x36).
	    dst[ 10 ] = 0x00000036;

	    // BMP Information Header
	    dst[ 14 ] = 0x00000028;
	    dst[ 18 ] = (byte)((biWidth / 0x00000001) % 0x100);
	    dst[ 19 ] = (byte)((biWidth / 0x00000100) % 0x100);
	    dst[ 20 ] = (byte)((biWidth / 0x00010000) % 0x100);
	    dst[ 21 ] = (byte)((biWidth / 0x01000000) % 0x100);
	    dst[ 22 ] = (byte)((biHeight / 0x00000001) % 0x100);
	    dst[ 23 ] = (byte)((biHeight / 0x00000100) % 0x100);
	    dst[ 24 ] = (byte)((biHeight / 0x00010000) % 0x100);
	    dst[ 25 ] = (byte)((biHeight / 0x01000000) % 0x100);
	    // One colour plane and 24 bits per pixel.
	    dst[ 26 ] = 0x00000001;
	    dst[ 28 ] = 0x00000018;
	    dst[ 34 ] = (byte)((biSizeImage / 0x00000001) % 0x100);
	    dst[ 35 ] = (byte)((biSizeImage / 0x00000100) % 0x100);
	    dst[ 36 ] = (byte)((biSizeImage / 0x00010000) % 0x100);
	    dst[ 37 ] = (byte)((biSizeImage / 0x01000000) % 0x100);
	    // Horizontal and vertical resolution of 0x0EC4 = 3780 pixels per metre.
	    dst[ 38 ] = (byte)0xC4;
	    dst[ 39 ] = (byte)0x0E;
	    dst[ 42 ] = (byte)0xC4;
	    dst[ 43 ] = (byte)0x0E;

	    biCount = 54;
	    // Integer step ratios between source and thumbnail: a 1080 format at height 36 gives xmag
	    // = 1920 / 64 = 30 and ymag = 1080 / 36 = 30.
	    xmag = fm.Width / biWidth;
	    ymag = (fm.Height1 + fm.Height2) / biHeight;
	    offset = 0;
	    // blank is the row's byte surplus over the active samples at 10 bits each: 1080 without
	    // ancillary gives 2400 - 2400 = 0, so offset is 0, and 480i without ancillary gives 960 -
	    // 900 = 60. With ancillary data the surplus is turned back into samples and reduced by two
	    // steps: 1080i_50 gives 900 * 8 / 10 - 60 = 660.
	    blank = fm.SizeLine - fm.Width * 10 / 8;
	    if (fm.IsAncillary)
	        offset = blank * 8 / 10 - xmag * 2;
	    else
	        offset = blank;

	    RGB[] rgb = new RGB[5];
	    for(int i=0;i<5;i++)
	    	rgb[i] = new RGB();

	    // BMP rows are stored bottom-up; each pixel averages four samples
	    for (line = biHeight - 1; 0 <= line && line < biHeight; line--) {
	        for (dot = 0; dot < biWidth; dot++) {
	            xpos = xmag * 2 + dot * (fm.Width - xmag * 4) / biWidth + offset;
	            ypos = ymag * 2 + line * (fm.Height1 + fm.Height2 - ymag * 4) / biHeight;
	            ypos += fm.BlankV / 2;

	            // Four samples half a step apart across and down are averaged; with xmag and ymag
	            // 30 they are 15 samples and 15 lines apart.
	            get_RGB(src, ( 0 )  + ypos, (0          ) + xpos, fm, rgb[0]);
	            get_RGB(src, ( 0 )  + ypos, (xmag / 2) + xpos, fm, rgb[1]);
	            get_RGB(src, (ymag / 2 ) + ypos, (0          ) + xpos, fm, rgb[2]);
	            get_RGB(src, (ymag / 2 ) + ypos, (xmag / 2) + xpos, fm, rgb[3]);

	            // BMP stores each pixel as blue, green, red.
	            dst[ (int)biCount++ ] = (byte)((rgb[0].B + rgb[1].B + rgb[2].B + rgb[3].B) / 4);
	            dst[ (int)biCount++ ] = (byte)((rgb[0].G + rgb[1].G + rgb[2].G + rgb[3].G) / 4);
	            dst[ (int)biCount++ ] = (byte)((rgb[0].R + rgb[1].R + rgb[2].R + rgb[3].R) / 4);
	        }
	        // Row padding as in the size calculation; widths 48 and 64 need none.
	        len = (4 - biWidth * 3 % 4) % 4;
	        if (len != 0) {
	            while (len > 0) {
	                dst[ (int)biCount++ ] = 0;
	                len--;
	            }
	        }
	    }
	    return OK;
	}	    
	/**
	 * Convert the YUV data at a position into RGB.<br>
	 * 
	 * @param src Source byte Fmem whole data.
	 * @param line Target line(0-).
	 * @param dot Target dot(0-).
	 * @param fm Fmem information.
	 * @param p Destination RGB.
	 * @return RGB The given destination.
	 */
	private static RGB get_RGB(byte[] src, long line, long dot, FM_INFO fm, RGB p)
	{
	    long Y, U, V;

	    // Y, U and V are 10-bit codes read at the same position; the U and V readers round dot
	    // down to even, so one chroma pair serves two samples.
	    Y = get_Y_data(src, line, dot, fm);
	    U = get_U_data(src, line, dot, fm);
	    V = get_V_data(src, line, dot, fm);

	    // Y is clipped to the 64..940 range and shifted to 0..876.
	    if (Y < 64) {
	        Y = 0;
	    }
	    else {
	        if (Y < 940) {
	            Y = Y - 64;
	        }
	        else {
	            Y = 876;
	        }
	    }
	    // Rescales luma to 0..1024 with rounding: 876 gives (876 * 1024 + 438) / 876 = 1024.
	    Y = (Y * 1024 + 438) / 876;

	    // Chroma is clipped to 64..960 around 512, giving -448..448, then scaled to -1024..1024; V
	    // below gets the same treatment.
	    if (U < 64) {
	        U = -448;
	    }
	    else {
	        if (U < 960) {
	            U = U - 512;
	        }
	        else {
	            U = 448;
	        }
	    }
	    U = (U * 1024) / 448;

	    if (V < 64) {
	        V = -448;
	    }
	    else {
	        if (V < 960) {
	            V = V - 512;
	        }
	        else {
	            V = 448;
	        }
	    }
	    V = V * 1024 / 448;

	    // Coefficients are fixed-point with 1024 as one, so the sums are on a scale where 1048576
	    // is full intensity; HD and SD formats use different matrices.
	    if (fm.ColorSpace == COLOR_SPACE_HD){
	        p.G = Y * 1024 - U *  96 - V * 239;
	        p.B = Y * 1024 + U * 950;
	        p.R = Y * 1024 + V * 805;
	    }
	    else {
	        p.G = Y * 1024 - U * 176 - V * 365;
	        p.B = Y * 1024 + U * 907;
	        p.R = Y * 1024 + V * 717;
	    }

	    // 2056 is added before clipping and the result scaled from 0..1048576 to 0..255: white, Y
	    // 940 with chroma 512, gives 1048576 + 2056 and clips to 255, while black, Y 64, gives
	    // 2056 * 255 / 1048576 = 0. Blue and red below follow the same steps.
	    p.G += 2056;
	    if (p.G < 0) {
	        p.G = 0;
	    }
	    else {
	        if(p.G < 1048576)
	            p.G = p.G * 255 / 1048576;
	        else
	            p.G = 255;
	    }

	    p.B += 2056;
	    if (p.B < 0) {
	        p.B = 0;
	    }
	    else {
	        if(p.B < 1048576)
	            p.B = p.B * 255 / 1048576;
	        else
	            p.B = 255;
	    }

	    p.R += 2056;
	    if (p.R < 0) {
	    	p.R = 0;
	    }
	    else {
	        if(p.R < 1048576)
	            p.R = p.R * 255 / 1048576;
	        else
	            p.R = 255;
	    }
	    return p;
	}
	/**
	 * Byte2Int Function.<br>
	 * 
	 * @param b Source byte.
	 * @return int Result int.
	 */
	private static int byte2int(byte b){
		int i;
		// Maps a signed byte to 0..255: -1 becomes 255 and -128 becomes 128.
		if(b >= 0){
			i = b;
		}else{
			i = 256 + b;
		}
		return i;
	}
	/**
	 * GetY Function.<br>
	 * @param src Source byte Fmem whole data.
	 * @param line Target line(0-).
	 * @param dot Target dot(0-).
	 * @param fm Fmem information.
	 * @return long Target Y data.
	 */
	private static long get_Y_data(byte[] src, long line, long dot, FM_INFO fm)
	{
	    long ad;     // Address

	    // Samples are packed 10 bits each, four per five bytes, so dot / 4 * 5 is the start of a
	    // sample's group; progressive formats use one stored row per line.
	    if (fm.Height2 == 0) {
	        if ((fm.Type == VFMT_720P_59) && fm.IsAncillary) {
	        	int tline;
	        	if(line % 2 == 0){
	        		tline = (int)line;
	        	}else{
	        		tline = (int)(line + 1);
	        	}
	        	ad = fm.SizeLine * tline + fm.Blank1 + dot / 4 * 5;
	        	ad += (tline + 1) / 2;
	        } else {
	            ad = fm.SizeLine * line + fm.Blank1 + dot / 4 * 5;
	        }
	    } else {
	        if (((fm.Type == VFMT_480i_59) || (fm.Type == VFMT_1080P_23) || (fm.Type == VFMT_1080P_24)) && fm.IsAncillary) {
	            int tline;
	        	if((line / 2) % 2 == 0){
	        		tline = (int)(line / 2);
	        	}else{
	        		tline = (int)(line / 2 + 1);
	        	}
	        	ad = fm.SizeLine * tline + fm.Blank1 + dot / 4 * 5;
	        	ad += (tline + 1) / 2;
	        } else {
	            if (line % 2 == 0) {
	                ad = fm.SizeLine / 2 * line + fm.Blank1 + dot / 4 * 5;
	            } else {
	                ad = fm.SizeLine / 2 * (line - 1) + fm.Blank1 + dot / 4 * 5;
	            }
	        }
	    }

	    // The position in the group picks the bits: 0 is byte 0 with the top two bits of byte 1, 1
	    // the low six bits of byte 1 with the top four of byte 2, 2 the low four of byte 2 with
	    // the top six of byte 3, 3 the low two of byte 3 with byte 4. Dot 6 is position 2 of the
	    // group at byte 5, read from bytes 7 and 8.
	    switch((int)(dot % 4)){
	        case 1:  return ((byte2int(src[(int)(ad+1)]) << 4) + (byte2int(src[(int)(ad+2)]) >> 4)) & 0x000003FF;
	        case 2:  return ((byte2int(src[(int)(ad+2)]) << 6) + (byte2int(src[(int)(ad+3)]) >> 2)) & 0x000003FF;
	        case 3:  return ((byte2int(src[(int)(ad+3)]) << 8) + (byte2int(src[(int)(ad+4)]))) & 0x000003FF;
	        default: return ((byte2int(src[(int)(ad+0)]) << 2) + (byte2int(src[(int)(ad+1)]) >> 6)) & 0x000003FF;
	    }
	}

	/**
	 * GetU Function.<br>
	 * @param src Source byte Fmem whole data.
	 * @param line Target line(0-).
	 * @param dot Target dot(0-).
	 * @param fm Fmem information.
	 * @return long Target U data.
	 */
	private static long get_U_data(byte[] src, long line, long dot, FM_INFO fm)
	{
	    long ad;     // Address

	    // Chroma rows follow the luma rows: addresses add Blank1 to Blank3 and skip Height1 rows
	    // when progressive, Height1 + Height2 rows when interlaced, or HeightAncillary rows plus
	    // Blank6 with ancillary data.
	    if (fm.Height2 == 0) {
	        if (fm.IsAncillary) {
	            if (fm.Type == VFMT_720P_59) {
		        	int tline;
		        	if(line % 2 == 0){
		        		tline = (int)line;
		        	}else{
		        		tline = (int)(line + 1);
		        	}
		            // The 720P_59 ancillary layout also adds Blank6 + 1, one byte per two luma
		            // rows via (HeightAncillary + 1) / 2, and one byte per two chroma rows via
		            // tline / 2.
		            ad = fm.SizeLine * tline + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + dot / 2 * 2 / 4 * 5;
		            ad += fm.Blank6 + 1;
		            ad += (fm.HeightAncillary + 1) / 2;
		            ad += (tline / 2);
	            } else {
	                ad = fm.SizeLine * line + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + dot / 2 * 2 / 4 * 5;
	                ad += fm.Blank6;
	            }
	        } else {
	            ad = fm.SizeLine * line + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.Height1 * fm.SizeLine + dot / 2 * 2 / 4 * 5;
	        }
	    } else {
	        // Both branches use the same address form; only tline differs, line / 2 rounded up to
	        // even as in get_Y_data.
	        if (((fm.Type == VFMT_480i_59) || (fm.Type == VFMT_1080P_23) || (fm.Type == VFMT_1080P_24)) && fm.IsAncillary) {
	            if ((line / 2) % 2 == 0) {
	            	int tline;
	            	tline = (int)(line / 2);
		        	ad = fm.SizeLine * tline + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + dot / 2 * 2 / 4 * 5;
		        	ad += fm.Blank6;
		        	ad += (fm.HeightAncillary + 1) / 2;
		        	ad += (tline +1) / 2;
	            } else {
	            	int tline;
		        	tline = (int)(line / 2 + 1);
		        	ad = fm.SizeLine * tline + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + dot / 2 * 2 / 4 * 5;
		        	ad += fm.Blank6;
		        	ad += (fm.HeightAncillary + 1) / 2;
		        	ad += (tline +1) / 2;
	            }
	        } else {

	            if (line % 2 == 0) {
	                if (fm.IsAncillary) {
		                ad = fm.SizeLine / 2 * line  + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + dot / 2 * 2 / 4 * 5;
		                ad += fm.Blank6;
	                } else {
	                    ad = fm.SizeLine / 2 * line  + fm.Blank1 + fm.Blank2 + fm.Blank3 + (fm.Height1 + fm.Height2) * fm.SizeLine + dot / 2 * 2 / 4 * 5;
	                }
	            } else {
	                if (fm.IsAncillary) {
	                    ad = fm.SizeLine / 2 * (line - 1) + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + dot / 2 * 2 / 4 * 5;
	                    ad += fm.Blank6;
	                } else {
	                    ad = fm.SizeLine / 2 * (line - 1) + fm.Blank1 + fm.Blank2 + fm.Blank3 + (fm.Height1 + fm.Height2) * fm.SizeLine + dot / 2 * 2 / 4 * 5;
	                }
	            }
	        }
	    }

	    // The even index dot / 2 * 2 sits at position 0 or 2 of its group and is read with the
	    // same bit layout as get_Y_data.
	    switch((int)((dot / 2 * 2) % 4)){
	        case 2:  return ((byte2int(src[(int)(ad+2)]) << 6) + (byte2int(src[(int)(ad+3)]) >> 2)) & 0x000003FF;
	        default: return ((byte2int(src[(int)(ad+0)]) << 2) + (byte2int(src[(int)(ad+1)]) >> 6)) & 0x000003FF;
	    }
	}

	/**
	 * GetV Function.<br>
	 * @param src Source byte Fmem whole data.
	 * @param line Target line(0-).
	 * @param dot Target dot(0-).
	 * @param fm Fmem information.
	 * @return long Target V data.
	 */
	private static long get_V_data(byte[] src, long line, long dot, FM_INFO fm)
	{
	    long ad;     // Address

	    // Addresses mirror get_U_data; V is the odd sample next to each U, at index dot / 2 * 2 +
	    // 1.
	    if (fm.Height2 == 0) {
	        if (fm.IsAncillary) {
	            if (fm.Type == VFMT_720P_59) {
		        	int tline;
		        	if(line % 2 == 0){
		        		tline = (int)line;
		        	}else{
		        		tline = (int)(line + 1);
		        	}
		            ad = fm.SizeLine * tline + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + dot / 2 * 2 / 4 * 5;
		            ad += fm.Blank6 + 1;
		            ad += (fm.HeightAncillary + 1) / 2;
		            ad += (tline / 2);
	            } else {
	            	ad = fm.SizeLine * line + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + dot / 2 * 2 / 4 * 5;
	            	ad += fm.Blank6;
	            }
	        } else {
	            ad = fm.SizeLine * line + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.Height1 * fm.SizeLine + dot / 2 * 2 / 4 * 5;
	        }
	    } else {
	        if (((fm.Type == VFMT_480i_59) || (fm.Type == VFMT_1080P_23) || (fm.Type == VFMT_1080P_24)) && fm.IsAncillary) {
	            int tline;
	            if ((line / 2) % 2 == 0) {
	            	tline = (int)(line / 2);
	            } else {
	            	tline = (int)(line / 2 + 1);
	            }
	            ad = fm.SizeLine * tline + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + dot / 2 * 2 / 4 * 5;
	            ad += fm.Blank6;
	            ad += (fm.HeightAncillary + 1) / 2;
	            ad += (tline + 1) / 2;
	        } else {

	            if (line % 2 == 0) {
	                if (fm.IsAncillary) {
		                // (dot / 2 * 2 + 1) / 4 equals dot / 2 * 2 / 4, since an even index plus
		                // one never reaches a multiple of 4, so V shares U's group.
		                ad = fm.SizeLine / 2 * line + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + (dot / 2 * 2 + 1) / 4 * 5;
	        		    ad += fm.Blank6;
	                } else {
	                	ad = fm.SizeLine / 2 * line + fm.Blank1 + fm.Blank2 + fm.Blank3 + (fm.Height1 + fm.Height2) * fm.SizeLine + (dot / 2 * 2 + 1) / 4 * 5;
	                }
	            } else {
	                if (fm.IsAncillary) {
	                    ad = fm.SizeLine / 2 * (line - 1) + fm.Blank1 + fm.Blank2 + fm.Blank3 + fm.HeightAncillary * fm.SizeLine + (dot / 2 * 2 + 1) / 4 * 5;
	        		    ad += fm.Blank6;
	                } else {
	                	ad = fm.SizeLine / 2 * (line - 1) + fm.Blank1 + fm.Blank2 + fm.Blank3 + (fm.Height1 + fm.Height2) * fm.SizeLine + (dot / 2 * 2 + 1) / 4 * 5;
	                }
	            }
	        }
	    }

	    // Indexes at positions 1 and 3 use the middle and last bit fields of the group: dot 5
	    // gives index 5, position 1, read from bytes 6 and 7 of the group starting at byte 5.
	    switch((int)((dot / 2 * 2 + 1) % 4)){
	        case 3:  return ((byte2int(src[(int)(ad+3)]) << 8) + (byte2int(src[(int)(ad+4)]))) & 0x000003FF;
	        default: return ((byte2int(src[(int)(ad+1)]) << 4) + (byte2int(src[(int)(ad+2)]) >> 4)) & 0x000003FF;
	    }
	}
}
