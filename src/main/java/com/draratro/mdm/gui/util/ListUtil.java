/*
 * Turns a list component's selection into a list of item indices, returning null when the list has
 * no items.
 */
package com.draratro.mdm.gui.util;

import com.draratro.mdm.gui.filelist.ListObjectInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtil {
	/**
	 * 選択リストからIndexリストを取得する。（targetが選択に含まれない場合、targetのindexのみを使う）
	 */
	public static List<Integer> getListSelectIndices(ListObjectInterface list, int target) {
		List<Integer> newCheckDirIndices = null;
		int itemIndex = target;
		int itemCount = list.getItemCount();
		if (itemCount == 0) {
			return newCheckDirIndices;
		}
		Integer[] indicesArray = list.getSelectionIndices();
		if (indicesArray == null) {
			indicesArray = new Integer[0];
		}
		// Arrays.asList gives a fixed-size view of the array, so callers cannot add to or remove
		// from the result on this path.
		newCheckDirIndices = Arrays.asList(indicesArray);
		if (newCheckDirIndices.size() == 0) {
			if ((itemIndex < 0) || (itemIndex >= itemCount)) {
				return newCheckDirIndices;
			}
		}

		// A valid target outside the selection replaces it: selection [1, 2] with target 4 gives
		// [4], while target 2 keeps [1, 2].
		if ((itemIndex >= 0) && (itemIndex < itemCount)) {
			if (newCheckDirIndices.contains(itemIndex) != true) {
				newCheckDirIndices = new ArrayList<Integer>();
				newCheckDirIndices.add(itemIndex);
			}
		}
		return newCheckDirIndices;
	}

	/**
	 * 選択リストからIndexリストを取得する
	 */
	public static List<Integer> getListSelectIndices(ListObjectInterface list) {
		List<Integer> newCheckDirIndices = null;
		int itemCount = list.getItemCount();
		if (itemCount == 0) {
			return newCheckDirIndices;
		}
		Integer[] indicesArray = list.getSelectionIndices();
		// Unlike the overload above, an empty or null selection gives null, not an empty list.
		if (indicesArray == null || indicesArray.length == 0) {
			return newCheckDirIndices;
		}
		newCheckDirIndices = Arrays.asList(indicesArray);
		return newCheckDirIndices;
	}

}
