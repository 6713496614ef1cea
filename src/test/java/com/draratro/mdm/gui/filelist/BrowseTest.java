package com.draratro.mdm.gui.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachRegisterCategoryListsItsRegistersByNumberAndName() throws Exception {
		String[][] registers = { { "Key Memory", "KEYMEM/PNL/KM1.PNL_00.kmm", " 1 : KM1" },
				{ "Key Snapshot", "KSNAP/ME1/KS1.ME1_04.ksn", " 4 : KS1" }, { "Macro", "MACRO/PNL/M1.PNL_02.mcr", " 2 : M1" },
				{ "Macro Attach", "MACROATC/PNL/MA1.PNL_03.mac", " 3 : MA1" }, { "Menu Macro", "MENUMACRO/PNL/MM1.PNL_05.mmc", " 5 : MM1" } };
		for (String[] register : registers) {
			MdmTestSupport.write(new File(tmp.getRoot(), "root/Island1/Archives/SW1/MVSfiles/Data/" + register[1]), "r");
		}
		MdmGUI ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		BrowserLayout browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		FileList categories = browser.getFileList(ListType.CATEGORY, 0);

		for (int i = 0; i < registers.length; i++) {
			categories.changeSingleSelect(i);
			assertEquals(registers[i][0], categories.getDispValue(i));
			List<String> items = Arrays.asList(browser.getFileList(ListType.REGISTER_LIST, 0).getAllDisplayItems());
			assertTrue(registers[i][2] + " in " + items, items.contains(registers[i][2]));
		}
	}
}
