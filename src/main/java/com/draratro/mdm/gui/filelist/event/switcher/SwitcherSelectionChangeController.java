/*
 * Reacts to a selection change in a pane's switcher list by loading that switcher's info.xml,
 * showing its last-modified date, and deciding whether the pane's Get Data button is enabled. The
 * selected path is cut back to the folder just below "Archives" to find info.xml. The button check
 * instead walks three folders up and compares that folder with each island configuration's folder.
 * The button is disabled first and only re-enabled when the switcher settings are complete and the
 * folder belongs to this island, so every early return leaves it disabled.
 */
package com.draratro.mdm.gui.filelist.event.switcher;

import com.draratro.mdm.common.config.IslandConfig;
import com.draratro.mdm.common.config.SwitcherConfig;
import com.draratro.mdm.common.config.SwitcherInfo;
import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;

import java.io.File;

public class SwitcherSelectionChangeController implements FileList.SelectionChangedHandler {
    protected static CustomLogger logger = new CustomLogger(SwitcherSelectionChangeController.class);

    private BrowserLayout myBwLayout = null;
    private int paneId;

    public SwitcherSelectionChangeController(BrowserLayout myBwLayout, int paneId) {
        this.myBwLayout = myBwLayout;
        this.paneId = paneId;
    }

    @Override
    public void doSelectionChangedEvent(FileList list, String path, boolean isActiveStart) {

        // Backslashes are turned into slashes so the split below works the same for Windows paths
        // and other paths.
        String osname = System.getProperty("os.name");
        // OSがwindowsの場合
        if (osname.indexOf("Windows") >= 0){
            path = path.replaceAll("\\\\", "/");
        }

        String selecAry[] = path.split("/");
        String selecpath ="";

        // Example: "/data/Archives/Sw1/G1" splits into "", "data", "Archives", "Sw1", "G1"; the
        // loop builds "/data/Archives/Sw1/" (joined with File.separator) and stops, so info.xml is
        // read from the switcher folder. Without an "Archives" segment every part is kept.
        for (int i = 0; i < selecAry.length; i++) {
            selecpath = selecpath + selecAry[i] + File.separator;

            if (i != 0) {
                // Archivesの次の階層で終了する
                if (selecAry[ i - 1 ].equals("Archives")) {
                    break;
                }
            }
        }
        selecpath = selecpath + "info.xml";

        SwitcherInfo switcherInfo = myBwLayout.getSwitcherInfo(paneId);
        switcherInfo.getInfoData(selecpath);
        myBwLayout.setLabel(BrowserOnePane.ComponentId.LAST_MODIFIED_DATE, switcherInfo.getGetDate(), paneId);

        setGetDataEnable(list, paneId,path);
    }

    private void setGetDataEnable(FileList list, int paneIndex,String path) {
        myBwLayout.setEnabledItem(BrowserOnePane.ComponentId.GET_DATA_BUTTON, false, paneId);

        // 3階層上のフォルダを対象とする
        for (int j = 0; j<3; j++) {
            path = new File(path).getParent();
            if (path == null) {
                return;
            }
        }
        SwitcherConfig item = getMvsSetting(list);

        if (item == null) {
            return;
        }

        // ｽｲｯﾁｬｰの設定値チェック
        String strIP = item.getSwitcherIPaddr();
        String strUserID = item.getUserID();
        String strUserPass = item.getUserPassword();
        if (strIP.isEmpty() || strUserID.isEmpty() || strUserPass.isEmpty()) {
            return;
        }

        // 対象フォルダと設定ファイルの親フォルダが一致しているかを調べる。
        for (IslandConfig config : MdmGUI.getIslandConfigList()) {
            if (config == null) {
                continue;
            }
            String configPath = new File(config.getConfigPath()).getParent();
            if (!path.equals(configPath)) {
                // 異なる場合は次のループへ進む
                continue;
            } else {
                // 同じ場合は対象とするか、しないかを全文字列を比較する
                String id = config.getIslandID();
                if (id != null && id.equals(MdmGUI.getMyIslandID())) {
                    // 有効
                    myBwLayout.setEnabledItem(BrowserOnePane.ComponentId.GET_DATA_BUTTON, true, paneId);
                    return;
                }

            }
        }
    }

    /**
     * スイッチャーリストから設定を取得する。
     *
     * @param switcherList スイッチャーリスト
     */
    public SwitcherConfig getMvsSetting(FileList switcherList) {
        // Only the first selected index is used. With no selection, null is returned and the
        // caller leaves the button disabled.
        Integer[] indices = switcherList.getSelectionIndices();
        if (indices == null || indices.length == 0) {
            logger.info(LogMarkerId.INFO, "No switcher selected.");
            return null;
        }

        Integer index = indices[0];
        if (index == null) {
            return null;
        }
        // スイッチャーリストからスイッチャーノードを取得する。
        String strNodePath = switcherList.getItemPath(index).get(0);

        return SwitcherConfig.getMvsSetting(strNodePath);
    }
}
