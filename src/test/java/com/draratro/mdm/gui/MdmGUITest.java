/*
 * Runs the whole GUI through MdmTestSupport and checks four things: start-up from the sample
 * config, start-up when the config path leads nowhere, writing settings back to the properties
 * file, and the layout of a dialog with only a Cancel button.
 */
package com.draratro.mdm.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratro.mdm.common.config.AppConfig;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.MainLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class MdmGUITest {

	@Test
	public void startShowsTheIslandsOfTheSampleConfig() throws Exception {
		MdmGUI ui = MdmTestSupport.open("sample/mdmConfig.xml");

		assertTrue(ui.getContent() instanceof MainLayout);
		BrowserLayout browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		FileList islands = browser.getFileList(BrowserOnePane.ListType.ISLAND, 0);
		// The sample config is expected to define exactly one island, named Island 1.
		assertEquals(Arrays.asList("Island 1"), Arrays.asList(islands.getAllDisplayItems()));
	}

	@Test
	public void missingConfigShowsNoMainScreen() throws Exception {
		MdmGUI ui = MdmTestSupport.open("sample/none.xml");

		// With this path, init leaves the UI without any content component, rather than a
		// MainLayout.
		assertNull(ui.getContent());
	}

	@Test
	public void storedSettingsGoToTheLoadedPropertiesFile() throws Exception {
		AppConfig.loadProperties();
		// The file is located through the classpath resource, so the assertion reads the same
		// properties file that loadProperties loaded.
		File file = new File(AppConfig.class.getResource("/mdm_application.properties").toURI());
		byte[] original = Files.readAllBytes(file.toPath());
		try {
			AppConfig.addProperty("STORE_CHECK", "stored");
			// store returns true when the write succeeded; the finally block restores the original
			// bytes so STORE_CHECK does not outlive the test.
			assertTrue(AppConfig.store(""));
			assertTrue(new String(Files.readAllBytes(file.toPath())).contains("STORE_CHECK=stored"));
		} finally {
			Files.write(file.toPath(), original);
		}
	}

	@Test
	public void cancelOnlyDialogWithoutListenerHasItsCaptionAndCancelButton() throws Exception {
		// open sets the current Vaadin service, session and UI, which the Dialog below is built
		// under.
		MdmTestSupport.open("sample/mdmConfig.xml");
		Dialog dialog = new Dialog(new Label("Wait"), Dialog.Buttons.Cancel, "Progress");

		assertEquals("Progress", dialog.getCaption());
		assertTrue(dialog.isModal());
		assertEquals("Cancel", MdmTestSupport.find(dialog, Button.class).get(0).getCaption());
	}
}
