/*
 * Builds a small 24-bit BMP thumbnail from a raw frame file and writes it into a thumbnail folder
 * beside the source, running as a Runnable. run checks that the source exists, the outer
 * generateThumbnail prepares the folder and destination path, and the inner generateThumbnail
 * reads a 64-byte header to pick the frame format and ancillary flag, then loads the frame bytes.
 * fmemThumbnailSizeGet sizes the output buffer, and fmemThumbnailGet fills it with a BMP header
 * and pixels, each averaged from four samples by get_RGB. get_RGB unpacks 10-bit Y, U and V values
 * through get_Y_data, get_U_data and get_V_data, using the layout held in an FM_INFO. When
 * conversion fails, a bundled error bitmap is copied over the destination, and the thumbnail's
 * wait entry in FmemThumbnail is removed whether or not generation succeeded.
 */
package com.draratro.mdm.common.thumbnail;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.vaadin.server.VaadinService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Each instance handles one source file, held in srcFile, and does all its work inside run.
 */
public class ThumbnailGenerateThread implements Runnable {

    private static CustomLogger logger = new CustomLogger(ThumbnailGenerateThread.class);
	private static final boolean FM_THUMBNAIL_SPEEDUP_ODD_ONLY = true;
    
    /**
     * Name of the subfolder, created inside the source file's parent, that receives the
     * thumbnails; each thumbnail is named after its source plus THUMBNAIL_EXT.
     */
    public static final String THUMBNAIL_FOLDER_NAME = "thumbnail";
    public static final String THUMBNAIL_EXT = ".bmp";

    /**
     * Result codes of fmemThumbnailGet; the inner generateThumbnail treats only OK as success.
     */
    public static final int OK = 0;
    public static final int ERROR = -1;
    
    /**
     * Frame format codes, taken from header byte 49 or inferred from the frame's YC size; any
     * value not listed here falls to the default branches, which reject it.
     */
    static final int VFMT_480i_59 = 0x0000;
    static final int VFMT_576i_50 = 0x0001;
    static final int VFMT_720P_59 = 0x0002;
    static final int VFMT_1080i_50 = 0x0003;
    static final int VFMT_1080i_59 = 0x0004;
    static final int VFMT_1080i_60 = 0x0005;
    static final int VFMT_1080P_23 = 0x0006;
    static final int VFMT_1080P_24 = 0x0007;
    static final int VFMT_1080P_25 = 0x0008;
    static final int VFMT_1080P_29 = 0x0009;
    static final int VFMT_1080P_30 = 0x000a;
    static final int VFMT_720P_50 = 0x000b;
    static final int VFMT_1080P_50 = 0x000c;
    static final int VFMT_1080P_59 = 0x000d;

    /**
     * Selects which set of YUV-to-RGB coefficients get_RGB applies.
     */
    static final int COLOR_SPACE_SD = 0; //Rec.601
    static final int COLOR_SPACE_HD = 1; //Rec.709
    /**
     * Largest height fmemThumbnailGet accepts; THUMBNAIL_LINES is the height actually requested,
     * so a 16:9 thumbnail is 64 by 36 pixels and a 4:3 one is 48 by 36.
     */
    static final int THUMBNAIL_LINE_MAX = 144;
    public static final int THUMBNAIL_LINES = 36;
	
	/**
	 * Byte layout of one raw frame, filled per format by fmemThumbnailGet and read by the sample
	 * getters: Width is pixels per line, Height1 and Height2 are the line counts of the two fields
	 * (Height2 is 0 for progressive layouts), and SizeLine is the byte stride of one stored line.
	 */
	static class FM_INFO{
		long ColorSpace;
		long Width;
		long Height1;
		long Height2;
		long SizeLine;
		/**
		 * Blank1 is added to every luma address, and Blank1 plus Blank2 plus Blank3 to every
		 * chroma address; each case in fmemThumbnailGet sets them as whole multiples of SizeLine.
		 */
		long Blank1;
		long Blank2;
		long Blank3;
		long Blank4;
		long Blank5;
		/**
		 * When set, chroma is located after HeightAncillary lines plus Blank6 bytes rather than
		 * after the picture lines, and half of BlankV is added to every vertical sample position.
		 */
		boolean IsAncillary;
		long HeightAncillary;
		long BlankV;
		long Blank6;
		/**
		 * The VFMT code, which the getters check to pick an addressing rule.
		 */
		int Type;
		
	}

    /**
     * One pixel's channels; get_RGB first stores fixed-point sums here and then overwrites them
     * with values from 0 to 255.
     */
    static class RGB{
    	long B;
    	long G;
    	long R;
    }

	private File srcFile = null;
	
	public ThumbnailGenerateThread(String srcPath) {
		srcFile = new File(srcPath);
	}
	
	public ThumbnailGenerateThread(File srcFile) {
		this.srcFile = srcFile;
	}
	
	/**
	 * Does nothing if the source no longer exists, so in that case no thumbnail is written and no
	 * wait entry is removed here.
	 */
	@Override
	public void run() {
		//相手にファイルが無い
		if(!srcFile.exists()) {
			return;
		}
		
		//変換処理
		generateThumbnail();
		//UI側からのThumbList削除はなし
	}
	
	/**
	 * Thumbnailを生成する
	 */
	private void generateThumbnail() {

		// The destination is derived from the source path, e.g. clip/a.dat leads to
		// clip/thumbnail/a.dat.bmp.
		String srcName = srcFile.getName();
		
		String srcFolderPath = srcFile.getParent();
		
		//Clipプレビューに表示するファイル
		String dstFolderPath = srcFolderPath + File.separator + THUMBNAIL_FOLDER_NAME;//clip/thumbnail
		File dstFolder = new File(dstFolderPath);
		if(!dstFolder.exists()) {
			dstFolder.mkdir();
		}else{
			// A plain file bearing the folder's name blocks all output, so the wait entry is
			// dropped and the method returns without writing anything.
			if(!dstFolder.isDirectory()) {
				logger.error(LogMarkerId.OUTPUT, "Thumbnail folder exists but not Folder.");
				FmemThumbnail.removeWaitThumbnail(FmemThumbnail.getThumbnailPath(srcFile));
				return;
			}
		}
		
		String dstPath = dstFolderPath + File.separator + srcName + THUMBNAIL_EXT;
		try{
			boolean isSuccess = generateThumbnail(srcFile.getAbsolutePath(), dstPath);
			// A false result covers unknown formats, read errors and a non-OK conversion; the
			// error bitmap then replaces whatever was written at dstPath.
			if(!isSuccess) {
				//エラー画像ファイルを作成し、プレビューに表示してあげる
				makeErrorImage(dstPath);
			}
		}finally{
			//生成したファイルが失敗してもDMY画像が表示されるので、listからの削除は成否に関わらず実行
			FmemThumbnail.removeWaitThumbnail(dstPath);
		}
	}

	/**
	 * エラー時に生成するエラー画像ファイル（ダミーファイル）を生成する
	 * @param dstPath エラー画像ファイルを生成するパス
	 */
	private void makeErrorImage(String dstPath) {
		// The error bitmap is read from the Vaadin application's base directory, so
		// VaadinService.getCurrent() must return a service at this point.
		String absPath = VaadinService.getCurrent().getBaseDirectory().getAbsolutePath();
		String srcPath = absPath + "/VAADIN/themes/images/errorThumnail.bmp"; 

		FileSystem fs = FileSystems.getDefault();
		Path src = fs.getPath(srcPath);
		Path dst = fs.getPath(dstPath);
		try {
			// REPLACE_EXISTING lets the copy overwrite the file the conversion already wrote; any
			// failure is only logged, leaving dstPath as it was.
			Files.copy(src,dst, StandardCopyOption.REPLACE_EXISTING);
			logger.info(LogMarkerId.INFO, "Thumbnail dmy copy.[" + dstPath + "]");
		} catch (Exception e) {
			logger.error(LogMarkerId.OUTPUT, "Thumbnail dmy file copy exception.");
		}
	}

	/**
	 * Returns true only when the header names a supported format and fmemThumbnailGet returns OK.
	 * The output file is written before the result is checked, so dstPath can exist even when
	 * false is returned.
	 */
	private boolean generateThumbnail(String srcPath,String dstPath){

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(srcPath);
			// The first 64 bytes are a header: the low nibble of byte 48 flags ancillary data, and
			// byte 49 holds the format code.
			byte[] header = new byte[64];
			fis.read(header);
			boolean isAncillary = (header[48]&0x0F) != 0 ? true : false;
			int format;
	
			
			//フォーマット判定
			format = header[49];
		    // header[49] is a signed byte, so a value above 127 becomes negative and reaches the
		    // default branches later. A zero byte 48 means the format is not given: the big-endian
		    // 32-bit YC size in bytes 52 to 55 is matched against four known sizes, and any other
		    // size rejects the file. A zero byte 48 also leaves isAncillary false.
		    if( header[48]  == 0 ) {//YCサイズからフォーマットを判定
				long fmSizeYC = (byte2int(header[52])<<24)+(byte2int(header[53])<<16)+(byte2int(header[54])<<8)+(byte2int(header[55])<<0);
		    	if( fmSizeYC == 471360 ) {
		    		format = VFMT_480i_59;
		    	}else if( fmSizeYC == 555840 ) {
		    		format = VFMT_576i_50;
		    	}else if( fmSizeYC == 2594400 ) {
		    		format = VFMT_1080i_50;
		    	}else if( fmSizeYC ==1153600 ) {
		    		format = VFMT_720P_59;
		    	}else {
		    		return false;
		    	}
			}
		    
		    // Hints the scheduler to let other threads run between the header parse and the heavy
		    // buffer work.
		    Thread.yield();
			

			//Thumnail生成
			int ret=0;
			// Uses the same width and padding rule as fmemThumbnailGet, so tnbuf holds exactly the
			// header plus the pixel rows; an unsupported format yields 0 and an empty buffer.
			long size = fmemThumbnailSizeGet(THUMBNAIL_LINES, format);
			// Frame bytes follow the header; the getters index into this buffer by computed
			// address, and any bytes the read does not fill stay zero.
			byte fmbuf[] = new byte[8083824];
			byte tnbuf[] = new byte[(int)size];
			fis.read(fmbuf);
			ret = fmemThumbnailGet(fmbuf,tnbuf,format,THUMBNAIL_LINES,isAncillary);
            Thread.yield();
			
			
			//Thumbnail出力
	    	fos = new FileOutputStream(dstPath);
	    	// The buffer is written whatever ret is; a non-OK result then leads the caller to
	    	// overwrite the file with the error bitmap.
	    	fos.write(tnbuf);

	    	return (ret==OK);
	    
		} catch (IOException e) {
            logger.error(LogMarkerId.OUTPUT,"Thumbnail Geration Error : " +  e.toString());
            return false;
		}finally{
			// Close failures are swallowed so that both streams still get a close attempt.
			if(fis != null)try{fis.close();}catch(Exception e){}
			if(fos != null)try{fos.close();}catch(Exception e){}
		}
	}

    /**
     * Computes the BMP file size for a thumbnail of biHeight lines: width follows the format's
     * aspect ratio, each row holds 3 bytes per pixel rounded up to a multiple of 4, and 0x36
     * header bytes are added. For the 1080 formats at height 36: width 64, rows of 192 bytes with
     * no padding, an image of 6912 bytes and a file of 6966.
     */
    public long fmemThumbnailSizeGet(long biHeight,int Format){

        long biWidth=0;           /* ビットマップの幅 */
        long biSizeImage=0;       /* ビットマップのサイズ */
        long bfSize=0;            /* ファイルのサイズ */
        
        switch( Format ) {
        case VFMT_480i_59:
    		// 4:3 example at height 36: width 48, rows of 144 bytes, an image of 5184 bytes and a
    		// file of 5238.
    		biWidth = ( biHeight * 4 ) /3;
    		biSizeImage = ( biWidth * 3 );
    		// Pads the row to a 4-byte boundary, e.g. a 50-pixel row of 150 bytes gains 2.
    		biSizeImage += ( ( 4 - biSizeImage % 4 ) % 4 );
    		biSizeImage *= biHeight;
    		bfSize = ( biSizeImage + 0x36 );
        	break;
        case VFMT_576i_50:
    		biWidth = ( biHeight *4 ) /3;
    		biSizeImage = ( biWidth * 3 );
    		biSizeImage += ( ( 4 - biSizeImage % 4 ) % 4 );
    		biSizeImage *= biHeight;
    		bfSize = ( biSizeImage + 0x36 );
        	break;
        case VFMT_720P_59:
        case VFMT_720P_50:
    		biWidth = ( biHeight * 16 ) /9;
    		biSizeImage = ( biWidth * 3 );
    		biSizeImage += ( ( 4 - biSizeImage % 4 ) % 4 );
    		biSizeImage *= biHeight;
    		bfSize = ( biSizeImage + 0x36 );
        	break;
        case VFMT_1080i_50:
        case VFMT_1080i_59:
        case VFMT_1080i_60:
        case VFMT_1080P_23:
        case VFMT_1080P_24:
        case VFMT_1080P_25:
        case VFMT_1080P_29:
        case VFMT_1080P_30:
        case VFMT_1080P_50:
        case VFMT_1080P_59:
    		biWidth = ( biHeight * 16 ) /9;
    		biSizeImage = ( biWidth * 3 );
    		biSizeImage += ( ( 4 - biSizeImage % 4 ) % 4 );
    		biSizeImage *= biHeight;
    		bfSize = ( biSizeImage + 0x36 );
        	break;
        // Unknown formats return 0, which the caller turns into an empty buffer.
        default:
            logger.info(LogMarkerId.INFO,"Illegal Format.");
            return 0;
        }
    	
    	return bfSize;
    }    
    
	/**
	 * Fills dst with a BMP file: a 54-byte header followed by biHeight rows of biWidth pixels. It
	 * returns ERROR without writing to dst when biHeight exceeds THUMBNAIL_LINE_MAX or the format
	 * is unknown. dst must be at least as long as fmemThumbnailSizeGet returns for the same height
	 * and format.
	 */
	public int fmemThumbnailGet(byte[] src,byte[] dst,int Format,int biHeight,boolean isAncillary){
	    
	    long biWidth=0;           /* ビットマップの幅 */
	    int  biBitCount=24;       /* 一画素当りのビット数 */
	    long biSizeImage=0;       /* ビットマップのサイズ */
	    long biXPelsPerMeter=3780;/* 水平解像度 */
	    long biYPelsPerMeter=3780;/* 垂直解像度 */
	    
	    long bfSize=0;            /* ファイルのサイズ */
	    long bfOffBits=0x36;      /* ビットマップの位置 */

	    FM_INFO fm=new FM_INFO();
	    fm.IsAncillary = isAncillary;
	    fm.HeightAncillary = 0;
	    fm.BlankV = 0;
	    fm.Blank6 = 0;
	    fm.Type = Format;
	    
	    if( biHeight > THUMBNAIL_LINE_MAX ) {
            logger.info(LogMarkerId.INFO,"Height too big.");
	    	return ERROR;
	    }
	    
	    // Each case sets the frame layout for one group of formats. Ancillary layouts use a wider
	    // SizeLine and set HeightAncillary, BlankV and Blank6, while plain HD layouts pack Width
	    // 10-bit samples into Width*10/8 bytes per line (1920 gives 2400).
	    switch( Format ){
	    case VFMT_480i_59:
	    	fm.ColorSpace = COLOR_SPACE_SD;
    		fm.Width   = 720;
    		fm.Height1 = 244;
    		fm.Height2 = 243;
    		// 480i is the only case whose Blank offsets differ between the ancillary and plain
    		// layouts; in the plain layout, chroma starts 4 lines (3 plus 1) past the luma start.
    		if( fm.IsAncillary ) {
    			fm.SizeLine = 1072;
    			fm.HeightAncillary = 525;
    			fm.BlankV = 38;
    			fm.Blank6 = 1841;
    			fm.Blank1 = 0 * fm.SizeLine;
    			fm.Blank2 = 0 * fm.SizeLine;
    			fm.Blank3 = 1 * fm.SizeLine;
    			fm.Blank4 = 0 * fm.SizeLine;
    			fm.Blank5 = 1 * fm.SizeLine;
    		}else{
    			fm.SizeLine = 960;
    			fm.HeightAncillary = 0;
    			fm.BlankV = 0;
    			fm.Blank6 = 0;
    			fm.Blank1 = 0 * fm.SizeLine;
    			fm.Blank2 = 3 * fm.SizeLine;
    			fm.Blank3 = 1 * fm.SizeLine;
    			fm.Blank4 = 3 * fm.SizeLine;
    			fm.Blank5 = 1 * fm.SizeLine;
    		}
    		biWidth = ( biHeight * 4 ) /3;
	    	break;
	    case VFMT_576i_50:
	    	fm.ColorSpace = COLOR_SPACE_SD;
    		fm.Width   = 720;
    		fm.Height1 = 288;
    		fm.Height2 = 288;
    		if( fm.IsAncillary ) {
    			fm.SizeLine = 1080;
    			fm.HeightAncillary = 625;
    			fm.BlankV = 49;
    			fm.Blank6 = 0;
    		}else{
    			fm.SizeLine = 960;
    			fm.HeightAncillary = 0;
    			fm.BlankV = 0;
    			fm.Blank6 = 0;
    		}
    		fm.Blank1 = 0 * fm.SizeLine;
    		fm.Blank2 = 3 * fm.SizeLine;
    		fm.Blank3 = 0 * fm.SizeLine;
    		fm.Blank4 = 3 * fm.SizeLine;
    		fm.Blank5 = 0 * fm.SizeLine;
    		biWidth = ( biHeight *4 ) /3;
	    	break;
	    // A Height2 of 0 marks a progressive layout, which the getters address without field
	    // mapping.
	    case VFMT_720P_59:
	    	fm.ColorSpace = COLOR_SPACE_HD;
    		fm.Width   = 1280;
    		fm.Height1 = 720;
    		fm.Height2 = 0;
    		if( fm.IsAncillary ) {
    			fm.SizeLine = 2062;
    			fm.HeightAncillary = 750;
    			fm.BlankV = 30;
    			fm.Blank6 = 1126;
    		}else{
    			fm.SizeLine = ( fm.Width * 10 ) / 8;
    			fm.HeightAncillary = 0;
    			fm.BlankV = 0;
    			fm.Blank6 = 0;
    		}
    		fm.Blank1 = 0 * fm.SizeLine;
    		fm.Blank2 = 0 * fm.SizeLine;
    		fm.Blank3 = 1 * fm.SizeLine;
    		fm.Blank4 = 0 * fm.SizeLine;
    		fm.Blank5 = 1 * fm.SizeLine;
    		biWidth = ( biHeight * 16 ) /9;
	    	break;
	    // These formats share one layout; they differ from the next group only in the ancillary
	    // SizeLine and Blank6.
	    case VFMT_1080i_50:
	    case VFMT_1080P_25:
	    case VFMT_1080P_50:
	    	fm.ColorSpace = COLOR_SPACE_HD;
    		fm.Width   = 1920;
    		fm.Height1 = 540;
    		fm.Height2 = 540;
    		if( fm.IsAncillary ) {
    			fm.SizeLine = 3300;
    			fm.HeightAncillary = 1125;
    			fm.BlankV = 45;
    			fm.Blank6 = 0;
    		}else{
    			fm.SizeLine = ( fm.Width * 10 ) / 8;
    			fm.HeightAncillary = 0;
    			fm.BlankV = 0;
    			fm.Blank6 = 0;
    		}
    		fm.Blank1 = 0 * fm.SizeLine;
    		fm.Blank2 = 0 * fm.SizeLine;
    		fm.Blank3 = 1 * fm.SizeLine;
    		fm.Blank4 = 0 * fm.SizeLine;
    		fm.Blank5 = 1 * fm.SizeLine;
    		biWidth = ( biHeight * 16 ) /9;
	    	break;
	    case VFMT_1080i_59:
	    case VFMT_1080i_60:
	    case VFMT_1080P_29:
	    case VFMT_1080P_30:
	    case VFMT_1080P_59:
	    	fm.ColorSpace = COLOR_SPACE_HD;
    		fm.Width   = 1920;
    		fm.Height1 = 540;
    		fm.Height2 = 540;
    		if( fm.IsAncillary ) {
    			fm.SizeLine = 2750;
    			fm.HeightAncillary = 1125;
    			fm.BlankV = 45;
    			fm.Blank6 = 2252;
    		}else{
    			fm.SizeLine = ( fm.Width * 10 ) / 8;
    			fm.HeightAncillary = 0;
    			fm.BlankV = 0;
    			fm.Blank6 = 0;
    		}
    		fm.Blank1 = 0 * fm.SizeLine;
    		fm.Blank2 = 0 * fm.SizeLine;
    		fm.Blank3 = 1 * fm.SizeLine;
    		fm.Blank4 = 0 * fm.SizeLine;
    		fm.Blank5 = 1 * fm.SizeLine;
    		biWidth = ( biHeight * 16 ) /9;
	    	break;
	    // The getters group 1080P_23 and 1080P_24 with 480i and use the odd interlaced addressing
	    // for them.
	    case VFMT_1080P_23:
	    case VFMT_1080P_24:
	    	fm.ColorSpace = COLOR_SPACE_HD;
    		fm.Width   = 1920;
    		fm.Height1 = 540;
    		fm.Height2 = 540;
    		if( fm.IsAncillary ) {
    			fm.SizeLine = 3437;
    			fm.HeightAncillary = 1125;
    			fm.BlankV = 45;
    			fm.Blank6 = 2815;
    		}else{
    			fm.SizeLine = ( fm.Width * 10 ) / 8;
    			fm.HeightAncillary = 0;
    			fm.BlankV = 0;
    			fm.Blank6 = 0;
    		}
    		fm.Blank1 = 0 * fm.SizeLine;
    		fm.Blank2 = 0 * fm.SizeLine;
    		fm.Blank3 = 1 * fm.SizeLine;
    		fm.Blank4 = 0 * fm.SizeLine;
    		fm.Blank5 = 1 * fm.SizeLine;
    		biWidth = ( biHeight * 16 ) /9;
	    	break;
	    case VFMT_720P_50:
	    	fm.ColorSpace = COLOR_SPACE_HD;
    		fm.Width   = 1280;
    		fm.Height1 = 720;
    		fm.Height2 = 0;
    		if( fm.IsAncillary ) {
    			fm.SizeLine = 2475;
    			fm.HeightAncillary = 750;
    			fm.BlankV = 30;
    			fm.Blank6 = 751;
    		}else{
    			fm.SizeLine = ( fm.Width * 10 ) / 8;
    			fm.HeightAncillary = 0;
    			fm.BlankV = 0;
    			fm.Blank6 = 0;
    		}
    		fm.Blank1 = 0 * fm.SizeLine;
    		fm.Blank2 = 0 * fm.SizeLine;
    		fm.Blank3 = 1 * fm.SizeLine;
    		fm.Blank4 = 0 * fm.SizeLine;
    		fm.Blank5 = 1 * fm.SizeLine;
    		biWidth = ( biHeight * 16 ) /9;
	    	break;
	    default:
            logger.info(LogMarkerId.INFO,"Illegal Format.");
	    	return ERROR;
	    }
	    
		// Same row-size rule as fmemThumbnailSizeGet, so the sizes in the header match the buffer
		// length.
		biSizeImage = ( biWidth * 3 );
		biSizeImage += ( ( 4 - biSizeImage % 4 ) % 4 );
		biSizeImage *= biHeight;
	    bfSize      = ( biSizeImage + 0x36 );

	    //BITMAPFILEHEADER
	    dst[0]=0x42;
	    dst[1]=0x4D;
	    // The file size is stored little-endian after the BM signature, e.g. 6966 as 0x36, 0x1B,
	    // 0, 0; header bytes not set here rely on dst starting zero-filled, as a new array is.
	    dst[2]=(byte)(bfSize%256);       /* ファイルのサイズ */
	    dst[3]=(byte)((bfSize%0x10000)/256);   /* ファイルのサイズ */
	    dst[4]=(byte)((bfSize%0x1000000)/0x10000);   /* ファイルのサイズ */
	    dst[5]=(byte)(bfSize/0x1000000);   /* ファイルのサイズ */
	    // Pixel data starts at offset 0x36, right after the 14-byte file header and the 40-byte
	    // info header.
	    dst[10]=0x36;            /* ビットマップの位置 */
	    
	    //BITMAPINFOHEADER
	    dst[14]=40;        /* 構造体のサイズ(必ず4バイトの整数倍) */

	    dst[18]=(byte)(biWidth%256);       /* ビットマップの幅 */
	    dst[19]=(byte)((biWidth%0x10000)/256);   /* ビットマップの幅 */
	    dst[20]=(byte)((biWidth%0x1000000)/0x10000); /* ビットマップの幅 */
	    dst[21]=(byte)(biWidth/0x1000000);   /* ビットマップの幅 */

	    // A positive height makes the BMP rows run bottom-up, which is why the loop below writes
	    // the bottom thumbnail line first.
	    dst[22]=(byte)(biHeight%0x100);        /* ビットマップの高さ */
	    dst[23]=(byte)((biHeight%0x10000)/0x100);    /* ビットマップの高さ */
	    dst[24]=(byte)((biHeight%0x1000000)/0x10000);/* ビットマップの高さ */
	    dst[25]=(byte)(biHeight/0x1000000);  /* ビットマップの高さ */

	    dst[26]=0x01;      /* プレーン数(必ず1) */

	    dst[28]=(byte)biBitCount;    /* 一画素当りのビット数 */

	    dst[34]=(byte)(biSizeImage%0x100);    /* ビットマップのサイズ */
	    dst[35]=(byte)((biSizeImage%0x10000)/0x100);    /* ビットマップのサイズ */
	    dst[36]=(byte)((biSizeImage%0x1000000)/0x10000);    /* ビットマップのサイズ */
	    dst[37]=(byte)(biSizeImage/0x1000000);    /* ビットマップのサイズ */
	    
	    // 3780 pixels per metre fits in 16 bits, so two little-endian bytes per axis are enough.
	    dst[38]=(byte)(biXPelsPerMeter%0x100);     /* 水平解像度 */
	    dst[39]=(byte)((biXPelsPerMeter%0x10000)/0x100); /* 水平解像度 */

	    dst[42]=(byte)(biYPelsPerMeter%0x100);     /* 垂直解像度 */
	    dst[43]=(byte)((biYPelsPerMeter%0x10000)/0x100); /* 垂直解像度 */
	    
		// biCount is the write position in dst, starting right after the header.
		long biCount=bfOffBits;
		// xmag and ymag are the number of source pixels and lines that one thumbnail pixel spans;
		// for the 1080 formats at height 36, both are 30 (1920/64 and 1080/36).
		long xmag=fm.Width/biWidth;
		long ymag=(fm.Height1+fm.Height2)/biHeight;
		long offset=0;
		// offset_max is the number of bytes per line beyond the packed picture samples: 0 for
		// plain HD layouts and 60 for plain SD (960 - 900).
		long offset_max=(fm.SizeLine-fm.Width*10/8);
		long xpos=0;
		long ypos=0;
		RGB rgb[]=new RGB[5];
		for(int i=0;i<5;i++)rgb[i]=new RGB();
		
		long line,dot; 
		if(fm.IsAncillary){
			// For ancillary layouts, the extra bytes are converted to a sample count (times 8/10)
			// and pulled back by two spans, e.g. 1080i_50 gives (3300-2400)*8/10 - 60 = 660.
			offset=offset_max*8/10-xmag*2;
		}else{
			offset=offset_max;
		}
		
		// line runs from biHeight-1 down to 0, so the first row written samples the lowest part of
		// the source picture.
		for(line=biHeight-1;(0<=line)&&(line<biHeight);line--){
			for(dot=0;dot<biWidth;dot++){
				
				// Sample positions leave a margin of two spans on each side and spread the rest
				// evenly; for 1080 at dot 0, xpos is 60 plus offset, and ypos adds half of BlankV
				// to skip blank lines.
				xpos=xmag*2+((dot*(fm.Width-xmag*4))/biWidth)+offset;
				ypos=ymag*2+((line*(fm.Height1+fm.Height2-ymag*4))/biHeight);
				ypos+=fm.BlankV/2;
				
				// Four samples, half a span apart horizontally and vertically, are converted and
				// averaged per channel into one pixel, written in the B, G, R order that BMP
				// expects.
				get_RGB(src,0+ypos,0+xpos,fm,rgb[0]);
				get_RGB(src,0+ypos,xmag/2+xpos,fm,rgb[1]);
				get_RGB(src,ymag/2+ypos,0+xpos,fm,rgb[2]);
				get_RGB(src,ymag/2+ypos,xmag/2+xpos,fm,rgb[3]);
				
				dst[(int)biCount]=(byte)((rgb[0].B+rgb[1].B+rgb[2].B+rgb[3].B)/4);
				biCount++;
				dst[(int)biCount]=(byte)((rgb[0].G+rgb[1].G+rgb[2].G+rgb[3].G)/4);
				biCount++;
				dst[(int)biCount]=(byte)((rgb[0].R+rgb[1].R+rgb[2].R+rgb[3].R)/4);
				biCount++;
			}
			//行末を4バイト境界まで0で埋める
			dot=(4-(biWidth*3%4))%4;
	    
			// dot is reused as the pad count, e.g. a 48-pixel row of 144 bytes needs 0 and a
			// 50-pixel row needs 2.
			if(dot!=0){
				for(;dot>0;dot--){
					dst[(int)biCount]=0;
					biCount++;
				}
	
			}
		}
		
		
		return OK;
	}
	
	//==============================================================================
	//内部関数
	//==============================================================================
	private RGB get_RGB(byte[] src,long line,long dot,FM_INFO fm,RGB rgb){
		// Converts one 10-bit Y, U, V triple to 8-bit RGB in fixed point and stores it in rgb,
		// which is also returned.
		long Y,U,V;
		Y=get_Y_data(src,line,dot,fm);
		U=get_U_data(src,line,dot,fm);
		V=get_V_data(src,line,dot,fm);
		//Y*219/255 64～940
	    if(Y<64){Y=0;}else if(Y<940){Y-=64;}else{Y=876;};
	    // After the clamp, Y lies in 0..876; this rescales it to 0..1024 with rounding, e.g. 876
	    // gives 1024 and 0 gives 0.
	    Y=((Y*1024+876/2)/876);
	    //U-half*224/127 64～960
	    if(U<64){U=-448;}else if(U<960){U-=512;}else{U=448;};
	    // U is now centred on 512 and clamped to ±448; this scales it to ±1024, e.g. a raw 960
	    // becomes 448 and then 1024.
	    U=(U*1024)/448;
	    //V-half*224/127 64～960
	    if(V<64){V=-448;}else if(V<960){V-=512;}else{V=448;};
	    V=(V*1024)/448;
	    // Each channel is Y times 1024 plus coefficient terms, so full luma with neutral chroma
	    // gives 1024*1024 = 1048576.
	    if(fm.ColorSpace==COLOR_SPACE_HD){ //Rec.709
		    rgb.G= Y*1024-U*96-V*239;
		    rgb.B=(Y*1024+U*950);
		    rgb.R=(Y*1024+V*805);
	    }else{ //Rec.601
		    rgb.G= Y*1024-U*176-V*365;
		    rgb.B=(Y*1024+U*907);
		    rgb.R=(Y*1024+V*717);
	    }
	    // After a small bias, each channel is clamped and scaled from 0..1048576 to 0..255: Y of
	    // 940 with neutral chroma gives 1048576+2056, clamped to 255, while Y of 64 gives
	    // 2056*255/1048576, which truncates to 0.
	    rgb.G+=2056;
	    if(rgb.G<0)rgb.G=0;else if(rgb.G<1048576)rgb.G=(rgb.G*255)/1048576;else rgb.G=255;
	    rgb.B+=2056;
	    if(rgb.B<0)rgb.B=0;else if(rgb.B<1048576)rgb.B=(rgb.B*255)/1048576;else rgb.B=255;
	    rgb.R+=2056;
	    if(rgb.R<0)rgb.R=0;else if(rgb.R<1048576)rgb.R=(rgb.R*255)/1048576;else rgb.R=255;
	    return rgb;
	}
	
	/**
	 * Reads a byte as unsigned, e.g. -1 becomes 255, so the shifts and sums in the getters see
	 * 0..255.
	 */
	private int byte2int(byte b) {
		if(b>=0)return b;
		else return (256+b);
	}
	
	//==============================================================================
	//内部関数
	//==============================================================================
	private long get_Y_data(byte[] src,long line ,long dot,FM_INFO fm){
	    // Returns the 10-bit luma sample at dot on line. Samples are packed four to every five
	    // bytes, so address points at the group that holds dot, and dot%4 selects which 10 bits to
	    // join from two adjacent bytes.
	    long address;
	    int tline;
	    // A Height2 of 0 selects progressive addressing, where line maps directly to a stored line
	    // except for 720P_59 with ancillary data.
	    if(fm.Height2==0){
	    	if(fm.Type==VFMT_720P_59 && fm.IsAncillary){//Progressive Interlaced AncData
				if(line%2==0){
					tline=(int)line;
				}else{
					tline=(int)(line+1);
				}
				address=( tline * fm.SizeLine + fm.Blank1 + (dot/4) * 5 );//When Progressive Interlaced AncData
				address+=((tline+1)/2);//When Progressive Interlaced AncData
	    	}else{//Progressive Image or Video
				address=(line*fm.SizeLine+fm.Blank1+(dot/4)*5);//When Progressive Image or Video
	    	}
	    }else{
	    	// 480i, 1080P_23 and 1080P_24 use the odd interlaced rule; the other two-field layouts
	    	// use the even rule.
	    	if((fm.Type==VFMT_480i_59) || (fm.Type==VFMT_1080P_23) || (fm.Type==VFMT_1080P_24) ) {
				if(fm.IsAncillary){//Odd Interlaced AncData
		    		 if((line/2)%2==0){
		    			 tline=(int)(line/2);
	    			 }else{
	    				 tline=(int)(line/2+1);
	    			 }
	    			 address=( tline * fm.SizeLine + fm.Blank1 + (dot/4) * 5 );//When Odd Interlaced AncData
	    			 address+=((tline+1)/2);//When Odd Interlaced AncData
	    		}else{//Odd Interlaced Image or Video
					if(line%2==0){
						address=( line/2 * fm.SizeLine + fm.Blank1 + (dot/4) * 5 );//When Odd Interlaced Image or Video
					}else{
						address=( (line-1)/2 * fm.SizeLine + fm.Blank1 + (dot/4) * 5 );//When Odd Interlaced Image or Video
					}
	    		}
	    	}else{//Even Interlaced
				if(line%2==0){
					address=(line/2 * fm.SizeLine + fm.Blank1 + (dot/4) * 5 );//When Even Interlaced Image or Video
				}else{
					address=(((line-1)/2) * fm.SizeLine + fm.Blank1 + (dot/4) * 5 );//When Even Interlaced Image or Video
				}
			}
	    }
       // Within a five-byte group, sample 0 takes all of byte 0 and the top two bits of byte 1,
       // sample 1 the low six bits of byte 1 and the top four of byte 2, and so on; the 0x03FF
       // mask drops bits belonging to the neighbouring sample. Example: dot 6 uses group 1 (bytes
       // 5 to 9) and joins byte 7 shifted left by 6 with byte 8 shifted right by 2.
       switch(((int)((dot%4)))) {
	   case 0:
	   default:
		   return(   ( (byte2int(src[(int)(address+0)])<<2) + (byte2int(src[(int)(address+1)])>>6) ) & 0x03FF );
	   case 1:
		   return(   ( (byte2int(src[(int)(address+1)])<<4) + (byte2int(src[(int)(address+2)])>>4) ) & 0x03FF );
	   case 2:
		   return(   ( (byte2int(src[(int)(address+2)])<<6) + (byte2int(src[(int)(address+3)])>>2) ) & 0x03FF );
	   case 3:
		   return(   ( (byte2int(src[(int)(address+3)])<<8) + (byte2int(src[(int)(address+4)])) ) & 0x03FF );
       }
	
	}

	//==============================================================================
	//内部関数
	//==============================================================================

	private long get_U_data(byte[] src,long line ,long dot,FM_INFO fm){
	    // Returns the 10-bit U sample for dot. Each pixel pair shares one U, so dot is rounded
	    // down to even (dot/2*2), and chroma addresses start after the Blank1 to Blank3 offsets
	    // plus the luma lines (Height1, both fields, or HeightAncillary lines).
	    long address;
	    int tline;
	    if(fm.Height2==0){
	    	if(fm.IsAncillary){
				if(fm.Type==VFMT_720P_59){//Progressive Interlaced AncData
					if(line%2==0){
						tline=(int)line;
					}else{
						tline=(int)(line+1);
					}
					// Uses the same even-line rounding as luma, then adds Blank6 plus one, half of
					// HeightAncillary rounded up, and tline/2 as extra bytes.
					address=( tline * fm.SizeLine + (fm.Blank1+fm.Blank2+fm.Blank3) + fm.HeightAncillary * fm.SizeLine + (dot/2*2/4) * 5 );//When Progressive Interlaced AncData
	    			address+=(fm.Blank6+1);//When Progressive Interlaced AncData
					address+=(fm.HeightAncillary+1)/2;//When Progressive Interlaced AncData
					address+=(tline/2);//When Progressive Interlaced AncData
				}else{//Progressive AncData
					address=(line*fm.SizeLine+(fm.Blank1+fm.Blank2+fm.Blank3)+fm.HeightAncillary*fm.SizeLine+(dot/2*2/4)*5);//When Progressive AncData
					address+=fm.Blank6;//When Progressive AncData
				}
			}else{//Progressive Image or Video
				address=(line*fm.SizeLine+(fm.Blank1+fm.Blank2+fm.Blank3)+fm.Height1*fm.SizeLine+(dot/2*2/4)*5);//When Progressive Image or Video
			}
	    }else{
	    	// Same even tline rounding as the odd interlaced luma rule, with Blank6, half of
	    	// HeightAncillary rounded up and (tline+1)/2 added as extra bytes.
	    	if(((fm.Type==VFMT_480i_59) || (fm.Type==VFMT_1080P_23) || (fm.Type==VFMT_1080P_24)) && fm.IsAncillary ) {//Odd Interlaced AncData
				if((line/2)%2==0){
					tline=(int)(line/2);
				}else{
					tline=(int)(line/2+1);
				}
				address=( tline * fm.SizeLine + (fm.Blank1+fm.Blank2+fm.Blank3) + fm.HeightAncillary * fm.SizeLine + (dot/2*2/4) * 5 );//When Odd Interlaced AncData
				address+=fm.Blank6;//When Odd Interlaced AncData
				address+=(fm.HeightAncillary+1)/2;//When Odd Interlaced AncData
				address+=((tline+1)/2);//When Odd Interlaced AncData
	    	}else{//Interlaced Image or Video, Even Interlaced AncData
				if(line%2==0){
					if(fm.IsAncillary){//Even Interlaced AncData
		    			// Interlaced chroma uses a half-line stride, so each source line advances
		    			// SizeLine/2 bytes, and an odd line reuses the even line before it.
		    			address=(fm.SizeLine/2*line+(fm.Blank1+fm.Blank2+fm.Blank3)+fm.HeightAncillary*fm.SizeLine+(dot/2*2/4)*5);//When Even Interlaced AncData
		    			address+=fm.Blank6;//When Even Interlaced AncData
		    		}else{//Interlaced Image or Video
		    			// In plain interlaced layouts, chroma starts after the lines of both
		    			// fields.
		    			address=(fm.SizeLine/2*line+(fm.Blank1+fm.Blank2+fm.Blank3)+(fm.Height1+fm.Height2)*fm.SizeLine+(dot/2*2/4)*5);//When Interlaced Image or Video
		    		}
				}else{
					if(fm.IsAncillary){//Even Interlaced AncData
		    			address=(fm.SizeLine/2*(line-1)+(fm.Blank1+fm.Blank2+fm.Blank3)+fm.HeightAncillary*fm.SizeLine+(dot/2*2/4)*5);//When Even Interlaced AncData
		    			address+=fm.Blank6;//When Even Interlaced AncData
		    		}else{//Interlaced Image or Video
		    			address=(fm.SizeLine/2*(line-1)+(fm.Blank1+fm.Blank2+fm.Blank3)+(fm.Height1+fm.Height2)*fm.SizeLine+(dot/2*2/4)*5);//When Interlaced Image or Video
		    		}
				}
			}
	    }
       // An even sample index sits at position 0 or 2 of its group, so only the first and third
       // joins of the luma pattern are needed.
       switch((int)((dot/2*2)%4)) {
	   case 2:case 3:
	       return( ( (byte2int(src[(int)(address+2)]) << 6) + (byte2int(src[(int)(address+3)]) >> 2) ) & 0x03FF );
	   case 0:case 1:
	   default:
	       return( ( (byte2int(src[(int)(address+0)]) << 2) + (byte2int(src[(int)(address+1)]) >> 6) ) & 0x03FF );
       }
	}
	//==============================================================================
	//内部関数
	//==============================================================================
	    
	private long get_V_data(byte[] src,long line ,long dot,FM_INFO fm){
		// Returns the 10-bit V sample for dot, which is the odd sample (dot/2*2+1) after U in each
		// pair; it uses the same line and group addressing as get_U_data.
		long address;
	    int tline;
	    if(fm.Height2==0){
	    	if(fm.IsAncillary){
				if(fm.Type==VFMT_720P_59){//Progressive Interlaced AncData
					if(line%2==0){
						tline=(int)line;
					}else{
						tline=(int)(line+1);
					}
					address=( tline * fm.SizeLine + (fm.Blank1+fm.Blank2+fm.Blank3) + fm.HeightAncillary * fm.SizeLine + (dot/2*2/4) * 5 );//When Progressive Interlaced AncData
	    			address+=fm.Blank6+1;//When Progressive Interlaced AncData
					address+=(fm.HeightAncillary+1)/2;//When Progressive Interlaced AncData
					address+=tline/2;//When Progressive Interlaced AncData
				}else{//Progressive AncData
					address=(line*fm.SizeLine+(fm.Blank1+fm.Blank2+fm.Blank3)+fm.HeightAncillary*fm.SizeLine+(dot/2*2/4)*5);//When Progressive AncData
					address+=fm.Blank6;//When Progressive AncData
				}
			}
			else{//Progressive Image or Video
				address=(line*fm.SizeLine+(fm.Blank1+fm.Blank2+fm.Blank3)+fm.Height1*fm.SizeLine+(dot/2*2/4)*5);//When Progressive Image or Video
			}
	    }else{
	    	if(((fm.Type==VFMT_480i_59) || (fm.Type==VFMT_1080P_23) || (fm.Type==VFMT_1080P_24)) && fm.IsAncillary ) {//Odd Interlaced AncData
				if((line/2)%2==0){
					tline=(int)(line/2);
				}else{
					tline=(int)(line/2+1);
				}
				address=( tline * fm.SizeLine + (fm.Blank1+fm.Blank2+fm.Blank3) + fm.HeightAncillary * fm.SizeLine + (dot/2*2/4) * 5 );//When Odd Interlaced AncData
				address+=fm.Blank6;//When Odd Interlaced AncData
				address+=(fm.HeightAncillary+1)/2;//When Odd Interlaced AncData
				address+=((tline+1)/2);//When Odd Interlaced AncData
	    	}else{//Interlaced Image or Video, Even Interlaced AncData
		       	if(line%2==0){
					if(fm.IsAncillary){//Even Interlaced AncData
		    			address=(fm.SizeLine/2*line+(fm.Blank1+fm.Blank2+fm.Blank3)+fm.HeightAncillary*fm.SizeLine+(dot/2*2+1)/4*5);//When Even Interlaced AncData
		    			address+=fm.Blank6;//When Even Interlaced AncData
		    		}else{//Interlaced Image or Video
		    			address=(fm.SizeLine/2*line+(fm.Blank1+fm.Blank2+fm.Blank3)+(fm.Height1+fm.Height2)*fm.SizeLine+(dot/2*2+1)/4*5);//When Interlaced Image or Video
		    		}
				}else{
					if(fm.IsAncillary){//Even Interlaced AncData
		    			address=(fm.SizeLine/2*(line-1)+(fm.Blank1+fm.Blank2+fm.Blank3)+fm.HeightAncillary*fm.SizeLine+(dot/2*2+1)/4*5);//When Even Interlaced AncData
		    			address+=fm.Blank6;//When Even Interlaced AncData
		    		}else{//Interlaced Image or Video
		    			address=(fm.SizeLine/2*(line-1)+(fm.Blank1+fm.Blank2+fm.Blank3)+(fm.Height1+fm.Height2)*fm.SizeLine+(dot/2*2+1)/4*5);//When Interlaced Image or Video
		    		}
				}
			}
	    }

       // An odd index sits at position 1 or 3 of its group, so it uses the second or fourth join
       // of the luma pattern; for dot 2 or 3 the index is 3, which joins the low two bits of byte
       // 3 with all of byte 4.
       switch((int)((dot/2*2+1)%4)) {
	   case 1:case 2:
       default:
	       return( ( (byte2int(src[(int)(address+1)]) << 4) + (byte2int(src[(int)(address+2)]) >> 4) ) & 0x03FF );
	   case 3:
	       return( ( (byte2int(src[(int)(address+3)]) << 8) + (byte2int(src[(int)(address+4)]))      ) & 0x03FF );
       }
	}

}
