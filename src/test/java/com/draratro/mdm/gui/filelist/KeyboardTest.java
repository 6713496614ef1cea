/*
 * Opens a clip with three frames and checks two kinds of keyboard handling: arrow keys with and
 * without Shift or Ctrl changing the thumbnail selection, and Tab moving the active list between
 * panes' lists, with the handlers called directly instead of through the browser.
 */
package com.draratro.mdm.gui.filelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.draratro.mdm.gui.filelist.event.common.ShortcutKeyListener;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.event.ShortcutAction.ModifierKey;
import com.vaadin.ui.NativeButton;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyboardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BrowserLayout browser;

	@Before
	public void openFrames() throws Exception {
		for (String frame : new String[] { "IMG001.sfa", "IMG002.sfa", "IMG003.sfa" }) {
			MdmTestSupport.write(new File(tmp.getRoot(), "root/Island1/Archives/SW1/MVSfiles/Data/FRAMEMEM/Clip1/" + frame), "f");
		}
		MdmGUI ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
	}

	/**
	 * Calls every listener whose key code matches and whose modifier array equals the given one;
	 * Arrays.equals compares order too, and no modifiers means an empty array. The event arguments
	 * are null.
	 */
	private void press(FmemThumbnailList list, int keyCode, int... modifiers) {
		for (ShortcutKeyListener listener : list.keyListenerList) {
			if (listener.getKeyCode() == keyCode && Arrays.equals(listener.getModifiers(), modifiers)) {
				listener.handleAction(null, null);
			}
		}
	}

	@Test
	public void arrowsMoveShiftExtendsAndCtrlKeepsTheThumbnailSelection() {
		for (NativeButton button : MdmTestSupport.find(browser, NativeButton.class)) {
			// Only the first thumb-off button is clicked, once, to switch the thumbnail view on
			// before the list is read.
			if ("thumb-off".equals(button.getStyleName())) {
				button.click();
				break;
			}
		}
		FmemThumbnailList thumbnails = (FmemThumbnailList) browser.getComponentList(ListType.THUMBNAL_LIST, 0);
		press(thumbnails, KeyCode.ARROW_RIGHT);
		Integer[] moved = thumbnails.getSelectionIndices();
		press(thumbnails, KeyCode.ARROW_RIGHT, ModifierKey.SHIFT);
		Integer[] extended = thumbnails.getSelectionIndices();
		press(thumbnails, KeyCode.ARROW_RIGHT, ModifierKey.CTRL);

		// Right moves the selection to index 1, Shift+Right extends it to 1 and 2, and Ctrl+Right
		// leaves it unchanged.
		assertArrayEquals(new Integer[][] { { 1 }, { 1, 2 }, { 1, 2 } }, new Integer[][] { moved, extended, thumbnails.getSelectionIndices() });
	}

	@Test
	public void tabMovesTheActiveListForwardAndBack() {
		FileList islands = browser.getFileList(ListType.ISLAND, 0);
		browser.setActiveList(ListType.ISLAND, 0);
		// Tab from the island list is expected to activate the switcher list; tab back from there
		// returns to the islands.
		islands.actionTabForward();
		assertSame(browser.getFileList(ListType.SWITCHER, 0), browser.getNowActiveList());
		browser.getFileList(ListType.SWITCHER, 0).actionTabBack();
		assertSame(islands, browser.getNowActiveList());
	}
}
