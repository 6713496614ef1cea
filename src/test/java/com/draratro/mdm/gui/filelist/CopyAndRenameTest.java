/*
 * Exercises copy, paste and rename on register lists and frame-memory clips. Each test builds
 * switcher data under a temporary MDM root, opens the GUI, drives the lists' actions, answers the
 * dialogs by caption, and then checks the files on disk. Pasting at row index i writes register
 * number i+1, so row 1 gives _02 and row 2 gives _03. renumberingKeepsANewNameWithAPercentSign
 * needs no GUI and calls the register checkers directly.
 */
package com.draratro.mdm.gui.filelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.draratro.mdm.gui.util.RegisterFileUtil;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CopyAndRenameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MdmGUI ui;
	private BrowserLayout browser;

	private File data(String switcher, String path) {
		return new File(tmp.getRoot(), "root/Island1/Archives/" + switcher + "/MVSfiles/Data/" + path);
	}

	/** SW1 and SW2 with Snapshot registers; pane 0 shows SW1, pane 1 SW2. */
	private void openTwoSwitchers() throws Exception {
		// SW1 holds register 01 (SNAPA) and SW2 holds register 05 (SNAPC) in the same ME1 region.
		MdmTestSupport.write(data("SW1", "SNAPSHOT/ME1/SNAPA.ME1_01.snp"), "a");
		MdmTestSupport.write(data("SW2", "SNAPSHOT/ME1/SNAPC.ME1_05.snp"), "c");
		ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		for (NativeButton button : MdmTestSupport.find(browser, NativeButton.class)) {
			// Clicking the sync-on button turns synchronised selection off, so pane 1 can show SW2
			// while pane 0 stays on SW1.
			if ("sync-on".equals(button.getStyleName())) {
				button.click();
			}
		}
		browser.getFileList(ListType.SWITCHER, 1).changeSingleSelect(1);
	}

	private void copyFirstRegisterOfSW1() {
		FileList registers = browser.getFileList(ListType.REGISTER_LIST, 0);
		registers.changeSingleSelect(0);
		// Copying only fills the browser's clipboard; no file is written until a paste.
		registers.actionCopy();
	}

	private void paste(int pane, int index) throws InterruptedException {
		FileList registers = browser.getFileList(ListType.REGISTER_LIST, pane);
		registers.changeSingleSelect(index);
		// The selected row decides the target register number; waitFor lets the background paste
		// finish and close its dialogs.
		registers.actionPaste();
		assertTrue(MdmTestSupport.waitFor(ui, () -> ui.getWindows().isEmpty()));
	}

	@Test
	public void pasteAfterACancelledPasteCopies() throws Exception {
		openTwoSwitchers();
		copyFirstRegisterOfSW1();
		// The clipboard is marked cancelled before the paste, and the paste is still expected to
		// copy the file into SW2 as register 02.
		browser.clipboard.setCopyCancel();
		paste(1, 1);

		assertTrue(data("SW2", "SNAPSHOT/ME1/SNAPA.ME1_02.snp").isFile());
	}

	@Test
	public void pasteIntoTheSourceFolderThenIntoAnotherListCopiesBoth() throws Exception {
		openTwoSwitchers();
		copyFirstRegisterOfSW1();
		// The first paste lands in the source folder as register 03 and leaves 01 in place; the
		// clipboard must still hold the file for the second paste into SW2.
		paste(0, 2);
		paste(1, 2);

		assertTrue(data("SW1", "SNAPSHOT/ME1/SNAPA.ME1_03.snp").isFile());
		assertTrue(data("SW2", "SNAPSHOT/ME1/SNAPA.ME1_03.snp").isFile());
		assertTrue(data("SW1", "SNAPSHOT/ME1/SNAPA.ME1_01.snp").isFile());
	}

	@Test
	public void renamingAnSfhClipRenamesItsFrames() throws Exception {
		// The clip is a folder named my_clip.sfh holding a frame and a #MEMFNT.dat file; renaming
		// must replace the my_clip prefix on the folder and on both files.
		File clip = data("SW1", "FRAMEMEM/my_folder/my_clip.sfh");
		MdmTestSupport.write(new File(clip, "my_clip_000000.sfh"), "f");
		MdmTestSupport.write(new File(clip, "my_clip#MEMFNT.dat"), "m");
		ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		FileList files = browser.getFileList(ListType.FM_FILE_LIST, 0);
		files.actionRenameHandler(files, files);
		// The rename dialog's first TextField takes the new name.
		MdmTestSupport.find(ui.getWindows().iterator().next(), TextField.class).get(0).setValue("new_clip");
		MdmTestSupport.click(ui, "OK");

		String[] frames = new File(clip.getParentFile(), "new_clip.sfh").list();
		Arrays.sort(frames);
		assertArrayEquals(new String[] { "new_clip#MEMFNT.dat", "new_clip_000000.sfh" }, frames);
	}

	@Test
	public void renamingARegisterRenamesAllItsFilesAndRefusesUnsupportedNames() throws Exception {
		MdmTestSupport.write(data("SW1", "SNAPSHOT/ME1/SNAPA.ME1_01.snp"), "m");
		MdmTestSupport.write(data("SW1", "SNAPSHOT/PP1/SNAPA.PP1_01.snp"), "p");
		ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		FileList registers = browser.getFileList(ListType.REGISTER_LIST, 0);
		registers.actionRenameHandler(registers, registers);
		Window dialog = ui.getWindows().iterator().next();
		// The hyphen is refused; the error appears in the dialog's second label and the dialog
		// stays open, so the same window is filled again.
		MdmTestSupport.find(dialog, TextField.class).get(0).setValue("NEW-A");
		MdmTestSupport.click(ui, "OK");
		assertEquals("The name contains a character that cannot be used.", MdmTestSupport.find(dialog, Label.class).get(1).getValue());
		MdmTestSupport.find(dialog, TextField.class).get(0).setValue("NEWA");
		MdmTestSupport.click(ui, "OK");

		assertEquals(" 1 : NEWA", registers.getDispValue(0));
		// Both regions, ME1 and PP1, are renamed together, since they belong to one register.
		assertTrue(data("SW1", "SNAPSHOT/ME1/NEWA.ME1_01.snp").isFile() && data("SW1", "SNAPSHOT/PP1/NEWA.PP1_01.snp").isFile());
	}

	@Test
	public void renumberingKeepsANewNameWithAPercentSign() {
		// The new name, % included, is kept literally while the number is replaced:
		// SNAP.ME1_01.dsn with 50% and 3 gives 50%.ME1_03.dsn. Initial Status writes 02 for 3, the
		// same one-off numbering its list display uses.
		assertEquals("50%.ME1_03.dsn", RegisterFileUtil.getChecker("DME Snapshot").getChangeRegisterNoName("SNAP.ME1_01.dsn", "50%", 3));
		assertEquals("50%.ME1_03.eff", RegisterFileUtil.getChecker("Effect").getChangeRegisterNoName("EF.ME1_01.eff", "50%", 3));
		assertEquals("50%.PNL_02.ist", RegisterFileUtil.getChecker("Initial Status").getChangeRegisterNoName("INIT.PNL_01.ist", "50%", 3));
	}
}
