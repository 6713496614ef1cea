/*
 * Copies one switcher folder from a switcher over FTP into a local folder and reports a numeric
 * result code. A caller prepares the target with modifyLocalFolder, may empty it with
 * clearLocalFolder, and then runs GetFiles. GetFiles stamps start and end times into info.xml,
 * lists every remote file recursively, and downloads them one by one. Progress goes to Vaadin bars
 * through UI.access. The volatile getCanceled flag is polled between files. The noFmem flag drops
 * the frame memory folders from both the clearing and the listing.
 */
package com.draratro.mdm.ftpmanager;

import com.draratro.mdm.common.config.SwitcherInfo;
import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.common.util.FileUtil;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.filelist.CategoryList;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * スイッチャーからFTPでデータを取得する
 */
public class FtpManager {
    protected static CustomLogger logger = new CustomLogger(FtpManager.class);

    /** 正常終了 */
    private static final int RESULT_OK = 0;
    /** 接続エラー */
    private static final int RESULT_CONNECTION_ERROR = 1;
    /** ログインエラー */
    private static final int RESULT_LOGIN_ERROR = 2;
    /** 通信エラー */
    private static final int RESULT_COMMUNICATION_ERROR = 3;
    /** ファイルアクセスエラー */
    private static final int RESULT_FILE_ACCESS_ERROR = 4;
    /** ビジーエラー */
    private static final int RESULT_BUSY_ERROR = 5;
    /** キャンセル */
    private static final int RESULT_CANCELED = -1;

    /**
     * Connect timeout in milliseconds, as FTPClient.setConnectTimeout expects.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    /** キャンセル要求(UIスレッドから設定される) */
    public volatile boolean getCanceled = false;

    /**
     * 取得先のローカルフォルダ(ノードパス/MVSfiles/フォルダ名)を用意する
     * @return フォルダのパス、作成できない場合はnull
     */
    public String modifyLocalFolder(String folderName, String nodePath, FileList[] switcherLists) {
        File folder = new File(nodePath + File.separator + BrowserLayout.SUB_PATH_SWITCHER + File.separator + folderName);
        // An existing directory is reused as is; mkdirs also creates missing parents, and it fails
        // if a plain file already holds the path.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            logger.error(LogMarkerId.INFO, "Cannot create folder : " + folder.getPath());
            return null;
        }
        return folder.getPath();
    }

    /**
     * ローカルフォルダ内をクリアする
     * @param noFmem trueの場合はフレームメモリのフォルダを残す
     */
    public void clearLocalFolder(String localPath, UI ui, ProgressBar bar, Boolean noFmem) {
        // listFiles gives null when the path is not a readable directory, so nothing is cleared
        // and the bar is not moved.
        File[] files = new File(localPath).listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            // noFmem is unboxed here, so it must not be null; with true, frame memory folders are
            // kept and everything else is removed.
            if (!(noFmem && isFmemFolder(files[i].getName()))) {
                FileUtil.rmFileAll(files[i]);
            }
            // The bar moves for kept entries too; with 4 entries it reads 0.25, 0.5, 0.75 and 1.0.
            setProgress(ui, bar, (float) (i + 1) / files.length);
        }
    }

    /**
     * スイッチャーのフォルダ以下をローカルフォルダにコピーする
     * @return 0:正常 1:接続エラー 2:ログインエラー 3:通信エラー 4:ファイルアクセスエラー 5:ビジー その他:キャンセル
     */
    public int GetFiles(String folderName, String localPath, String nodePath, String ip, String userId,
            String password, Boolean noFmem, UI ui, ProgressBar clrBar, ProgressBar getBar) {
        // The clearing bar is shown as complete before any download starts.
        setProgress(ui, clrBar, 1.0f);

        SwitcherInfo info = new SwitcherInfo();
        info.getInfoData(nodePath + File.separator + "info.xml");
        // The start time is written before connecting, so a write failure returns 4 without
        // touching the network.
        info.setGetStart(now());
        if (!writeInfo(info)) {
            return RESULT_FILE_ACCESS_ERROR;
        }

        FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(CONNECT_TIMEOUT);
        try {
            try {
                ftp.connect(ip);
            } catch (FTPConnectionClosedException e) {
                // A server that closes at once with reply 421 (service not available) is reported
                // as busy (5) instead of a connection error (1).
                return ftp.getReplyCode() == FTPReply.SERVICE_NOT_AVAILABLE ? RESULT_BUSY_ERROR : RESULT_CONNECTION_ERROR;
            } catch (IOException e) {
                logger.error(LogMarkerId.INFO, "FTP connect error : " + e.toString());
                return RESULT_CONNECTION_ERROR;
            }
            // The greeting reply must be 2xx; anything else is treated as a connection error.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                return RESULT_CONNECTION_ERROR;
            }
            if (!ftp.login(userId, password)) {
                return RESULT_LOGIN_ERROR;
            }
            // Binary mode copies files byte for byte, and passive mode makes this side open the
            // data connections.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            if (!ftp.changeWorkingDirectory(folderName)) {
                return RESULT_FILE_ACCESS_ERROR;
            }

            List<String> remoteFiles = new ArrayList<String>();
            // Every path is collected before any download so that the total for the progress
            // fraction is known; a failed LIST throws IOException and ends as 3.
            listRemoteFiles(ftp, "", noFmem, remoteFiles);
            for (int i = 0; i < remoteFiles.size(); i++) {
                // Cancelling is checked only between files, so a transfer in progress finishes
                // first; the finally block still disconnects and no end time is written.
                if (getCanceled) {
                    return RESULT_CANCELED;
                }
                String remoteFile = remoteFiles.get(i);
                // A remote "a/b.dat" lands at localPath/a/b.dat, with its parent folders created
                // first.
                File localFile = new File(localPath, remoteFile);
                localFile.getParentFile().mkdirs();
                OutputStream out;
                try {
                    out = new FileOutputStream(localFile);
                } catch (IOException e) {
                    logger.error(LogMarkerId.INFO, "Cannot write : " + localFile.getPath());
                    return RESULT_FILE_ACCESS_ERROR;
                }
                try {
                    // On a false result the partly written local file stays where it is.
                    if (!ftp.retrieveFile(remoteFile, out)) {
                        return RESULT_COMMUNICATION_ERROR;
                    }
                } finally {
                    // Closing in finally releases the file on every path, including the early
                    // return.
                    out.close();
                }
                setProgress(ui, getBar, (float) (i + 1) / remoteFiles.size());
            }
            ftp.logout();
        } catch (FTPConnectionClosedException e) {
            // Loss of the session after connecting: reply 421 still maps to busy, and anything
            // else maps to a communication error.
            return ftp.getReplyCode() == FTPReply.SERVICE_NOT_AVAILABLE ? RESULT_BUSY_ERROR : RESULT_COMMUNICATION_ERROR;
        } catch (IOException e) {
            logger.error(LogMarkerId.INFO, "FTP error : " + e.toString());
            return RESULT_COMMUNICATION_ERROR;
        } finally {
            try {
                // Runs after every return inside the try, so each outcome ends disconnected; a
                // failed disconnect is only logged.
                if (ftp.isConnected()) {
                    ftp.disconnect();
                }
            } catch (IOException e) {
                logger.info(LogMarkerId.INFO, "FTP disconnect error : " + e.toString());
            }
        }

        // The end time is written only after all files arrived; on any failure info.xml keeps just
        // the new start time.
        info.setGetDate(now());
        return writeInfo(info) ? RESULT_OK : RESULT_FILE_ACCESS_ERROR;
    }

    /**
     * リモートフォルダ以下のファイルを相対パスで列挙する
     */
    private void listRemoteFiles(FTPClient ftp, String remoteDir, Boolean noFmem, List<String> remoteFiles) throws IOException {
        // An empty remoteDir lists the current working directory, which is the folder GetFiles
        // changed into.
        FTPFile[] files = remoteDir.isEmpty() ? ftp.listFiles() : ftp.listFiles(remoteDir);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            throw new IOException("LIST failed : " + ftp.getReplyString());
        }
        for (FTPFile file : files) {
            // Remote paths are joined with "/" whatever the local separator, and stay relative to
            // the working directory.
            String path = remoteDir.isEmpty() ? file.getName() : remoteDir + "/" + file.getName();
            if (file.isDirectory()) {
                // The frame memory test is applied by name at any depth, not just at the top
                // level.
                if (!(noFmem && isFmemFolder(file.getName()))) {
                    listRemoteFiles(ftp, path, noFmem, remoteFiles);
                }
            } else if (file.isFile()) {
                remoteFiles.add(path);
            }
        }
    }

    private boolean isFmemFolder(String name) {
        return CategoryList.FMEM_FOLDER_NAME1.equals(name) || CategoryList.FMEM_FOLDER_NAME2.equals(name);
    }

    /**
     * Any exception from write becomes false after logging, so callers see only success or
     * failure.
     */
    private boolean writeInfo(SwitcherInfo info) {
        try {
            info.write();
            return true;
        } catch (Exception e) {
            logger.error(LogMarkerId.INFO, "Cannot write info : " + info.getInfoPath() + " : " + e.toString());
            return false;
        }
    }

    /**
     * A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; times
     * are in UTC.
     */
    private String now() {
        SimpleDateFormat sdf = new SimpleDateFormat(BrowserLayoutConst.TIME_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    private void setProgress(UI ui, final ProgressBar bar, final float value) {
        // ui.access changes the bar under the session lock, which is needed when this runs outside
        // a UI request; ui must not be null.
        ui.access(new Runnable() {
            @Override
            public void run() {
                bar.setValue(value);
            }
        });
    }
}
