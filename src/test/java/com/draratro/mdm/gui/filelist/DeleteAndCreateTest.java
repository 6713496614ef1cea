/*
 * Opens SW1 with two Snapshot registers and checks two flows answered through OK dialogs: deleting
 * a register and then the Data folder, and creating folders, including the refusal of a name
 * already taken.
 */
package com.draratro.mdm.gui.filelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeleteAndCreateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MdmGUI ui;
	private BrowserLayout browser;
	private File data;

	@Before
	public void openSwitcher() throws Exception {
		data = new File(tmp.getRoot(), "root/Island1/Archives/SW1/MVSfiles/Data");
		MdmTestSupport.write(new File(data, "SNAPSHOT/ME1/SNAPA.ME1_01.snp"), "a");
		MdmTestSupport.write(new File(data, "SNAPSHOT/ME1/SNAPB.ME1_02.snp"), "b");
		ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
	}

	@Test
	public void deleteRemovesTheRegisterThenTheFolder() throws Exception {
		FileList registers = browser.getFileList(ListType.REGISTER_LIST, 0);
		registers.changeSingleSelect(0);
		registers.actionDelete();
		MdmTestSupport.click(ui, "OK");
		assertFalse(new File(data, "SNAPSHOT/ME1/SNAPA.ME1_01.snp").exists());
		// The deleted register's row stays as a bare number with no name, and the second register
		// is untouched.
		assertEquals(" 1", registers.getDispValue(0));
		assertTrue(new File(data, "SNAPSHOT/ME1/SNAPB.ME1_02.snp").exists());

		FileList folders = browser.getFileList(ListType.FOLDER, 0);
		// Without an explicit selection, the folder list deletes the Data folder, and with it the
		// whole tree.
		folders.actionDelete();
		MdmTestSupport.click(ui, "OK");
		assertFalse(data.exists());
		assertEquals(0, folders.getAllDisplayItems().length);
	}

	@Test
	public void createFolderAddsItAndRefusesTheSameName() throws Exception {
		FileList folders = browser.getFileList(ListType.FOLDER, 0);
		// Backup is created first; Data already exists, so the second pass must be refused and
		// leave its dialog open with the message.
		for (String name : new String[] { "Backup", "Data" }) {
			folders.actionCreateHandler(folders, null);
			MdmTestSupport.find(ui.getWindows().iterator().next(), TextField.class).get(0).setValue(name);
			MdmTestSupport.click(ui, "OK");
		}

		assertArrayEquals(new String[] { "Backup", "Data" }, folders.getAllDisplayItems());
		// New folders are created beside Data, under MVSfiles.
		assertTrue(new File(data.getParentFile(), "Backup").isDirectory());
		assertEquals("An item with the same name already exists.",
				MdmTestSupport.find(ui.getWindows().iterator().next(), Label.class).get(0).getValue());
	}
}
