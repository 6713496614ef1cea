package com.draratro.mdm.gui.util;

import com.draratro.mdm.gui.filelist.ListObjectInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtil {
	/**
	 * 選択リストからIndexリストを取得する。（targetが選択に含まれない場合、targetのindexのみを使う）
	 */
	public static List<Integer> getListSelectIndexs(ListObjectInterface list, int target) {
		List<Integer> newCheckDirIndexs = null;
		int itemIndex = target;
		int itemCount = list.getItemCount();
		if (itemCount == 0) {
			return newCheckDirIndexs;
		}
		Integer[] indicesArray = list.getSelectionIndices();
		if (indicesArray == null) {
			indicesArray = new Integer[0];
		}
		newCheckDirIndexs = Arrays.asList(indicesArray);
		if (newCheckDirIndexs.size() == 0) {
			if ((itemIndex < 0) || (itemIndex >= itemCount)) {
				return newCheckDirIndexs;
			}
		}

		if ((itemIndex >= 0) && (itemIndex < itemCount)) {
			if (newCheckDirIndexs.contains(itemIndex) != true) {
				newCheckDirIndexs = new ArrayList<Integer>();
				newCheckDirIndexs.add(itemIndex);
			}
		}
		return newCheckDirIndexs;
	}

	/**
	 * 選択リストからIndexリストを取得する
	 */
	public static List<Integer> getListSelectIndexs(ListObjectInterface list) {
		List<Integer> newCheckDirIndexs = null;
		int itemCount = list.getItemCount();
		if (itemCount == 0) {
			return newCheckDirIndexs;
		}
		Integer[] indicesArray = list.getSelectionIndices();
		if (indicesArray == null || indicesArray.length == 0) {
			return newCheckDirIndexs;
		}
		newCheckDirIndexs = Arrays.asList(indicesArray);
		return newCheckDirIndexs;
	}

}
