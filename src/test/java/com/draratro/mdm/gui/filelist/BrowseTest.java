/*
 * Lays out switcher data under a temporary MDM root, opens the GUI, and drives the browser's lists
 * through selection. Each test then checks what the lists display and which paths they report as
 * selected. The areas covered are register numbering and names per category, the Last Update time
 * shifted to the browser's time zone, folder and frame-memory selection paths, and repainting with
 * nothing selected.
 */
package com.draratro.mdm.gui.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Label;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachRegisterCategoryListsItsRegistersByNumberAndName() throws Exception {
		// Each row holds the category caption, a file path under Data and the expected list text.
		// Initial Status and Key Memory show the number in the file name plus one (INIT1.PNL_01
		// gives " 2 : INIT1", KM1.PNL_00 gives " 1 : KM1"); the others show it unchanged
		// (KS1.ME1_04 gives " 4 : KS1").
		String[][] registers = { { "Initial Status", "INITSTAT/CTRLCPU/INIT1.PNL_01.ist", " 2 : INIT1" }, { "Key Memory", "KEYMEM/PNL/KM1.PNL_00.kmm", " 1 : KM1" },
				{ "Key Snapshot", "KSNAP/ME1/KS1.ME1_04.ksn", " 4 : KS1" }, { "Macro", "MACRO/PNL/M1.PNL_02.mcr", " 2 : M1" },
				{ "Macro Attach", "MACROATC/PNL/MA1.PNL_03.mac", " 3 : MA1" }, { "Menu Macro", "MENUMACRO/PNL/MM1.PNL_05.mmc", " 5 : MM1" } };
		for (String[] register : registers) {
			MdmTestSupport.write(new File(tmp.getRoot(), "root/Island1/Archives/SW1/MVSfiles/Data/" + register[1]), "r");
		}
		// Names with an extra dot or an empty number sit beside INIT1; listing must still show
		// INIT1 with them present.
		for (String odd : new String[] { "INIT2.X.PNL_02.ist", "INIT3.PNL_.ist" }) {
			MdmTestSupport.write(new File(tmp.getRoot(), "root/Island1/Archives/SW1/MVSfiles/Data/INITSTAT/CTRLCPU/" + odd), "r");
		}
		MdmGUI ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		BrowserLayout browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		FileList categories = browser.getFileList(ListType.CATEGORY, 0);

		// The category at index i is expected to be the category of row i, in the array's order.
		for (int i = 0; i < registers.length; i++) {
			categories.changeSingleSelect(i);
			assertEquals(registers[i][0], categories.getDispValue(i));
			List<String> items = Arrays.asList(browser.getFileList(ListType.REGISTER_LIST, 0).getAllDisplayItems());
			assertTrue(registers[i][2] + " in " + items, items.contains(registers[i][2]));
		}
	}

	@Test
	public void lastUpdateIsShownInTheBrowsersTimeZoneToTheMinute() throws Exception {
		// The empty SW1 folder gives the switcher list two entries, so index 1 selects SW2 with
		// its info.xml.
		new File(tmp.getRoot(), "root/Island1/Archives/SW1").mkdirs();
		MdmTestSupport.write(new File(tmp.getRoot(), "root/Island1/Archives/SW2/info.xml"),
				"<Switcher_Info><Last_Update>2026/01/01 00:00</Last_Update><Start_Get></Start_Get></Switcher_Info>");
		MdmGUI ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		// Vaadin reads v-tzo as the browser's offset in minutes with the sign inverted, so -330
		// means UTC+5:30; 00:00 stored is then expected to be shown as 05:30.
		ui.getSession().getBrowser().updateRequestDetails((VaadinRequest) Proxy.newProxyInstance(VaadinRequest.class.getClassLoader(),
				new Class<?>[] { VaadinRequest.class }, (proxy, method, args) -> "getParameter".equals(method.getName())
						? ("v-sw".equals(args[0]) ? "1" : "v-tzo".equals(args[0]) ? "-330" : null)
						: "getLocale".equals(method.getName()) ? Locale.ENGLISH : method.getReturnType() == boolean.class ? false : null));
		BrowserLayout browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		browser.getFileList(ListType.SWITCHER, 0).changeSingleSelect(1);

		List<String> labels = new ArrayList<String>();
		for (Label label : MdmTestSupport.find(browser, Label.class)) {
			labels.add(label.getValue());
		}
		assertTrue(labels.toString(), labels.contains("2026/01/01 05:30"));
	}

	@Test
	public void selectionListsHoldTheFoldersAndFilesOfTheSelectedItemOnly() throws Exception {
		File data = new File(tmp.getRoot(), "root/Island1/Archives/SW1/MVSfiles/Data");
		MdmTestSupport.write(new File(data, "EFFECT/EF1.ME1_01.eff"), "e");
		MdmTestSupport.write(new File(data, "SNAPSHOT/ME1/SNAPA.ME1_01.snp"), "s");
		for (String frame : new String[] { "IMG001.sfa", "IMG0012.sfa", "clip.sfh/clip_000000.sfh" }) {
			MdmTestSupport.write(new File(data, "FRAMEMEM/Clip1/" + frame), "f");
		}
		MdmGUI ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		BrowserLayout browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		FileList categories = browser.getFileList(ListType.CATEGORY, 0);
		// With the first category (EFFECT) selected by default, the sub-category selection is the
		// EFFECT folder path with a trailing separator; the category selection below has none.
		assertEquals(Arrays.asList(new File(data, "EFFECT").getPath() + File.separator), browser.getFileList(ListType.SUB_CATEGORY_LIST, 0).getSelectionList());
		categories.changeSingleSelect(1);
		assertEquals(Arrays.asList(new File(data, "SNAPSHOT").getPath()), categories.getSelectionList());

		categories.changeSingleSelect(2);
		FileList frames = browser.getFileList(ListType.FM_FILE_LIST, 0);
		assertEquals(Arrays.asList("MG001", "MG0012", "clip"), Arrays.asList(frames.getAllDisplayItems()));
		frames.changeSingleSelect(0);
		assertEquals(Arrays.asList(new File(data, "FRAMEMEM/Clip1/IMG001.sfa").getPath()), frames.getSelectionList());
		frames.changeSingleSelect(2);
		// The sfh clip is listed as clip, and selecting it yields the clip.sfh folder, not the
		// frame file inside it.
		assertEquals(Arrays.asList(new File(data, "FRAMEMEM/Clip1/clip.sfh").getPath()), frames.getSelectionList());
	}

	@Test
	public void aListWithoutSelectionRepaintsItsRows() throws Exception {
		MdmGUI ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		FileList islands = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0).getFileList(ListType.ISLAND, 0);
		// Clearing the table's value leaves the list with no selection; repaint must still list
		// every island.
		islands.table.setValue(null);
		islands.requestRepaint();

		assertEquals(Arrays.asList("Island 1"), Arrays.asList(islands.getAllDisplayItems()));
	}
}
