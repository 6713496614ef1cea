/*
 * Puts one file whose content is not a frame under a FRAMEMEM clip, switches the browser to
 * thumbnail mode, and checks that the frame gets one image and that its thumbnail file is written
 * later in the background.
 */
package com.draratro.mdm.gui.filelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.vaadin.ui.Image;
import com.vaadin.ui.NativeButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThumbnailTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void thumbnailModeShowsEachFrameAndGeneratesItsImageInTheBackground() throws Exception {
		File frame = new File(tmp.getRoot(), "root/Island1/Archives/SW1/MVSfiles/Data/FRAMEMEM/Clip1/IMG001.sfa");
		MdmTestSupport.write(frame, "not a frame");
		MdmGUI ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		BrowserLayout browser = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0);
		for (NativeButton button : MdmTestSupport.find(browser, NativeButton.class)) {
			// The mode button is found by its thumb-off style, and only the first match is
			// clicked.
			if ("thumb-off".equals(button.getStyleName())) {
				button.click();
				break;
			}
		}

		assertEquals(1, MdmTestSupport.find(((FmemThumbnailList) browser.getComponentList(ListType.THUMBNAL_LIST, 0)).getComponent(), Image.class).size());
		File thumbnail = new File(frame.getParentFile(), "thumbnail/IMG001.sfa.bmp");
		// File.length() is 0 while the thumbnail is missing, so the check holds only once
		// generation has written bytes.
		assertTrue(MdmTestSupport.waitFor(ui, () -> thumbnail.length() > 0));
		// Invalid frame content is expected to produce a byte-for-byte copy of the error thumbnail
		// image.
		assertArrayEquals(Files.readAllBytes(new File("src/main/webapp/VAADIN/themes/images/errorThumnail.bmp").toPath()),
				Files.readAllBytes(thumbnail.toPath()));
	}
}
