package com.draratro.mdm.gui.filelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.TextField;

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
		MdmTestSupport.write(data("SW1", "SNAPSHOT/ME1/SNAPA.ME1_01.snp"), "a");
		MdmTestSupport.write(data("SW2", "SNAPSHOT/ME1/SNAPC.ME1_05.snp"), "c");
		ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		for (NativeButton button : MdmTestSupport.find(browser, NativeButton.class)) {
			if ("sync-on".equals(button.getStyleName())) {
				button.click();
			}
		}
		browser.getFileList(ListType.SWITCHER, 1).changeSingleSelect(1);
	}

	private void paste(int pane, int index) throws InterruptedException {
		FileList registers = browser.getFileList(ListType.REGISTER_LIST, pane);
		registers.changeSingleSelect(index);
		registers.actionPast();
		assertTrue(MdmTestSupport.waitFor(ui, () -> ui.getWindows().isEmpty()));
	}

	@Test
	public void pasteAfterACancelledPasteCopies() throws Exception {
		openTwoSwitchers();
		FileList registers = browser.getFileList(ListType.REGISTER_LIST, 0);
		registers.changeSingleSelect(0);
		registers.actionCopy();
		browser.clipboard.setCopyCancel();
		paste(1, 1);

		assertTrue(data("SW2", "SNAPSHOT/ME1/SNAPA.ME1_02.snp").isFile());
	}

	@Test
	public void pasteIntoTheSourceFolderThenIntoAnotherListCopiesBoth() throws Exception {
		openTwoSwitchers();
		FileList registers = browser.getFileList(ListType.REGISTER_LIST, 0);
		registers.changeSingleSelect(0);
		registers.actionCopy();
		paste(0, 2);
		paste(1, 2);

		assertTrue(data("SW1", "SNAPSHOT/ME1/SNAPA.ME1_03.snp").isFile());
		assertTrue(data("SW2", "SNAPSHOT/ME1/SNAPA.ME1_03.snp").isFile());
		assertTrue(data("SW1", "SNAPSHOT/ME1/SNAPA.ME1_01.snp").isFile());
	}

	@Test
	public void renamingAnSfhClipRenamesItsFrames() throws Exception {
		File clip = data("SW1", "FRAMEMEM/my_folder/my_clip_000000.sfh");
		MdmTestSupport.write(new File(clip, "my_clip_000000#MEMFNT.dat"), "f");
		MdmTestSupport.write(new File(clip, "my_clip_000000_WavName.txt"), "w");
		ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		FileList files = browser.getFileList(ListType.FM_FILE_LIST, 0);
		files.actionRenameHandler(files, files);
		MdmTestSupport.find(ui.getWindows().iterator().next(), TextField.class).get(0).setValue("new_clip");
		MdmTestSupport.click(ui, "OK");

		String[] frames = new File(clip.getParentFile(), "new_clip.sfh").list();
		Arrays.sort(frames);
		assertArrayEquals(new String[] { "new_clip#MEMFNT.dat", "new_clip_WavName.txt" }, frames);
	}
}
