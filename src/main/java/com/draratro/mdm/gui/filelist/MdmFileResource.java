/*
 * Serves thumbnail image files to the browser. It substitutes a waiting image while a thumbnail is
 * still being made, and an error image when the file is missing or cannot be read. Both images are
 * read once into static byte arrays during class initialization, together with their file name,
 * MIME type and length. Each later request only wraps the cached bytes in a new stream.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.thumbnail.FmemThumbnail;
import com.vaadin.server.DownloadStream;
import com.vaadin.server.FileResource;
import com.vaadin.server.VaadinService;
import com.vaadin.util.FileTypeResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class MdmFileResource extends FileResource{
    // 使用するダミーイメージの種別
    private enum dmyResouceType {
        WAIT_RESOUCE,
        ERROR_RESOUCE
    };

    //ダミーイメージ情報　クラス初期化時に事前に準備。
    private static String waitFileName         = "";
    /**
     * These name, type and length fields are declared above the buffers so their initializers run
     * first and do not overwrite what loadDmyImageBytes assigns.
     */
    private static String waitMimeType         = "";
    private static String waitContentLength     = "";
    private static byte[] waitImageBuf         = loadDmyImageBytes(dmyResouceType.WAIT_RESOUCE);

    private static String errorFileName         = "";
    private static String errorMimeType         = "";
    private static String errorContentLength     = "";
    private static byte[] errorImageBuf         = loadDmyImageBytes(dmyResouceType.ERROR_RESOUCE);

    public MdmFileResource(File sourceFile,FmemThumbnailList fmemThumbnailList) {
        super(sourceFile);
    }

    @Override
    public DownloadStream getStream() {
    	try{
	        File sourceFile = super.getSourceFile();

	        // The wait check comes first, so a thumbnail still being generated gets the waiting
	        // image whether or not its file exists yet.
	        if(FmemThumbnail.isWaitThumbnail(sourceFile.getAbsolutePath())){
	            return getDmyImageStream(dmyResouceType.WAIT_RESOUCE);
	        }

	        if(sourceFile.exists() == false){
	            return getDmyImageStream(dmyResouceType.ERROR_RESOUCE);
	        }

	        super.setCacheTime(-1);

	        return super.getStream();
	    } catch(RuntimeException e){
            // Runtime exceptions pass through unchanged; only checked exceptions turn into the
            // error image.
            throw e;
	    }catch(Exception e){
	        return getDmyImageStream(dmyResouceType.ERROR_RESOUCE);
	    }
    }

    /**
     * Each call wraps the cached bytes in a new ByteArrayInputStream, so requests never share a
     * read position; Content-Length is the size recorded at load time.
     */
    private DownloadStream getDmyImageStream(dmyResouceType dmyType){
        DownloadStream ds = null;
        try{
            if(dmyType == dmyResouceType.WAIT_RESOUCE){
                ds = new DownloadStream(new ByteArrayInputStream(waitImageBuf), waitMimeType,waitFileName );
                ds.setParameter("Content-Length",waitContentLength );
            }else{
                ds = new DownloadStream(new ByteArrayInputStream(errorImageBuf), errorMimeType,errorFileName );
                ds.setParameter("Content-Length",errorContentLength );
            }

            ds.setCacheTime(-1);
        }catch(Exception e1){
            throw new RuntimeException("File not found: " + dmyType.toString(), e1);
        }
        return ds;
    }

    /**
     * Needs a current Vaadin service at class initialization to find the theme images under the
     * base directory; any read failure becomes a RuntimeException, which fails the class's static
     * initialization.
     */
    private static byte[] loadDmyImageBytes(dmyResouceType dmyType) {
        String dmyImagePath = "";
        File waitImage = null;
        if(dmyType == dmyResouceType.WAIT_RESOUCE){
            dmyImagePath = VaadinService.getCurrent().getBaseDirectory().getAbsolutePath() + "/VAADIN/themes/images/waitThumnail.bmp";
            waitImage = new File(dmyImagePath);
            waitFileName       = waitImage.getName();
            waitMimeType       = FileTypeResolver.getMIMEType(waitImage);
            waitContentLength  = String.valueOf(waitImage.length());
        }else{
            dmyImagePath = VaadinService.getCurrent().getBaseDirectory().getAbsolutePath() + "/VAADIN/themes/images/errorThumnail.bmp";
            waitImage = new File(dmyImagePath);
            errorFileName      = waitImage.getName();
            errorMimeType      = FileTypeResolver.getMIMEType(waitImage);
            errorContentLength = String.valueOf(waitImage.length());
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(waitImage);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // Reads chunks as large as the whole file into bout until read returns -1.
            byte[] buffer = new byte[(int) waitImage.length()];
            while (true) {
                int len = inputStream.read(buffer);
                if (len < 0) {
                    break;
                }
                bout.write(buffer, 0, len);
            }
            return bout.toByteArray();
        } catch (Exception e1) {
            throw new RuntimeException("File not found: " + waitImage.getName(), e1);
        } finally {
            // Close errors are ignored because the bytes are already copied or the read has
            // already failed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e1) {
                }
            }
        }
    }
}
