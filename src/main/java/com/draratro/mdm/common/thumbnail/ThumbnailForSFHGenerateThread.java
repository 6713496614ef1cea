/*
 * Builds a small 24-bit BMP thumbnail from a raw video frame file, or from the first clip in a
 * folder of .sfh files, and writes it to a "thumbnail" folder beside the source; when conversion
 * fails it copies a fixed error image there instead. The Runnable entry resolves the source and
 * output paths. It then reads the file header to pick one of the VFMT_ format codes and decide
 * whether ancillary lines are present, and reads the frame bytes into one buffer. fmemThumbnailGet
 * fills an FM_INFO layout record for that format, writes the BMP headers and calls
 * createThumbnailData. For each output pixel, createThumbnailData takes four sample positions,
 * turns each into RGB through conv_RGB, get_RGB and the get_Y/U/V_data unpackers, and stores their
 * average. The frame holds a luma region followed by a chroma region of 10-bit samples packed four
 * to five bytes, and FM_INFO's line size and blank counts give the byte offsets into them.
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
 * One instance handles one source; run reports nothing back, so the only results are the BMP (or
 * error image) written beside the source and the log lines.
 */
public class ThumbnailForSFHGenerateThread implements Runnable {

	private static CustomLogger logger = new CustomLogger(ThumbnailForSFHGenerateThread.class);

	private static final boolean FM_THUMBNAIL_SPEEDUP_ODD_ONLY = true;

	/**
	 * Output goes to <source parent>/thumbnail/<source name>.bmp.
	 */
	public final static String THUMBNAIL_FOLDER_NAME = "thumbnail";
	public final static String THUMBNAIL_EXT = ".bmp";

	/**
	 * fmemThumbnailGet returns one of these; generateThumbnail(String, String) treats anything but
	 * OK as failure.
	 */
	public final static int OK = 0;		//Normal end
	public final static int ERROR = -1;	//Generation error

	// Video format
	final static int		VFMT_480i_59	= 0;		//ntus(SD 525)
	/**
	 * Format codes are compared with a raw header byte, so any value outside 0..13 falls to the
	 * default branches and is rejected.
	 */
	final static int		VFMT_576i_50	= 1;		//ns(SD 625)
	final static int		VFMT_720P_59	= 2;		//fx(HD 720p)
	final static int		VFMT_1080i_50	= 3;		//nu(HD 1080i)
	final static int		VFMT_1080i_59	= 4;		//nu(HD 1080i)
	final static int		VFMT_1080i_60	= 5;		//nu(HD 1080i)
	final static int		VFMT_1080P_23	= 6;		//nu(HD 1080p 23.97Hz)
	final static int		VFMT_1080P_24	= 7;		//nu(HD 1080p 24Hz)
	final static int		VFMT_1080P_25	= 8;		//nu(HD 1080p 25Hz)
	final static int		VFMT_1080P_29	= 9;		//nu(HD 1080p 29.97Hz)
	final static int		VFMT_1080P_30	= 10;		//nu(HD 1080p 30Hz)
	final static int		VFMT_720P_50	= 11;		//nf(HD 720p 50Hz)
	final static int		VFMT_1080P_50	= 12;		//nf(HD 1080p 50Hz)
	final static int		VFMT_1080P_59	= 13;		//nf(HD 1080p 59.97Hz)


	/**
	 * Non-SFH files start with a 64-byte header: byte 48 carries the ancillary flag in its low
	 * four bits, byte 49 the format code, and bytes 52..55 a big-endian 32-bit size used when byte
	 * 48 is zero.
	 */
	private static final int CS_FILE_HEADER_SIZE = 64;
	private static final int HEADER_VIDEO_FORMAT_POS = 49;
	private static final int HEADER_ANCILLARY_POS = 48;
	//SFH一般
	private static final int CS_SFH_FILE_HEADER_SIZE = 4096;
	/**
	 * SFH files have a 4096-byte header; byte 4 holds the format code, and bytes 5 and 6 are the
	 * pair and 4KSQD flags, which count only when exactly 1.
	 */
	private static final int HEADER_SFH_VIDEO_FORMAT_POS = 4;
	private static final int HEADER_SFH_PAIR_POS = 5;
	private static final int HEADER_SFH_4KSQD_POS = 6;

	/**
	 * Bytes per BMP pixel, stored in B, G, R order; a row of biWidth pixels takes biWidth*3 bytes
	 * before padding.
	 */
	private static final int BITMAP_COLOR_BYTE = 3;//RGB BYTE値

	/**
	 * Size of one image in the read buffer; it equals getFormatFileSize for 1080P 23/24 with
	 * ancillary lines: (3437*1125 + 3437 + 95 + 563) * 2 = 7741440.
	 */
	private static final int SFH_IMAGE_MAX_SIZE = 7741440;//SONY_FEF_SFH_IMAGE
	private static final int SFA_IMAGE_MAX_SIZE = 8083824;//SONY_FEF_SFA_IMAGE

	/**
	 * Pair mode multiplies both the source buffer and the BMP pixel size by this count.
	 */
	private static final int NUM_OF_IMAGE_ON_PAIR = 2;
	private static final int NUM_OF_IMAGE_ON_SINGLE = 1;

	/**
	 * Each thumbnail pixel averages this many source samples, taken at the corners of a half-step
	 * square.
	 */
	private static final int NUM_OF_SAMPLING_POINT = 4;//コンバートするとき、隣接の面積

	/**
	 * Pixel data starts at this offset, which is also written into bytes 10..13 of the file
	 * header.
	 */
	private static final int BITMAP_HEADER_SIZE = 54;	// BITMAPFILEHEADER + BITMAPINFOHEADER

	/**
	 * 4KSQD data holds four sub-images back to back, so the buffer is four images long and
	 * conv_RGB picks one by position.
	 */
	private static final int NUM_OF_MULTI_FRAME = 4;

	/**
	 * Selects which coefficient set get_RGB uses for the YUV to RGB step.
	 */
	static final int COLOR_SPACE_SD = 0;
	static final int COLOR_SPACE_HD = 1;

	/**
	 * fmemThumbnailGet rejects heights above this before writing anything to dst.
	 */
	static final int THUMBNAIL_LINE_MAX = 252;
	/**
	 * Output height in rows; the 16:9 formats then get 112 columns and the 4:3 ones 84.
	 */
	public static final int THUMBNAIL_LINES = 63;

	/**
	 * Byte layout of one frame, filled by fmemThumbnailGet's switch: SizeLine is bytes per stored
	 * line, Blank1..Blank3 and Blank6 shift the luma and chroma start addresses, BlankV/2 lines
	 * are skipped at the top, and a Height2 of zero selects the progressive branches in the
	 * get_*_data address math.
	 */
	@SuppressWarnings("unused")
	static class FM_INFO	{											//4KSQD時の拡張フォーマット情報を格納
		long		ColorSpace;			//0:SD/1:HD
		long		Width;				//画面の全画素数	ex.Lのハイビジョンは1920
		long		Height1;			//有効ラインのライン数	ex.Lのハイビジョンは540
		long		Height2;			//有効ラインのライン数	ex.Lのハイビジョンは540(p/sの場合は0)
		long		SizeLine;			//1ラインのバイト数
		long		Blank1;				//上補助ラインのバイト数
		long		Blank2;				//下補助ラインのバイト数
		long		Blank3;				//Yデータのバイト数()
		long		Blank4;				//上補助ラインのバイト数
		long		Blank5;				//下補助ラインのバイト数
		boolean		IsAncillary;		//有効ラインと補助ラインかVancillary分の差異があるか(対象のTypeに対して)
		long		HeightAncillary;	//補助情報を含む｛fmem｝のライン数:session->header.Height
		long		BlankV;				//期間補助ラインのライン数//session->header.VancillaryOrg
		long		Blank6;				//Vancillaryでの差分 //session->header.SizeYUV1-session->header.CSS.Blank3
		int			Type;				//ファイルフォーマット種別
	};

	/**
	 * Holds one sample's components; get_RGB leaves each in 0..255, so the mean of four fits an
	 * unsigned byte when cast.
	 */
	static class RGB	{												//BMPファイルに出力する各画素のRGBを格納
		long			B;				//青のデータ(0.0～255.0/符号あり小数点10bitの固定小数点)
		long			G;				//緑のデータ(0.0～255.0/符号あり小数点10bitの固定小数点)
		long			R;				//赤のデータ(0.0～255.0/符号あり小数点10bitの固定小数点)
	};

	/**
	 * Sampling parameters computed once per image in fmemThumbnailGet and read by
	 * createThumbnailData and conv_RGB; aspectX and aspectY are source pixels and lines per
	 * thumbnail pixel, and offset is added to every sampled x.
	 */
	@SuppressWarnings("unused")
	static class ConvInfo	{
		long	aspectX;						//1ドットあたりの横の画素数
		long	aspectY;						//1ドットあたりの縦の画素数
		long	offset;							//左補助スペース用のオフセット
		long	blank;							//右補助スペース＋左補助スペース
	};

	/**
	 * A source coordinate in pixels (x) and lines (y); conv_RGB rewrites it in place, so
	 * createThumbnailData sets all four positions again for every pixel.
	 */
	static class SamplingPos	{
		long		xpos;
		long		ypos;
	};

	/**
	 * Frame file to read; generateThumbnail replaces it with a clip inside when it names a folder.
	 */
	private File srcFile = null;
	/**
	 * Names the thumbnail and its folder; it keeps the constructor's path even when srcFile is
	 * swapped for a clip.
	 */
	private File dstFile = null;

	/**
	 * Both constructors set source and output to the same file.
	 */
	public ThumbnailForSFHGenerateThread(String srcPath) {
		this.srcFile = new File(srcPath);
		this.dstFile = this.srcFile;
	}

	public ThumbnailForSFHGenerateThread(File srcFile) {
		this.srcFile = srcFile;
		this.dstFile = this.srcFile;
	}

	@Override
	public void run() {
		// A missing source ends the run with no output file, no log line and no FmemThumbnail
		// call.
		if (!srcFile.exists()) {
			return;
		}

		generateThumbnail();
	}

	private void generateThumbnail() {
		logger.info(LogMarkerId.INFO, "generateThumbnail " + srcFile.getAbsolutePath());
		if (srcFile.isDirectory()) {
			//SFHフォルダの場合、中身を見る
			File[] sfhClips = srcFile.listFiles();
			// listFiles can return null on an I/O error; the loop then runs over an empty array.
			for (File clip : sfhClips != null ? sfhClips : new File[0]) {
				String clipName = clip.toString().toLowerCase();
				if (clipName.endsWith(".sfh")) {
					logger.info(LogMarkerId.INFO, "sfh folder. " + clipName);
					// The first clip ending in #000000.sfh or _000000.sfh wins; if none matches,
					// srcFile stays the folder, opening it as a FileInputStream throws, and the
					// error image is written.
					if (clipName.endsWith("#000000.sfh") || clipName.endsWith("_000000.sfh")) {//hoge#000000.sfh もある。fxが異なるので注意する。
						srcFile = clip;
						break;
					}
				}
			}
		}

		// Naming uses dstFile, so a folder input /a/clip01 gives /a/thumbnail/clip01.bmp.
		String srcName = dstFile.getName();
		String srcFolderPath = dstFile.getParent();
		String dstFolderPath = srcFolderPath + File.separator + THUMBNAIL_FOLDER_NAME;
		File dstFolder = new File(dstFolderPath);
		// The thumbnail folder is created on first use.
		if (!dstFolder.exists()) {
			dstFolder.mkdir();
		} else {
			// A plain file with the folder's name blocks output; the path from
			// FmemThumbnail.getThumbnailPath(dstFile) is passed to removeWaitThumbnail and nothing
			// is written.
			if (!dstFolder.isDirectory()) {
				logger.error(LogMarkerId.OUTPUT, "Thumbnail folder exists but not Folder.");
				FmemThumbnail.removeWaitThumbnail(FmemThumbnail.getThumbnailPath(dstFile));
				return;
			}
		}
		String dstPath = dstFolderPath + File.separator + srcName + THUMBNAIL_EXT;
		try {
			// A false result, including one caused by an IOException, puts the error image at
			// dstPath.
			boolean isSuccess = generateThumbnail(srcFile.getAbsolutePath(), dstPath);
			if (!isSuccess) {
				makeErrorImage(dstPath);
			}
		} finally {
			// Runs after success, failure or an unchecked exception, so removeWaitThumbnail always
			// gets dstPath once the folder check has passed.
			FmemThumbnail.removeWaitThumbnail(dstPath);
		}
	}

	/*
	 * エラー時は専用の画像を表示する
	 */
	private void makeErrorImage(String dstPath) {
		// The error image is read from VAADIN/themes/images under the base directory of
		// VaadinService.getCurrent() for the calling thread.
		String absPath = VaadinService.getCurrent().getBaseDirectory().getAbsolutePath();
		String srcPath = absPath + "/VAADIN/themes/images/errorThumnail.bmp";
		FileSystem fs = FileSystems.getDefault();
		Path src = fs.getPath(srcPath);
		Path dst = fs.getPath(dstPath);
		try {
			// REPLACE_EXISTING matters because generateThumbnail(String, String) may already have
			// written a BMP to dstPath before reporting failure; copy errors are only logged.
			Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
			logger.info(LogMarkerId.INFO, "Thumbnail dmy copy.[" + dstPath + "]");
		} catch (Exception e) {
			logger.error(LogMarkerId.OUTPUT, "Thumbnail dmy file copy exception.");
		}
	}

	/**
	 * Reads the header and frame from srcPath, renders the BMP in memory and writes it to dstPath.
	 * It returns true only when fmemThumbnailGet returned OK, and false for an unknown size code
	 * or an IOException. The BMP file is written even when the result is ERROR.
	 */
	private boolean generateThumbnail(String srcPath, String dstPath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;

		// The .sfh extension, compared case-insensitively, decides the header size and where
		// format and flags are read.
		boolean isSfh = srcPath.toLowerCase().endsWith(".sfh");

		try {
			fis = new FileInputStream(srcPath);
			byte[] header = null;
			if (isSfh) {
				header = new byte[CS_SFH_FILE_HEADER_SIZE];
			} else {
				header = new byte[CS_FILE_HEADER_SIZE];
			}
			// The stream position after this read is where frame data begins, so the frame read
			// below depends on the header size chosen above.
			fis.read(header);
			// Uses the low four bits of byte 48; SFH files override this to true below.
			boolean isAncillary = (header[HEADER_ANCILLARY_POS]&0xf) != 0;

			//SFH用の処理（仮暫定　未対応）
			int format;
			boolean isPair = false;//ペア
			boolean is4ksqd = false;//4ksqd
			if (isSfh) {

				// The byte is signed, so a stored value of 0x80 or more gives a negative format,
				// which later hits the default branches.
				format = header[HEADER_SFH_VIDEO_FORMAT_POS];
				isAncillary = true;//4kであるかぎり補助ラインを持つ

				//ペアか判断
				isPair = (header[HEADER_SFH_PAIR_POS]==1 ? true : false);

				//4KSQD判断
				is4ksqd = (header[HEADER_SFH_4KSQD_POS]==1 ? true : false);
				// Pair mode is turned off for SFH, and the non-SFH path never sets it, so
				// numOfImage is 1 in this method.
				isPair = false;	//4kはペアのパターンとしてお試し対応はしない
			} else {
				//フォーマット判定
				format = header[HEADER_VIDEO_FORMAT_POS];
				logger.info(LogMarkerId.INFO, "HEADER_VIDEO_FORMAT_POS = " + format);


				//ANCILLARY_FLAGがFALSEのときは、ヘッダから判定する
				if (header[HEADER_ANCILLARY_POS]==0) {
					//SxTのときは、もらったファイルから読み取らないといけない
					//(SxTのサムネイルが欲しいなら補助ピン無しのまま生成するしかないため)
					long fmSizeYC = ((byte2int(header[52])<<24)
										+ (byte2int(header[53])<<16)
										+ (byte2int(header[54])<<8)
										+ (byte2int(header[55])<<0));
					// With byte 48 zero, the format byte is ignored and the big-endian size in
					// bytes 52..55 picks the format from four known values; bytes 00 07 31 40 give
					// 471360 and map to VFMT_480i_59, and any other size returns false.
					if (fmSizeYC == 471360) {
						format = VFMT_480i_59;
					} else if (fmSizeYC == 555840) {
						format = VFMT_576i_50;
					} else if (fmSizeYC == 2594400) {
						format = VFMT_1080i_50;
					} else if (fmSizeYC == 1153600) {
						format = VFMT_720P_59;
					} else {
						return false;
					}
					logger.info(LogMarkerId.INFO, "HEADER_VIDEO_FORMAT_POS = " + format);
				}

			}

			// Yields before and after the heavy conversion so other threads get CPU time; results
			// do not depend on it.
			Thread.yield();

			//size取得
			long size = fmemThumbnailSizeGet(THUMBNAIL_LINES, format);


			//ドライブ情報から
			//ANCILLARY FALGがTRUEで、Vancillaryが一致してないフォーマットがあるのでそのときはサポートしない
			//48 byte目 1 SxTでAncillaryとる場合は0 くらい無いのかよ。。。

			byte[] fmbuf = null;
			int numOfImage = (isPair ? NUM_OF_IMAGE_ON_PAIR : NUM_OF_IMAGE_ON_SINGLE);
			// The buffer is sized for the largest layout, 7741440 bytes per image, times four for
			// 4KSQD; a shorter file leaves the rest of the buffer zero.
			int fileBuffSize = SFH_IMAGE_MAX_SIZE * numOfImage;//見開の分ある
			if (is4ksqd) {
				fileBuffSize = fileBuffSize * NUM_OF_MULTI_FRAME;//とりあえず1面もん
			}

			fmbuf = new byte[fileBuffSize];

			//データを読み込み
			fis.read(fmbuf);
			// BMP size is header plus pixel data, e.g. 54 + 21168 = 21222 bytes for a 16:9 format
			// at 63 lines; an unknown format gives size 0 and a 54-byte buffer, and
			// fmemThumbnailGet returns ERROR before writing to it.
			long bmp_buf_size = size*numOfImage + BITMAP_HEADER_SIZE;
			byte[] tnbuf = new byte[(int)bmp_buf_size];

			logger.info(LogMarkerId.OUTPUT, "bmp buff size = " + bmp_buf_size);

			// THUMBNAIL_LINES (63) is below THUMBNAIL_LINE_MAX, so the height check passes and the
			// outcome depends on the format.
			int ret = fmemThumbnailGet(fmbuf, tnbuf, format, THUMBNAIL_LINES, isAncillary, isPair, is4ksqd);

			Thread.yield();

			// The BMP is written whatever ret is; the caller then overwrites it with the error
			// image when ret is not OK.
			fos = new FileOutputStream(dstPath);
			fos.write(tnbuf);
			return (ret == OK);
		} catch (IOException e) {
			logger.error(LogMarkerId.OUTPUT, "Thumbnail Geration Error : " + e.toString());
		} finally {
			// Both streams are closed quietly; fos stays null if the failure came before the
			// output was opened.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	/*******************************************************************************************
	*FUNCTION NAME	:fmemThumbnailSizeGet
	*FUNCTION		:サムネイルのサイズを取得する
	*INPUT			:format	…フォーマット
	* 				:height	…高さ(pixel)
	*RETURN VALUE	:0エラーもとりあえず返す
	*******************************************************************************************/
	@SuppressWarnings("static-access")
	public long fmemThumbnailSizeGet(long biHeight, int format) {
		// Returns only the pixel data size, without the 54-byte header; width is 4:3 or 16:9 of
		// the height, rounded up to a multiple of 4. At height 63, 16:9 gives 112 columns and
		// 112*3*63 = 21168 bytes, and 4:3 gives 84 columns and 15876 bytes. Unknown formats return
		// 0.
		long biWidth;	// windows GDIでしか型が使えん
		switch(format){		//サムネイルのライン数、幅をセット
			case VFMT_480i_59:		//ntus(SD 525)
			case VFMT_576i_50:		//ns(SD 625)
				biWidth = (biHeight*4)/3;
				break;
			case VFMT_720P_59:		//fx(HD 720p)
			case VFMT_720P_50:		//nf(HD 720p)
				biWidth = (biHeight*16)/9;
				break;
			case VFMT_1080i_50:		//nu(HD 1080i)
			case VFMT_1080i_59:		//nu(HD 1080i)
			case VFMT_1080i_60:		//nu(HD 1080i)
			case VFMT_1080P_23:		//nu(HD 1080p 23.97Hz)
			case VFMT_1080P_24:		//nu(HD 1080p 24Hz)
			case VFMT_1080P_25:		//nu(HD 1080p 25Hz)
			case VFMT_1080P_29:		//nu(HD 1080p 29.97Hz)
			case VFMT_1080P_30:		//nu(HD 1080p 30Hz)
			case VFMT_1080P_50:		//nf(HD 1080p 50Hz)
			case VFMT_1080P_59:		//nf(HD 1080p 59.97Hz)
				biWidth = (biHeight*16)/9;
				break;
			default:
				logger.info(LogMarkerId.INFO, "Illegal Format.");
				return 0;
		}

		//BMPファイルでは、横幅は4の倍数にしないといけない
		biWidth = biWidth + ((4 - (biWidth % 4)) % 4);
		// After the rounding above, a raw width of 85 gets (4 - 1) % 4 = 3 added and becomes 88,
		// while 112 stays 112 because the outer % 4 turns 4 into 0.
		long biSizeImage = (biWidth * 3);
		biSizeImage = (biSizeImage * biHeight);
		long bfSize = biSizeImage + BITMAP_HEADER_SIZE;
		return biSizeImage;
	}

	/*******************************************************************************************
	*FUNCTION NAME	:fmemThumbnailGet
	*FUNCTION		:サムネイル生成
	*INPUT			:dst	…サムネイルを格納するバッファ
	* 				:format	…フォーマット
	* 				:height	…高さ(pixel)
	* 				:isPair	…true:見開
	*RETURN VALUE	:OK / ERROR
	*******************************************************************************************/
	@SuppressWarnings("static-access")
	public int fmemThumbnailGet(byte[] src, byte[] dst, int format, int biHeight, boolean isAncillary, boolean isPair, boolean is4ksqd) {
		// Builds the BMP in dst: checks the height, fills FM_INFO for the format, writes the
		// 54-byte header, derives sampling steps into ConvInfo, then calls createThumbnailData
		// once, or twice for pairs. ERROR comes only from a height over 252 or an unknown format,
		// both before dst is touched; otherwise the result is OK. dst must hold at least 54 +
		// biWidth*3*biHeight bytes.
		long		biWidth;	// windows GDIでしか型が使えん
		FM_INFO fm = new FM_INFO();
		fm.IsAncillary = isAncillary;

		fm.HeightAncillary = 0;
		fm.BlankV = 0;//VancillaryOrg
		fm.Blank6 = 0;

		fm.Type = format;

		if (biHeight > THUMBNAIL_LINE_MAX) {
			logger.info(LogMarkerId.INFO, "Height too big.");
			return ERROR;
		}

		// With ancillary lines, SizeLine grows and HeightAncillary, BlankV and Blank6 become
		// non-zero, which moves the chroma region and the first sampled line in the get_*_data
		// methods.
		switch(format){
			case VFMT_480i_59:		//ntus(SD 525)
				fm.ColorSpace = COLOR_SPACE_SD;				//0:SD/1:HD
				fm.Width = 720;
				fm.Height1 = 244;			//有効ラインのライン数
				fm.Height2 = 243;			//有効ラインのライン数
				// Only this 480i ancillary branch sets its own Blank values; the other cases set
				// them after the if.
				if(fm.IsAncillary){
					fm.SizeLine = 1072;
					fm.HeightAncillary = 525;
					fm.BlankV = 38;			//期間補助ラインのライン数
					fm.Blank6 = 1841;		//Vancillaryでの差分 //session.fmem->header.fxSizeYUV1-session->fmem->header.CSS.Blank3
					fm.Blank1= 0 * fm.SizeLine;		//上補助ラインのバイト数
					fm.Blank2= 0 * fm.SizeLine;		//下補助ラインのバイト数
					fm.Blank3= 1 * fm.SizeLine;		//Yデータのバイト数
					fm.Blank4= 0 * fm.SizeLine;		//上補助ラインのバイト数
					fm.Blank5= 1 * fm.SizeLine;		//下補助ラインのバイト数
				} else {
					fm.SizeLine = 960;
					fm.HeightAncillary = 0;
					fm.BlankV = 0;			//期間補助ラインのライン数
					fm.Blank6 = 0;			//Vancillaryでの差分
					fm.Blank1= 0* fm.SizeLine;		//上補助ラインのバイト数
					fm.Blank2= 3* fm.SizeLine;		//下補助ラインのバイト数
					fm.Blank3= 1* fm.SizeLine;		//Yデータのバイト数
					fm.Blank4= 3* fm.SizeLine;		//上補助ラインのバイト数
					fm.Blank5= 1* fm.SizeLine;		//下補助ラインのバイト数
				}
				biWidth = (biHeight*4)/3;
				break;

			case VFMT_576i_50:		//ns(SD 625)
				fm.ColorSpace = COLOR_SPACE_SD;				//0:SD/1:HD
				fm.Width = 720;
				fm.Height1 = 288;			//有効ラインのライン数
				fm.Height2 = 288;			//有効ラインのライン数
				if(fm.IsAncillary){
					fm.SizeLine = 1080;
					fm.HeightAncillary = 625;
					fm.BlankV = 49;			//期間補助ラインのライン数
					fm.Blank6 = 0;			//Vancillaryでの差分 //session.fmem->header.fxSizeYUV1-session->fmem->header.CSS.Blank3
				} else {
					fm.SizeLine = 960;
					fm.HeightAncillary = 0;
					fm.BlankV = 0;			//期間補助ラインのライン数
					fm.Blank6 = 0;			//Vancillaryでの差分
				}
				// 576i keeps Blank3 and Blank5 at zero, so the chroma base adds only Blank2,
				// 3*SizeLine, to the luma lines.
				fm.Blank1= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank2= 3* fm.SizeLine;		//下補助ラインのバイト数
				fm.Blank3= 0* fm.SizeLine;		//Cのバイト数ないから0
				fm.Blank4= 3* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank5= 0* fm.SizeLine;		//下補助ラインのバイト数
				biWidth = (biHeight*4)/3;
				break;

			case VFMT_720P_59:		//fx(HD 720p)
				fm.ColorSpace = COLOR_SPACE_HD;				//0:SD/1:HD
				fm.Width = 1280;
				fm.Height1 = 720;			//有効ラインのライン数
				// 720p is one 720-line field; the Y/U/V readers take their Height2 == 0 branch.
				fm.Height2 = 0;			//有効ラインのライン数
				if(fm.IsAncillary){
					fm.SizeLine = 2062;
					fm.HeightAncillary = 750;
					fm.BlankV = 30;			//期間補助ラインのライン数
					fm.Blank6 = 3446;			//Vancillaryでの差分
				} else {
					fm.SizeLine = 1600;
					fm.HeightAncillary = 0;
					fm.BlankV = 0;			//期間補助ラインのライン数
					fm.Blank6 = 0;			//Vancillaryでの差分
				}
				fm.Blank1= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank2= 0* fm.SizeLine;		//下補助ラインのバイト数
				fm.Blank3= 1* fm.SizeLine;		//Yデータのバイト数
				fm.Blank4= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank5= 1* fm.SizeLine;		//下補助ラインのバイト数
				biWidth = (biHeight*16)/9;
				break;

			// 1080i50 and 1080P25 share one layout, both stored as two 540-line halves.
			case VFMT_1080i_50:		//nu(HD 1080i)
			case VFMT_1080P_25:		//nu(HD 1080p 25Hz)
				fm.ColorSpace = COLOR_SPACE_HD;				//0:SD/1:HD
				fm.Width = 1920;
				fm.Height1 = 540;			//有効ラインのライン数
				fm.Height2 = 540;			//有効ラインのライン数
				if(fm.IsAncillary){
					fm.SizeLine = 3300;
					fm.HeightAncillary = 1125;
					fm.BlankV = 45;			//期間補助ラインのライン数
					// A negative Blank6 moves the chroma start back by 728 bytes;
					// getFormatFileSize adds it too, giving (3300*1125 + 3300 - 728) * 2 = 7430144
					// bytes per image.
					fm.Blank6 = -728;		//Vancillaryでの差分
				} else {
					fm.SizeLine = 2400;
					fm.HeightAncillary = 0;
					fm.BlankV = 0;			//期間補助ラインのライン数
					fm.Blank6 = 0;			//Vancillaryでの差分
				}
				fm.Blank1= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank2= 0* fm.SizeLine;		//下補助ラインのバイト数
				fm.Blank3= 1* fm.SizeLine;		//Yデータのバイト数
				fm.Blank4= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank5= 1* fm.SizeLine;		//下補助ラインのバイト数
				biWidth = (biHeight*16)/9;
				break;

			case VFMT_1080i_59:		//nu(HD 1080i)
			case VFMT_1080i_60:		//nu(HD 1080i)
			case VFMT_1080P_29:		//nu(HD 1080p 29.97Hz)
			case VFMT_1080P_30:		//nu(HD 1080p 30Hz)
				fm.ColorSpace = COLOR_SPACE_HD;				//0:SD/1:HD
				fm.Width = 1920;
				fm.Height1 = 540;			//有効ラインのライン数
				fm.Height2 = 540;			//有効ラインのライン数
				if(fm.IsAncillary){
					fm.SizeLine = 2750;
					fm.HeightAncillary = 1125;
					fm.BlankV = 45;			//期間補助ラインのライン数
					fm.Blank6 = 76;			//Vancillaryでの差分
				} else {
					fm.SizeLine = 2400;
					fm.HeightAncillary = 0;
					fm.BlankV = 0;			//期間補助ラインのライン数
					fm.Blank6 = 0;			//Vancillaryでの差分
				}
				fm.Blank1= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank2= 0* fm.SizeLine;		//下補助ラインのバイト数
				fm.Blank3= 1* fm.SizeLine;		//Yデータのバイト数
				fm.Blank4= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank5= 1* fm.SizeLine;		//下補助ラインのバイト数
				biWidth = (biHeight*16)/9;
				break;

			case VFMT_1080P_23:		//nu(HD 1080p 23.97Hz)
			case VFMT_1080P_24:		//nu(HD 1080p 24Hz)
				fm.ColorSpace = COLOR_SPACE_HD;				//0:SD/1:HD
				fm.Width = 1920;
				fm.Height1 = 540;			//有効ラインのライン数
				fm.Height2 = 540;			//有効ラインのライン数
				if(fm.IsAncillary){
					// This ancillary layout is the one whose image size equals SFH_IMAGE_MAX_SIZE.
					fm.SizeLine = 3437;
					fm.HeightAncillary = 1125;
					fm.BlankV = 45;			//期間補助ラインのライン数
					fm.Blank6 = 95;			//Vancillaryでの差分
				} else {
					fm.SizeLine = 2400;
					fm.HeightAncillary = 0;
					fm.BlankV = 0;			//期間補助ラインのライン数
					fm.Blank6 = 0;			//Vancillaryでの差分
				}
				fm.Blank1= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank2= 0* fm.SizeLine;		//下補助ラインのバイト数
				fm.Blank3= 1* fm.SizeLine;		//Yデータのバイト数
				fm.Blank4= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank5= 1* fm.SizeLine;		//下補助ラインのバイト数
				biWidth = (biHeight*16)/9;
				break;

			case VFMT_720P_50:		//nf(HD 720p 50Hz)
				fm.ColorSpace = COLOR_SPACE_HD;				//0:SD/1:HD
				fm.Width = 1280;
				fm.Height1 = 720;			//有効ラインのライン数
				fm.Height2 = 0;			//有効ラインのライン数
				if(fm.IsAncillary){
					fm.SizeLine = 2475;
					fm.HeightAncillary = 750;
					fm.BlankV = 30;			//期間補助ラインのライン数
					fm.Blank6 = 859;		//Vancillaryでの差分
				} else {
					fm.SizeLine = 1600;
					fm.HeightAncillary = 0;
					fm.BlankV = 0;			//期間補助ラインのライン数
					fm.Blank6 = 0;			//Vancillaryでの差分
				}
				fm.Blank1= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank2= 0* fm.SizeLine;		//下補助ラインのバイト数
				fm.Blank3= 1* fm.SizeLine;		//Yデータのバイト数
				fm.Blank4= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank5= 1* fm.SizeLine;		//下補助ラインのバイト数
				biWidth = (biHeight*16)/9;
				break;

			// 1080P 50 and 59 are stored as one 1080-line field, unlike 1080P 25/29/30 above.
			case VFMT_1080P_50:		//nf(HD 1080p 50Hz)
				fm.ColorSpace = COLOR_SPACE_HD;				//0:SD/1:HD
				fm.Width = 1920;
				fm.Height1 = 1080;			//有効ラインのライン数
				fm.Height2 = 0;			//有効ラインのライン数
				if(fm.IsAncillary){
					fm.SizeLine = 3300;
					fm.HeightAncillary = 1125;
					fm.BlankV = 45;			//期間補助ラインのライン数
					fm.Blank6 = -728;		//Vancillaryでの差分
				} else {
					fm.SizeLine = 2400;
					fm.HeightAncillary = 0;
					fm.BlankV = 0;			//期間補助ラインのライン数
					fm.Blank6 = 0;			//Vancillaryでの差分
				}
				fm.Blank1= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank2= 0* fm.SizeLine;		//下補助ラインのバイト数
				fm.Blank3= 1* fm.SizeLine;		//Yデータのバイト数
				fm.Blank4= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank5= 1* fm.SizeLine;		//下補助ラインのバイト数
				biWidth = (biHeight*16)/9;
				break;

			case VFMT_1080P_59:		//nf(HD 1080p 59.97Hz)
				fm.ColorSpace = COLOR_SPACE_HD;				//0:SD/1:HD
				fm.Width = 1920;
				fm.Height1 = 1080;			//有効ラインのライン数
				fm.Height2 = 0;			//有効ラインのライン数
				if(fm.IsAncillary){
					fm.SizeLine = 2750;
					fm.HeightAncillary = 1125;
					fm.BlankV = 45;			//期間補助ラインのライン数
					fm.Blank6 = 76;			//Vancillaryでの差分
				} else {
					fm.SizeLine = 2400;
					fm.HeightAncillary = 0;
					fm.BlankV = 0;			//期間補助ラインのライン数
					fm.Blank6 = 0;			//Vancillaryでの差分
				}
				fm.Blank1= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank2= 0* fm.SizeLine;		//下補助ラインのバイト数
				fm.Blank3= 1* fm.SizeLine;		//Yデータのバイト数
				fm.Blank4= 0* fm.SizeLine;		//上補助ラインのバイト数
				fm.Blank5= 1* fm.SizeLine;		//下補助ラインのバイト数
				biWidth = (biHeight*16)/9;
				break;

			default:
				logger.info(LogMarkerId.INFO, "Illegal Format.");
				return ERROR;
		}

    //BMP Header
	//BMPファイルでは、横幅は4の倍数にしないといけない
	biWidth = biWidth + ((4 - (biWidth % 4)) % 4);
	// For 16:9 at 63 lines this gives biWidth 112, biSizeImage 21168 and bfSize 21222.
	long biSizeImage = (biWidth * 3);
		biSizeImage = (biSizeImage * biHeight);
		long bfSize = biSizeImage + BITMAP_HEADER_SIZE;


		// In pair mode, height and both sizes double, so the header describes a picture twice as
		// tall.
		if(isPair) {//見開は縦・底辺を2倍に
			bfSize += biSizeImage;
			biSizeImage += biSizeImage;
			biHeight += biHeight;
		}


		logger.info(LogMarkerId.INFO, "format = " + format);
		logger.info(LogMarkerId.INFO, "isPair = " + isPair);
		logger.info(LogMarkerId.INFO, "bfSize = " + bfSize);
		logger.info(LogMarkerId.INFO, "biSizeImage = " + biSizeImage);
		logger.info(LogMarkerId.INFO, "biWidth = " + biWidth);
		logger.info(LogMarkerId.INFO, "biHeight = " + biHeight);
		logger.info(LogMarkerId.INFO, "fm.IsAncillary = " + fm.IsAncillary);

		//BMPヘッダ部分用意
		//BMPファイル部分出力 BITMAPFILEHEADER
		dst[0] = 0x42;dst[1] = 0x4D;//"BM"
		// Multi-byte header fields are stored little-endian by taking the value modulo and divided
		// by powers of 256; bfSize 21222 gives bytes E6 52 00 00.
		dst[2] = (byte)((bfSize%256));dst[3] = (byte)(((bfSize%65536))/256)			;
		dst[4] = (byte)(((bfSize%16777216))/65536)	;dst[5] = (byte)((bfSize/16777216))		;
		dst[6] = 0;				dst[7] = 0					;
		dst[8] = 0;				dst[9] = 0					;
		// Pixel data starts at byte 54; bytes 6..9 are reserved and stay zero.
		dst[10] = 0x36;dst[11] = 0;dst[12] = 0;dst[13] = 0;	//54の固定長

		//BMPファイル部分出力 BITMAPINFOHEADER
		dst[(0+14)] = 0x28;dst[(1+14)] = 0;	dst[(2+14)] = 0;dst[(3+14)] = 0		;
		// The info header begins at byte 14 with its own size, 40 (0x28), followed by width at
		// 18..21 and height at 22..25; a positive height makes the file bottom-up, so the first
		// stored row is the bottom of the picture.
		dst[(4+14)] = (byte)(biWidth%256);dst[(5+14)] = (byte)((biWidth%65536)/256);
		dst[(6+14)] = (byte)((biWidth%16777216)/65536);dst[(7+14)] = (byte)(biWidth/16777216);
		dst[(8+14)] = (byte)((biHeight%256));dst[(9+14)] = (byte)(((biHeight%65536))/256)			;
		dst[(10+14)] = (byte)(((biHeight%16777216))/65536);dst[(11+14)] = (byte)((biHeight/16777216));
		// One plane and 24 bits per pixel; the compression field at bytes 30..33 stays zero from
		// array creation, meaning uncompressed.
		dst[(12+14)] = 1;  dst[(13+14)] = 0					;
		dst[(14+14)] = 24; dst[(15+14)] = 0					;

		// Pixel data size goes at bytes 34..37, then the same resolution value at 38..41 and
		// 42..45; colour table counts at 46..53 stay zero.
		dst[(20+14)] = (byte)((biSizeImage%256));dst[(21+14)] = (byte)(((biSizeImage%65536))/256)			;
		dst[(22+14)] = (byte)(((biSizeImage%16777216))/65536);dst[(23+14)] = (byte)((biSizeImage/16777216));
		dst[(24+14)]=(byte)0xc4; dst[(25+14)]=0xe; dst[(26+14)]=0	; dst[(27+14)]=0				;
		dst[(28+14)]=(byte)0xc4; dst[(29+14)]=0xe; dst[(30+14)]=0	; dst[(31+14)]=0				;
		dst[(32+14)]=0	    ; dst[(33+14)]=0	   ; dst[(34+14)]=0	   ; dst[(35+14)]=0				;
		dst[(36+14)]=0	    ; dst[(37+14)]=0	   ; dst[(38+14)]=0	   ; dst[(39+14)]=0				;

		long biCount = BITMAP_HEADER_SIZE;

		ConvInfo convInfo = new ConvInfo();
		long xmag, ymag, offset, blank;
		// Integer source-to-thumbnail steps: 1920x1080 at 112x63 gives 1920/112 = 17 pixels and
		// 1080/63 = 17 lines, and 480i at 84x63 gives 720/84 = 8 and 487/63 = 7.
		xmag = fm.Width/biWidth;//１pixelに対しての比率
		ymag = (fm.Height1+fm.Height2)/biHeight;//高さは補助ラインあるのでmainImageのみで高さがきまるわけではない
		//全体の幅の有効領域にフィットさせるオフセットの値
		offset = 0;
		// blank is the bytes per stored line beyond the active samples, Width*10/8 bytes. With
		// ancillary lines, offset turns it back into pixels less two steps: 1080i50 gives 3300 -
		// 2400 = 900 and 900*8/10 - 34 = 686. Without them, the 1080 and 720 layouts give 0 and SD
		// gives 960 - 900 = 60.
		blank = fm.SizeLine - (fm.Width*10/8);//補助ラインある場合は、一番端にくるのは有効ラインではなくなるので
		if (fm.IsAncillary) {
			offset = ((blank * 8 / 10) - (xmag*2));
		} else {
			offset = blank;
		}

		convInfo.aspectX = xmag;
		convInfo.aspectY = ymag;
		convInfo.offset = offset;
		convInfo.blank = blank;

		// Pixels start right after the header; each createThumbnailData call returns the bytes it
		// wrote, so the next pass appends after it.
		long bmp_index = BITMAP_HEADER_SIZE;

		//イメージコンバート
		//イメージのサイズより、src側のインデックス調整
		long sub_image_size = getFormatFileSize(format, fm);
		//4ksqdのときは4倍
		long main_src_size = (is4ksqd ? sub_image_size * NUM_OF_MULTI_FRAME : sub_image_size);
		//ペア(見開=LR)の場合は2枚
		long offset_src_size = (isPair ? main_src_size : 0);

		// main_src_size spans all four 4KSQD sub-images; in pair mode the first pass reads the
		// image stored after them and the second pass the one at offset 0.
		logger.info(LogMarkerId.INFO, "convInfo.aspectX = " + convInfo.aspectX);
		logger.info(LogMarkerId.INFO, "convInfo.aspectY = " + convInfo.aspectY);
		logger.info(LogMarkerId.INFO, "convInfo.offset = " + convInfo.offset);
		logger.info(LogMarkerId.INFO, "convInfo.blank = " + convInfo.blank);
		logger.info(LogMarkerId.INFO, "main_src_size = " + main_src_size);
		logger.info(LogMarkerId.INFO, "sub_image_size = " + sub_image_size);
		logger.info(LogMarkerId.INFO, "offset_src_size : " + offset_src_size);

		//LR == true
		//LRのときはインデックスがずれる必要があるけど、一緒にやってしまうので
		//offset もってしまう。(無駄かも・・・)
		bmp_index += createThumbnailData(src, dst, offset_src_size, bmp_index, format, fm, convInfo, is4ksqd, biWidth, biHeight, biCount);
		logger.info(LogMarkerId.INFO, "createThumbnailData(1) bmp_index: " + bmp_index);
		// The second pass for pairs appends at bmp_index, after the rows of the first.
		if (isPair) {
			bmp_index += createThumbnailData(src, dst, 0, bmp_index, format, fm, convInfo, is4ksqd, biWidth, biHeight, biCount);
			logger.info(LogMarkerId.INFO, "createThumbnailData(2) bmp_index: " + bmp_index);
		}

		if (bmp_index <= 0 ) {
			long line;
			long dot;
			long xpos, ypos;
			RGB rgb[] = new RGB[5];
			for (int i = 0; i < 5; i++)
				rgb[i] = new RGB();

			for (line = biHeight-1; 0 <= line && line < biHeight; line--){
				for (dot = 0; dot < biWidth; dot++) {
					xpos = xmag*2 + (dot*(fm.Width-xmag*4))/biWidth					+ offset;
					ypos = ymag*2 + (line*(fm.Height1+fm.Height2-ymag*4))/biHeight	+ fm.BlankV/2;

					dst[(int)(biCount++)] = (byte)((rgb[0].B + rgb[1].B + rgb[2].B + rgb[3].B)/4);
					dst[(int)(biCount++)] = (byte)((rgb[0].G + rgb[1].G + rgb[2].G + rgb[3].G)/4);
					dst[(int)(biCount++)] = (byte)((rgb[0].R + rgb[1].R + rgb[2].R + rgb[3].R)/4);
				}
				dot = (4 - (biWidth*3) % 4) % 4;
				if (dot != 0){
					while (dot > 0){
						dst[(int)(biCount++)] = 0;
						dot--;
					}
				}
			}
		}
		// A read outside src throws ArrayIndexOutOfBoundsException rather than returning ERROR.
		return OK;
	}

	/*******************************************************************************************
	*FUNCTION NAME	:get_RGB
	*FUNCTION		:画像データを読み出してRGBに変換して返す
	*INPUT			:line	…yの位置
	* 				:dot	…xの位置
	* 				:p		…結果を格納するRGB
	*RETURN VALUE	:p
	*******************************************************************************************/
	private RGB get_RGB(byte[] src, long srcOffset, long offset, long line, long dot, FM_INFO fm, RGB p) {
		// Converts the 10-bit Y, U, V at (dot, line) to 8-bit RGB in p and returns p. Y is clamped
		// to 64..940 and U, V to 64..960, then rescaled to 0..1024 and about ±1024. They are
		// combined with coefficients scaled by 1024, and the result is mapped from 0..1048576 to
		// 0..255.
		long Y, U, V;

		Y = get_Y_data(src, srcOffset, offset, line, dot, fm);
		U = get_U_data(src, srcOffset, offset, line, dot, fm);
		V = get_V_data(src, srcOffset, offset, line, dot, fm);

		//象限制限処理
		if (Y < 64)
			Y=0;
		else if (Y < 940)
			Y=Y-64;
		else
			Y=876;
		// Adding 438, half of 876, rounds: Y = 502 becomes 438, then (438*1024 + 438)/876 = 512; Y
		// = 940 gives 1024.
		Y=(Y*1024+438)/876;
		if (U < 64)
			U=-448;
		else if (U < 960)
			U=U-512;
		else
			U=448;
		// U = 512 maps to 0 and the limits ±448 map to ±1024; V is handled the same way.
		U=U*1024/448;
		if (V < 64)
			V=-448;
		else if (V < 960)
			V=V-512;
		else
			V=448;
		V=V*1024/448;

		// In both sets B uses only U and R only V, while G subtracts both.
		if (fm.ColorSpace == COLOR_SPACE_HD) {
			p.G = (Y*1024 - U*96 - V*239);
			p.B = (Y*1024 + U*950);
			p.R = (Y*1024 + V*805);
		} else { // COLOR_SPACE_SD
			p.G = (Y*1024 - U*176 - V*365);
			p.B = (Y*1024 + U*907);
			p.R = (Y*1024 + V*717);
		}
		// The 2056 bias is added before clamping: mid grey Y=512, U=V=0 gives (524288 +
		// 2056)*255/1048576 = 127, and full white reaches 1048576 and clamps to 255.
		p.G += 2056;
		if (p.G<0)
			p.G = 0;
		else if (p.G < 1048576)
			p.G = p.G*255/1048576;
		else
			p.G = 255;
		p.B += 2056;
		if (p.B<0)
			p.B = 0;
		else if (p.B < 1048576)
			p.B = p.B*255/1048576;
		else
			p.B = 255;
		p.R += 2056;
		if (p.R<0)
			p.R = 0;
		else if (p.R < 1048576)
			p.R = p.R*255/1048576;
		else
			p.R = 255;
		return p;
	}

	/**
	 * Turns a signed byte into 0..255, e.g. (byte)0xF0 = -16 becomes 240.
	 */
	private int byte2int(byte b) {
		return (b >= 0 ? b : (256 + b));
	}

	/*******************************************************************************************
	*FUNCTION NAME	:get_Y_data
	*FUNCTION		:対象のデータのY値を取得し、返す
	*INPUT			:line	…yの位置
	* 				:dot	…xの位置
	*RETURN VALUE	:Y値(10bit)
	*******************************************************************************************/
	private long get_Y_data(byte src[], long srcOffset, long offset,long line, long dot, FM_INFO fm) {
		// Returns the 10-bit luma at (dot, line). Samples are packed four per five bytes, high
		// bits first, so dot/4*5 is the byte group and dot%4 picks the bits. For dot 6 the group
		// starts at byte 5, and sample 2 is the low four bits of byte 7 followed by the top six
		// bits of byte 8.
		long ad, ad2;

		// Height2 == 0 is the progressive layout: the row address is SizeLine*line plus Blank1.
		if(fm.Height2 == 0) {
			if(fm.Type == VFMT_720P_59 && fm.IsAncillary) {
				int tline;		//720p59only this processing At present.
				if ((line%2) == 0)	tline = (int)line;
				else				tline = (int)(line + 1);

				ad= fm.SizeLine * tline + fm.Blank1 + (dot/4)*5;
				ad += (tline + 1)/2 ;
			} else {
				ad= fm.SizeLine * line + fm.Blank1 + (dot/4)*5;
			}
		} else {
			//pi 0x6,0x7該当するなら1以外持ってくか、いや0もたないかも・・・
			//pp = PortPack/PictureInfo/PictureInfo
			if((fm.Type != VFMT_480i_59 && fm.Type != VFMT_1080P_23 && fm.Type != VFMT_1080P_24) || !fm.IsAncillary) {
				if((line%2) == 0)
					ad = (fm.SizeLine/2) * (line) + fm.Blank1 + (dot/4)*5;
				else
					ad = (fm.SizeLine/2) * (line -1) + fm.Blank1 + (dot/4)*5;
			} else {
				int tline;
				if (((line/2)%2) == 0)	tline = (int)(line/2);
				else					tline = (int)(line/2 + 1);

				ad = fm.SizeLine * tline + fm.Blank1 + (dot/4)*5;
				ad += (tline + 1)/2 ;
			}
		}
		// srcOffset and offset both shift into src, e.g. past earlier sub-images; the final index
		// is their sum plus ad.
		ad2 = srcOffset + offset;

		switch((int)(dot%4)){
			case 1:
				return (((byte2int(src[(int)(ad2 + ad + 1)])<<4)+(byte2int(src[(int)(ad2 + ad + 2)])>>4))&0x3ff);
			case 2:
				return (((byte2int(src[(int)(ad2 + ad + 2)])<<6)+(byte2int(src[(int)(ad2 + ad + 3)])>>2))&0x3ff);
			case 3:
				return (((byte2int(src[(int)(ad2 + ad + 3)])<<8)+(byte2int(src[(int)(ad2 + ad + 4)])    ))&0x3ff);
			default:
				return (((byte2int(src[(int)(ad2 + ad + 0)])<<2)+(byte2int(src[(int)(ad2 + ad + 1)])>>6))&0x3ff);
		}
	}

	/*******************************************************************************************
	*FUNCTION NAME	:get_U_data
	*FUNCTION		:対象のデータのU値を取得し、返す
	*INPUT			:line	…yの位置
	* 				:dot	…xの位置
	*RETURN VALUE	:U値(10bit)
	*******************************************************************************************/
	private long get_U_data(byte src[], long srcOffset, long offset,long line, long dot, FM_INFO fm) {
		// Returns the 10-bit U for the pixel pair holding dot. The chroma region starts after
		// Blank1+Blank2+Blank3 and the luma lines (HeightAncillary lines with ancillary data,
		// otherwise the active lines), then moves by Blank6. Row addressing follows the same
		// per-format rules as get_Y_data.
		long ad;
		if(fm.Height2 == 0) {
			if(fm.IsAncillary) {
				if(fm.Type == VFMT_720P_59) {
					int tline;		//For only 720p59 . At present.
					if ((line%2) == 0)	tline = (int)line;
					else				tline = (int)(line+ 1);
					// (dot/2)*2 maps both pixels of a pair to the same even chroma slot, so dots 4
					// and 5 both read the group at byte 5.
					ad= fm.SizeLine*tline +(fm.Blank1 + fm.Blank2 + fm.Blank3) + (fm.HeightAncillary)*fm.SizeLine + ((dot/2)*2/4)*5;

					ad += fm.Blank6 + 1;						//Vancillaryの位置
					ad += (fm.HeightAncillary + 1) / 2;			//47970/48が足されるので+1

					ad += tline/2;								//ラインのQが加算される領域を追加
				} else {
					ad= fm.SizeLine*line +(fm.Blank1 + fm.Blank2 + fm.Blank3) + (fm.HeightAncillary)*fm.SizeLine + ((dot/2)*2/4)*5;
					ad += fm.Blank6;							//Vancillaryの位置
				}
			} else {
				// Without ancillary lines the progressive chroma region follows Height1 lines,
				// e.g. 720*1600 bytes plus Blank3 of 1600 for 720p.
				ad= fm.SizeLine*line + (fm.Blank1 + fm.Blank2 + fm.Blank3) +(fm.Height1)*fm.SizeLine + ((dot/2)*2/4)*5;
			}
		} else {
			if((fm.Type == VFMT_480i_59 || fm.Type == VFMT_1080P_23 || fm.Type == VFMT_1080P_24) && fm.IsAncillary) {
				int tline;
				if (((line/2)%2) == 0)	tline = (int)(line/2);
				else					tline = (int)(line/2 + 1);

				ad = fm.SizeLine*tline +(fm.Blank1 + fm.Blank2 + fm.Blank3) + (fm.HeightAncillary)*fm.SizeLine + ((dot/2)*2/4)*5;
				ad += fm.Blank6;							//Vancillaryの位置
				ad += (fm.HeightAncillary + 1) / 2;
				ad += (tline + 1) / 2;
			} else {
				//pi 0x6,0x7該当するなら1以外持ってくか、いや0もたないかも・・・
				//pp = PortPack/PictureInfo/PictureInfo
				if ((line%2) == 0) {
					if(fm.IsAncillary) {
						ad = (fm.SizeLine/2) * (line) + (fm.Blank1 + fm.Blank2 + fm.Blank3) + fm.HeightAncillary* fm.SizeLine + ((dot/2)*2/4)*5;
						ad += fm.Blank6;
					} else {
						ad = (fm.SizeLine/2) * (line) + (fm.Blank1 + fm.Blank2 + fm.Blank3) + (fm.Height1 +fm.Height2)*fm.SizeLine + ((dot/2*2)/4)*5;
					}
				} else{
					if(fm.IsAncillary) {
						ad = (fm.SizeLine/2) * (line-1) + (fm.Blank1 + fm.Blank2 + fm.Blank3) + fm.HeightAncillary* fm.SizeLine + ((dot/2)*2/4)*5;
						ad += fm.Blank6;
					} else {
						ad = (fm.SizeLine/2) * (line-1) + (fm.Blank1 + fm.Blank2 + fm.Blank3) + (fm.Height1 +fm.Height2)*fm.SizeLine + ((dot/2*2)/4)*5;
					}
				}
			}
		}
		long correct = srcOffset + offset;
		// U takes the even slot of the pair, position 0 or 2 inside the five-byte group.
		switch((int)(((dot/2)*2)%4)){
			case 2:	return (((byte2int(src[(int)(correct + ad + 2)])<<6)+(byte2int(src[(int)(correct + ad + 3)])>>2))&0x3ff);
			default:	return (((byte2int(src[(int)(correct + ad + 0)])<<2)+(byte2int(src[(int)(correct + ad + 1)])>>6))&0x3ff);
		}
	}

	/*******************************************************************************************
	*FUNCTION NAME	:get_V_data
	*FUNCTION		:対象のデータのV値を取得し、返す
	*INPUT			:line	…yの位置
	* 				:dot	…xの位置
	*RETURN VALUE	:V値(10bit)
	*******************************************************************************************/
	private long get_V_data(byte src[], long srcOffset, long offset, long line, long dot, FM_INFO fm) {
		// Returns the 10-bit V for the pixel pair holding dot, from the odd slot just after U's,
		// (dot/2)*2+1 being 1 or 3. The address terms match get_U_data: adding 1 to an even number
		// never crosses a multiple of 4, so the group index is the same.
		long ad;
		if(fm.Height2 == 0) {
			if(fm.IsAncillary) {
				if(fm.Type == VFMT_720P_59) {
					int tline;		//For only 720p59 . At present.
					if ((line%2) == 0) tline = (int)line;
					else			   tline = (int)(line+ 1);
					ad= fm.SizeLine*tline + (fm.Blank1 + fm.Blank2 + fm.Blank3) + (fm.HeightAncillary)*fm.SizeLine + ((dot/2)*2/4)*5;
					ad += fm.Blank6 + 1;						//Vancillaryの位置 Uのほうに1足されるからね
					ad += (fm.HeightAncillary + 1) / 2;			//47970/48が足されるので+1

					ad += tline / 2;							//ラインのQが加算される領域を追加
				} else {
					ad= fm.SizeLine*line + (fm.Blank1 + fm.Blank2 + fm.Blank3) +(fm.HeightAncillary)*fm.SizeLine + ((dot/2)*2/4)*5;
					ad += fm.Blank6;							//Vancillaryの位置
				}
			} else {
				ad= fm.SizeLine*line + (fm.Blank1 + fm.Blank2 + fm.Blank3) +(fm.Height1)*fm.SizeLine + ((dot/2)*2/4)*5;
			}
		} else {
			//pp = PortPack/PictureInfo/PictureInfo
			if((fm.Type != VFMT_480i_59 && fm.Type != VFMT_1080P_23 && fm.Type != VFMT_1080P_24) || !fm.IsAncillary) {
				if((line%2) == 0) {
					if(fm.IsAncillary) {
						ad = (fm.SizeLine/2)*(line)	+ (fm.Blank1 + fm.Blank2 + fm.Blank3) +  (fm.HeightAncillary)*fm.SizeLine + ((dot/2*2+1)/4)*5;
						ad += fm.Blank6;
					} else {
						ad = (fm.SizeLine/2)*(line) + (fm.Blank1 + fm.Blank2 + fm.Blank3) +  (fm.Height1 +fm.Height2)*fm.SizeLine + ((dot/2*2+1)/4)*5;
					}
				}
				else {
					if(fm.IsAncillary) {
						ad = (fm.SizeLine/2)*(line-1) + (fm.Blank1 + fm.Blank2 + fm.Blank3) + (fm.HeightAncillary)*fm.SizeLine + ((dot/2*2+1)/4)*5;
						ad += fm.Blank6;
					} else {
						ad = (fm.SizeLine/2)*(line-1) + (fm.Blank1 + fm.Blank2 + fm.Blank3) +  (fm.Height1 +fm.Height2)*fm.SizeLine + ((dot/2*2+1)/4)*5;
					}
				}
			} else {
				int tline;							//For only 480i59/1080P23/1080P24。(fhm-session->header.IsAncillary = TRUE)
				if (((line/2)%2) == 0)	tline = (int)(line/2);
				else					tline = (int)(line/2 + 1);

				ad= fm.SizeLine*tline + (fm.Blank1 + fm.Blank2 + fm.Blank3) + (fm.HeightAncillary)*fm.SizeLine + ((dot/2)*2/4)*5;
				ad += fm.Blank6;							//Vancillaryの位置
				ad += (fm.HeightAncillary + 1) / 2;			//47970/48が足されるので+1

				ad += (tline + 1) / 2;						//ラインのQが加算される領域を追加
			}
		}
		long correct = srcOffset + offset;
		// Position 3 uses byte 3's low two bits and all of byte 4; position 1 uses byte 1's low
		// six bits and byte 2's top four.
		switch((int)(((dot/2)*2+1)%4)){
			case 3:	return (((byte2int(src[(int)(correct + ad + 3)])<<8)+(byte2int(src[(int)(correct + ad + 4)])    ))&0x3ff);
			default:	return (((byte2int(src[(int)(correct + ad + 1)])<<4)+(byte2int(src[(int)(correct + ad + 2)])>>4))&0x3ff);
		}
	}

	/**
	 * Returns bytes per stored image. One region is SizeLine*HeightAncillary + Blank3 + Blank6,
	 * plus (HeightAncillary+2)/2 for 480i59, 720p59 and 1080P 23/24, and the total is doubled for
	 * the luma and chroma regions. 1080i59 with ancillary lines gives (2750*1125 + 2750 + 76)*2 =
	 * 6193152.
	 */
	private long getFormatFileSize(int format, FM_INFO fm ) {
		logger.info(LogMarkerId.INFO, "SizeLine:" + fm.SizeLine + ", HeightAncillary:" + fm.HeightAncillary + ", Blank3:" + fm.Blank3 + ", Blank6:" + fm.Blank6);
	    //mainImageのサイズ計算
	    long y_or_c_image_size = (fm.SizeLine * fm.HeightAncillary ) + fm.Blank3 + fm.Blank6;//Y_Cで奇数ある

	    //pp = PortPack/PictureInfo/PictureInfo
		if( format == VFMT_480i_59 || format == VFMT_720P_59 || format == VFMT_1080P_23 || format == VFMT_1080P_24) {
	    	// For 720p59 with ancillary lines this adds (750+2)/2 = 376 bytes per region.
	    	long lineByteBrokenNum = (fm.HeightAncillary + 2)/2;
	    	y_or_c_image_size += (lineByteBrokenNum);
	    }

		logger.info(LogMarkerId.INFO, "" + y_or_c_image_size);
	    //YUV422なので2かける
	    return (y_or_c_image_size * 2);
	}

	/*************************************************************************************
	 *FUNCTION NAME		: createThumbnailData
	 *FUNCTION 			: BMPファイルのデータ部分を作成する(1面ぶんだけ)
	 *INPUT				: src（RAWバイトデータ）, dst（bmp）, srcOffset（看板消すとき現在不使用）
	 *					  bmp_index(dstのインデックス調整), format, fm(ヘッダ情報), convInfo（コンバート情報）
	 *					  is4ksqd（4ksqdかどうか）, biWidth、biHeight（bmp変換後サイズ）, biCount（bmp設定情報だったっけ？要確認）
	 *RETURN VALUE		: dstに書き込んだバイト数
	*************************************************************************************/
	private long createThumbnailData(byte src[], byte[] dst,	long srcOffset, long dstOffset, int format, FM_INFO fm,
										ConvInfo convInfo, boolean is4ksqd , long biWidth, long biHeight, long biCount) {
		// Writes one image's BMP rows into dst from dstOffset and returns the bytes written:
		// biHeight rows of biWidth*3 bytes plus padding. Each output pixel averages four samples,
		// whose coordinates step across a window that keeps two steps clear of each edge.
		SamplingPos		sampling_pos[] = new SamplingPos[NUM_OF_SAMPLING_POINT];
		RGB rgbTmp[] = new RGB[NUM_OF_SAMPLING_POINT];

		for (int i=0;i<NUM_OF_SAMPLING_POINT;i++) {
			rgbTmp[i] = new RGB();
			sampling_pos[i] = new SamplingPos();

			rgbTmp[i].R = 0;
			rgbTmp[i].G = 0;
			rgbTmp[i].B = 0;

			sampling_pos[i].xpos = 0;
			sampling_pos[i].ypos = 0;
		}

		long xpos, ypos;
		long dot, line;

		long xmag, ymag, offset, blank;
		xmag	= convInfo.aspectX;
		ymag	= convInfo.aspectY;
		offset	= convInfo.offset;
		blank	= convInfo.blank;

		long bitmap_index = 0;//dstのインデックス
		// ずらしたい量はbitmap_index+fileSize

		int sampling_target_w = 0,sampling_target_h = 0;//ターゲット左上から有効範囲の端までの領域の幅・高さ（コンバート範囲）
		// Steps start from ConvInfo; 4KSQD doubles them and adds a second width and height, so the
		// walk covers a 2x2 grid of sub-images.
		long sampling_conv_aspect_x = xmag, sampling_conv_aspect_y = ymag;//outImgageのピクセルあたり、input-veiwerの算出幅


		//再掲
		long src_size = getFormatFileSize(format, fm);

		//4KSQDのときは4倍（サムネイルのときは1枚の画像を積みかさねノ状態なので）
		if (is4ksqd) {
			sampling_target_w = (int)(sampling_target_w + fm.Width);
			sampling_target_h = (int)(sampling_target_h + fm.Height1 + fm.Height2);

			sampling_conv_aspect_x += sampling_conv_aspect_x;
			sampling_conv_aspect_y += sampling_conv_aspect_y;
		}

		// For 1080 at 112x63 without 4KSQD: w = 1920 - 68 = 1852 and h = 1080 - 68 = 1012.
		sampling_target_w = (int)(sampling_target_w + fm.Width - (sampling_conv_aspect_x * 4));
		sampling_target_h = (int)(sampling_target_h + fm.Height1 + fm.Height2 - (sampling_conv_aspect_y * 4));

		logger.info(LogMarkerId.INFO, "sampling_target_w : " + sampling_target_w);
		logger.info(LogMarkerId.INFO, "sampling_target_h : " + sampling_target_h);
		logger.info(LogMarkerId.INFO, "sampling_conv_aspect_x : " + sampling_conv_aspect_x);
		logger.info(LogMarkerId.INFO, "sampling_conv_aspect_y : " + sampling_conv_aspect_y);
		logger.info(LogMarkerId.INFO, "biHeight : " + biHeight);
		logger.info(LogMarkerId.INFO, "biWidth : " + biWidth);

		logger.info(LogMarkerId.INFO, "fm.Width : " + fm.Width);
		logger.info(LogMarkerId.INFO, "fm.Height1 : " + fm.Height1);
		logger.info(LogMarkerId.INFO, "fm.Height2 : " + fm.Height2);
		logger.info(LogMarkerId.INFO, "sampling_conv_aspect_y : " + sampling_conv_aspect_y);
		logger.info(LogMarkerId.INFO, "sampling_target_w : " + sampling_target_w);
		//future「w」→「input」、「h」→「view」 みたいに単純にすべき
		/***
		 *outputStreamのインデックス計算は、bmp変換後は-（マイナス）なのだがコピーは左上からなので
		 *補正をかける
		 ***/
		for (line=biHeight-1; 0 <= line && line < biHeight; line--) {
			// The outer loop runs line from biHeight-1 down to 0 because the BMP is bottom-up, so
			// the first stored row samples the lowest source lines.
			for (dot = 0; dot < biWidth ; dot++) {
				xpos = sampling_conv_aspect_x*2 + (dot*sampling_target_w/biWidth );//blank(左補助領域)を超え、1サンプリングさせて補助ラインかけないようにa
				ypos = sampling_conv_aspect_y*2 + (line*sampling_target_h/biHeight);

				//4点の座標をセットする
				//(xpos, ypos)の左のy = ypos
				sampling_pos[0].xpos = xpos;
				sampling_pos[0].ypos = ypos;

				//(xpos, ypos)の右のy = ypos
				sampling_pos[1].xpos = xpos + sampling_conv_aspect_x/2;
				// The other three samples sit half a step right, below and diagonally: with step
				// 17 that is 8 pixels and 8 lines away.
				sampling_pos[1].ypos = ypos;

				//(xpos, ypos)の左のy = ypos+1
				sampling_pos[2].xpos = xpos;
				sampling_pos[2].ypos = ypos + sampling_conv_aspect_y/2;

				//(xpos, ypos)の右のy = ypos+1
				sampling_pos[3].xpos = xpos + sampling_conv_aspect_x/2;
				sampling_pos[3].ypos = ypos + sampling_conv_aspect_y/2;

				//4点の色を取得して取得
				for (int i=0;i<NUM_OF_SAMPLING_POINT;i++) {
					// conv_RGB shifts the position into its sub-image and adds offsets,
					// overwriting sampling_pos[i]; the assignments above reset it for the next
					// pixel.
					conv_RGB(src, src_size, srcOffset, fm, convInfo, sampling_pos[i], rgbTmp[i]);
				}

				//rgbTmpの4点の平均
				dst[(int)(dstOffset + bitmap_index++)] = (byte)((rgbTmp[0].B + rgbTmp[1].B + rgbTmp[2].B + rgbTmp[3].B)/4);
				dst[(int)(dstOffset + bitmap_index++)] = (byte)((rgbTmp[0].G + rgbTmp[1].G + rgbTmp[2].G + rgbTmp[3].G)/4);
				dst[(int)(dstOffset + bitmap_index++)] = (byte)((rgbTmp[0].R + rgbTmp[1].R + rgbTmp[2].R + rgbTmp[3].R)/4);

			}
			// Rows are padded with zero bytes to a multiple of 4, (4 - (biWidth*3) % 4) % 4, e.g.
			// 1 byte for a width of 85.
			dot = (4 - (biWidth*(BITMAP_COLOR_BYTE)) % 4) % 4;
			if (dot != 0){
				while (dot > 0){
					dst[(int)(dstOffset + bitmap_index++)] = 0;
					dot--;
				}
			}

		}

		return bitmap_index;
	}

	/*******************************************************************************************
	*FUNCTION NAME	:conv_RGB
	*FUNCTION		:画像データを読み出してRGBに変換して返す
	*INPUT			:sampling_pos	…サンプリング位置
	* 				:rgb			…結果を格納するRGB
	*RETURN VALUE	:無し
	*******************************************************************************************/
	private void conv_RGB(byte src[], long src_size, long srcOffset, FM_INFO fm, ConvInfo conv, SamplingPos sampling_pos, RGB rgb) {
		// Finds the sub-image holding the position by comparing it with Width and Height1+Height2.
		// A position past either edge picks sub-image 1 (right), 2 (below) or 3 (both) and is
		// shifted back into it. A position exactly equal to the width or height still counts as
		// sub-image 0.
		long adjust_sub_image_x = fm.Width;
		long adjust_sub_image_y = fm.Height1 + fm.Height2;
		// Sub-images to the right also skip two aspect steps, e.g. 34 pixels for aspectX 17.
		long line_anc_offset = (conv.aspectX * 2);
		int sub_image = 0;

		//mainImage側
		if(adjust_sub_image_x >= sampling_pos.xpos && adjust_sub_image_y >= sampling_pos.ypos) {
			sub_image = 0;//ずらさない
		//subImageなので-フィールドx
		} else if(adjust_sub_image_x < sampling_pos.xpos && adjust_sub_image_y >= sampling_pos.ypos) {
			sub_image = 1;
			// With width 1920 and aspectX 17, xpos 2000 becomes 2000 - 1920 + 34 = 114.
			sampling_pos.xpos = (sampling_pos.xpos - adjust_sub_image_x);
			//補助ラインを除くためのシフト幅
			sampling_pos.xpos += line_anc_offset;
		//subImageなので-フィールドy
		} else if(adjust_sub_image_x >= sampling_pos.xpos && adjust_sub_image_y < sampling_pos.ypos) {
			sub_image = 2;
			sampling_pos.ypos = (sampling_pos.ypos - adjust_sub_image_y);
		} else if(adjust_sub_image_x < sampling_pos.xpos && adjust_sub_image_y < sampling_pos.ypos) {
			sub_image = 3;
			sampling_pos.xpos = (sampling_pos.xpos - adjust_sub_image_x);
			sampling_pos.xpos += line_anc_offset;
			sampling_pos.ypos = (sampling_pos.ypos - adjust_sub_image_y);
		//対象が存在しないが、置いとく
		} else {
			sub_image = 0;
			sampling_pos.xpos = 0;
			sampling_pos.ypos = 0;
		}


		// Sub-images are stored back to back, src_size bytes each, so sub-image 2 starts at
		// 2*src_size, 12386304 for 1080i59 with ancillary lines.
		int offset_src = (int)(src_size * sub_image);
		//補助ラインのオフセット
		sampling_pos.xpos += (conv.offset);
		// Every sample moves right by conv.offset and down by half of BlankV, e.g. 22 lines for
		// BlankV 45.
		sampling_pos.ypos += (fm.BlankV/2);

		// ypos becomes the line argument of get_RGB and xpos the dot argument.
		get_RGB(src, srcOffset, offset_src, sampling_pos.ypos, sampling_pos.xpos, fm, rgb);
	}
}
