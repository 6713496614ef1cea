/*
 * Opens SW1 with a Snapshot register in three regions plus a Shotbox register, then checks two
 * areas: how the two panes interact (synchronised selection, one-pane and two-pane buttons), and
 * the order of regions in the register info table. Buttons are found by their style name.
 */
package com.draratro.mdm.gui.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanesAndInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MdmGUI ui;
	private BrowserLayout browser;

	@Before
	public void openSwitcher() throws Exception {
		File data = new File(tmp.getRoot(), "root/Island1/Archives/SW1/MVSfiles/Data");
		MdmTestSupport.write(new File(data, "SNAPSHOT/PP1/SNAPA.PP1_01.snp"), "p");
		MdmTestSupport.write(new File(data, "SNAPSHOT/ME1/SNAPA.ME1_01.snp"), "m");
		// ME01 and ME1 are distinct regions; with PP1 they give three rows in the info table.
		MdmTestSupport.write(new File(data, "SNAPSHOT/ME01/SNAPA.ME01_01.snp"), "m");
		MdmTestSupport.write(new File(data, "SHOTBOX/PNL/SHOT1.PNL_01.sbx"), "s");
		ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
	}

	/**
	 * Returns the first NativeButton whose style name matches exactly, or null.
	 */
	private NativeButton button(String style) {
		for (NativeButton button : MdmTestSupport.find(browser, NativeButton.class)) {
			if (style.equals(button.getStyleName())) {
				return button;
			}
		}
		return null;
	}

	@Test
	public void synchronizedSelectionFollowsUntilTurnedOffAndOnePaneHidesTheSecond() {
		browser.getFileList(ListType.CATEGORY, 0).changeSingleSelect(1);
		// Synchronisation is on at start, so pane 1 follows pane 0's selection; after sync-on is
		// clicked, it keeps index 1.
		assertEquals(Arrays.asList(1), Arrays.asList(browser.getFileList(ListType.CATEGORY, 1).getSelectionIndices()));
		button("sync-on").click();
		browser.getFileList(ListType.CATEGORY, 0).changeSingleSelect(0);
		assertEquals(Arrays.asList(1), Arrays.asList(browser.getFileList(ListType.CATEGORY, 1).getSelectionIndices()));

		// One-pane mode moves the divider to 100 and disables the sync button; two-pane mode
		// brings it back to 50.
		button("onepane-off").click();
		AbstractSplitPanel panes = MdmTestSupport.find(browser, AbstractSplitPanel.class).get(0);
		assertEquals(100, panes.getSplitPosition(), 0);
		assertFalse(button("sync-off").isEnabled());
		button("twopane-off").click();
		assertEquals(50, panes.getSplitPosition(), 0);
	}

	@Test
	public void infoListsTheRegionsOfTheRegisterInTheirOrder() {
		RegisterList registers = (RegisterList) browser.getFileList(ListType.REGISTER_LIST, 0);
		registers.actionShowInfoHandler(registers, registers);

		Table table = MdmTestSupport.find(ui.getWindows().iterator().next(), Table.class).get(0);
		List<Object> regions = new ArrayList<Object>();
		for (Object id : table.getItemIds()) {
			regions.add(table.getItem(id).getItemProperty("Region").getValue());
		}
		// The Region column is expected in the order ME01, ME1, PP1.
		assertEquals(Arrays.asList("ME01", "ME1", "PP1"), regions);
	}
}
