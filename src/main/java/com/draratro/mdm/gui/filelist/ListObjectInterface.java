/*
 * Common contract for the list panes of a browser pane: item and selection access, path lookup,
 * and the tab and focus links between neighbouring lists.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.gui.filelist.event.common.ShortcutKeyInterface;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;

import java.util.List;

public interface ListObjectInterface extends ShortcutKeyInterface {
    public BrowserOnePane.ListType getListType();

    public int getItemCount();

    // 現在の選択数を返す
    public int getSelectionCount();

    /**
     * The frame-memory lists turn these row indices into paths through each row's "name" value.
     */
    public Integer[] getSelectionIndices();

    public List<String> getSelectionValues();

    public String getDispValue(int index);

    public String[] getAllDisplayItems();

    public String getPath();

    public String getBasePath();

    /**
     * Builds the path an item would take after a rename; FmemFileList keeps the old prefix
     * character and extension.
     */
    public String getNewPath(String path,String value);

    public String getLevel();

    public int getLevelNo();

    // 表示名のindexからファイルリストを取得する
    public List<String> getItemPath(int index);

    public int getPanelId();

    public ListObjectInterface getNextEnabledList();

    public ListObjectInterface getPrevEnabledList();

    /**
     * The tab links hold whatever setTabForward and setTabBack last stored.
     */
    public ListObjectInterface getTabForward();

    // 隣のList上でTab動作にするための次のList情報を保持する
    public void setTabForward(ListObjectInterface nextList);

    public ListObjectInterface getTabBack();

    // 隣のList上で戻りTab動作にするための前のList情報を保持する
    public void setTabBack(ListObjectInterface prevList);

    // フォーカス移動時のListの有効化・無効化
    public void onFocus();

    public void onBlur();

    // MultiSelectionを解除する
    public void resetMultiSelect();

    public void requestRepaint();

    public int reSelect();

    public int reSelect(List<String> targetNameList);

    // doValueChangeの動作前チェックの成功判定
    public boolean isSuccessSingleSelectPreCheck();

    // MultiSelection時の動作前チェックの成功判定
    public boolean isSuccessMultiSelectPreCheck();
}
