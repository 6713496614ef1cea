/*
 * Exercises the switcher settings screen over a generated root: adding, validating and editing
 * rows, the case where my island is absent, and a config.xml that lacks tags. Each test opens the
 * UI afresh in a temporary folder. Helpers click buttons by caption and fill text fields by
 * position, so the tests depend on field order and on each Save being followed by an OK
 * confirmation.
 */
package com.draratro.mdm.gui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.mdm.common.config.SwitcherConfig;
import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Label;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingLayoutTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MdmGUI ui;
	private File archives;

	@Before
	public void openSetting() throws Exception {
		ui = MdmTestSupport.open(MdmTestSupport.createRoot(tmp.getRoot()));
		archives = new File(tmp.getRoot(), "root/Island1/Archives");
	}

	private SettingLayout showSetting() {
		MdmTestSupport.click(ui, "Setting");
		return MdmTestSupport.find(ui.getContent(), SettingLayout.class).get(0);
	}

	/**
	 * Fills the row that Add appends, taken as the last four text fields in name, IP address, user
	 * and password order; fewer values leave the remaining fields as they are.
	 */
	private void addRow(SettingLayout setting, String... values) {
		MdmTestSupport.click(ui, "Add");
		List<AbstractTextField> fields = MdmTestSupport.find(setting, AbstractTextField.class);
		for (int i = 0; i < values.length; i++) {
			fields.get(fields.size() - 4 + i).setValue(values[i]);
		}
	}

	private void save() {
		MdmTestSupport.click(ui, "Save");
		MdmTestSupport.click(ui, "OK");
	}

	@Test
	public void addedSwitcherIsSavedInItsFolder() throws Exception {
		SettingLayout setting = showSetting();
		addRow(setting, "SW 1/A", "127.0.0.1", "operator", "secret");
		save();

		// The folder name is the switcher name with the space and the slash turned into
		// underscores, so SW 1/A becomes SW_1_A.
		File folder = new File(archives, "SW_1_A");
		assertTrue(new File(folder, "MVSfiles").isDirectory());
		SwitcherConfig config = SwitcherConfig.parse(new File(folder, "config.xml").getPath());
		assertArrayEquals(new String[] { "SW 1/A", "127.0.0.1", "operator", "secret" }, new String[] { config.getSwitcherName(),
				config.getSwitcherIPaddr(), config.getUserID(), config.getUserPassword() });
		assertTrue(setting.isSaved());
	}

	@Test
	public void invalidRowsAreRefusedAndNothingIsWritten() throws Exception {
		SettingLayout setting = showSetting();
		String[][] cases = { { "Enter a switcher name.", "", "127.0.0.1" }, { "The IP address is not valid.", "SW1", "999.1.1.1" },
				{ "Two switchers have the same name.", "SW1", "127.0.0.1", "SW1", "127.0.0.1" } };
		for (String[] rows : cases) {
			// Each case holds the expected message followed by name and IP pairs, one row per
			// pair; the third case adds two rows with the same name.
			for (int i = 1; i < rows.length; i += 2) {
				addRow(setting, rows[i], rows[i + 1], "u", "p");
			}
			save();
			// The message is the second label in the first open window, and an empty Archives
			// folder shows that nothing was written.
			assertEquals(rows[0], MdmTestSupport.find(ui.getWindows().iterator().next(), Label.class).get(1).getValue());
			assertEquals(0, archives.list().length);
			assertFalse(setting.isSaved());
			// These three clicks back out of the error and the unsaved edit so that the next case
			// starts over.
			MdmTestSupport.click(ui, "Cancel");
			MdmTestSupport.click(ui, "Cancel");
			MdmTestSupport.click(ui, "OK");
		}
	}

	@Test
	public void editingAnExistingSwitcherKeepsItsOtherValues() throws Exception {
		new File(archives, "SWX").mkdirs();
		new SwitcherConfig("G1", "U1", "SYS", "Old", "127.0.0.1", "u", "p", "admin").write(new File(archives, "SWX/config.xml").getPath());
		SettingLayout setting = showSetting();
		List<AbstractTextField> fields = MdmTestSupport.find(setting, AbstractTextField.class);
		fields.get(0).setValue("New");
		save();

		SwitcherConfig config = SwitcherConfig.parse(new File(archives, "SWX/config.xml").getPath());
		assertArrayEquals(new String[] { "G1", "U1", "SYS", "New", "admin" }, new String[] { config.getGroupID(), config.getUnitID(),
				config.getSwitcherSystemName(), config.getSwitcherName(), config.getAdminID() });
		// Renaming the switcher must not create a second folder beside SWX.
		assertEquals(1, archives.list().length);
	}

	@Test
	public void withoutMyIslandTheScreenOnlySaysSo() throws Exception {
		File config = new File(tmp.getRoot(), "mdmConfig.xml");
		String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		// Moves my island from ID 1 to ID 2, and the UI is reopened so that it reads the changed
		// config.
		MdmTestSupport.write(config, text.replace("<MDM_MyIslandID>1<", "<MDM_MyIslandID>2<"));
		ui = MdmTestSupport.open(config.getPath());

		SettingLayout setting = showSetting();
		assertEquals(1, setting.getComponentCount());
		assertEquals("My island is not found.", ((Label) setting.getComponent(0)).getValue());
	}

	@Test
	public void aSwitcherConfigLackingATagOpensInSettingAndBrowseComesBack() throws Exception {
		MdmTestSupport.write(new File(archives, "SWX/config.xml"), "<Switcher_config><Switcher_Name>Old</Switcher_Name></Switcher_config>");
		MdmTestSupport.click(ui, "Setting");
		// Setting followed by Browse must bring back the browser even though the config lacks
		// tags; the first field then shows the folder name SWX rather than Old.
		MdmTestSupport.click(ui, "Browse");

		assertEquals(1, MdmTestSupport.find(ui.getContent(), BrowserLayout.class).size());
		MdmTestSupport.click(ui, "Setting");
		assertEquals("SWX", MdmTestSupport.find(showSetting(), AbstractTextField.class).get(0).getValue());
	}
}
