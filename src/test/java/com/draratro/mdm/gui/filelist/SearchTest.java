/*
 * Drives the register list's search dialog and checks which row is selected after a match by name,
 * after a Next click, and after a match by register number. Three snapshot files under one ME1
 * folder give the list its rows, and each selection is read before the next step changes it.
 */
package com.draratro.mdm.gui.filelist;

import static org.junit.Assert.assertArrayEquals;

import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.draratro.mdm.gui.filelist.event.common.SearchActionKey.SearchOption;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.draratro.mdm.gui.main.sublayout.SearchWindow;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Feeds text to the field the way a client change arrives, through changeVariables with
	 * curText and text both set and c set to the text's length.
	 */
	private void type(TextField word, String text) {
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("curText", text);
		variables.put("c", text.length());
		variables.put("text", text);
		word.changeVariables(word, variables);
	}

	@Test
	public void searchSelectsByNameThenNextThenByRegisterNumber() throws Exception {
		for (String name : new String[] { "SNAPA.ME1_01.snp", "SNAPB.ME1_02.snp", "OTHER.ME1_03.snp" }) {
			MdmTestSupport.write(new File(tmp.getRoot(), "root/Island1/Archives/SW1/MVSfiles/Data/SNAPSHOT/ME1/" + name), "s");
		}
		MdmGUI ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		FileList registers = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0).getFileList(ListType.REGISTER_LIST, 0);
		registers.showSearchDialog();
		SearchWindow search = (SearchWindow) ui.getWindows().iterator().next();
		TextField word = MdmTestSupport.find(search, TextField.class).get(0);

		type(word, "SNAP");
		Integer[] byName = registers.getSelectionIndices();
		MdmTestSupport.click(ui, "Next");
		Integer[] next = registers.getSelectionIndices();
		// Switching the option to REGISTER_NO before typing makes the same field match register
		// numbers, so "3" is expected to select row 2.
		MdmTestSupport.find(search, OptionGroup.class).get(0).setValue(SearchOption.REGISTER_NO);
		type(word, "3");

		assertArrayEquals(new Integer[][] { { 1 }, { 0 }, { 2 } }, new Integer[][] { byName, next, registers.getSelectionIndices() });
	}
}
