package com.draratro.mdm.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.MainLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;

import java.util.Arrays;

import org.junit.Test;

public class MdmGUITest {

	@Test
	public void startShowsTheIslandsOfTheSampleConfig() throws Exception {
		MdmGUI ui = MdmTestSupport.open("sample/mdmConfig.xml");

		assertTrue(ui.getContent() instanceof MainLayout);
		BrowserLayout browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		FileList islands = browser.getFileList(BrowserOnePane.ListType.ISLAND, 0);
		assertEquals(Arrays.asList("Island 1"), Arrays.asList(islands.getAllDisplayItems()));
	}

	@Test
	public void missingConfigShowsNoMainScreen() throws Exception {
		MdmGUI ui = MdmTestSupport.open("sample/none.xml");

		assertNull(ui.getContent());
	}
}
