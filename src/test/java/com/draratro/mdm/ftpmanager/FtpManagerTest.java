/*
 * Checks how FtpManager copies a switcher's Data tree from an FTP server into the local MDM
 * archive. One server is started for the whole class over a temporary tree that holds a snapshot,
 * a shotbox and a frame-memory file. Before each test, a fresh MDM root with switcher SW1 is
 * created, pointing at the loopback address with the server's user and password, and the GUI is
 * opened on it. The tests cover three paths: the GUI's Get Data flow, the numeric codes GetFiles
 * returns on failure, and the flag that leaves frame memory alone.
 */
package com.draratro.mdm.ftpmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.mdm.common.config.SwitcherConfig;
import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.MdmTestSupport;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.vaadin.ui.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import switcher.SwitcherFtpServer;

public class FtpManagerTest {

	/**
	 * This tree is class-scoped, so it outlives every test while the server serves it; tmp below
	 * is recreated for each test.
	 */
	@ClassRule
	public static TemporaryFolder served = new TemporaryFolder();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static because it is started once in startSwitcher and stopped once in stopSwitcher.
	 */
	private static FtpServer server;
	private MdmGUI ui;
	private String node;
	/**
	 * The same bar is passed as both progress bars of GetFiles; the tests only read return codes
	 * and files, not progress.
	 */
	private ProgressBar bar = new ProgressBar();

	@BeforeClass
	public static void startSwitcher() throws Exception {
		// One file each in SNAPSHOT, SHOTBOX and FRAMEMEM, so the tests can tell a full copy apart
		// from one that skips frame memory.
		MdmTestSupport.write(new File(served.getRoot(), "Data/SNAPSHOT/ME1/SNAPA.ME1_01.snp"), "snapshot");
		MdmTestSupport.write(new File(served.getRoot(), "Data/SHOTBOX/SHOT1.PNL_01.sbx"), "shotbox");
		MdmTestSupport.write(new File(served.getRoot(), "Data/FRAMEMEM/Clip1/IMG001.sfa"), "frame");
		server = SwitcherFtpServer.start(served.getRoot().getPath(), "operator", "secret", 21);
	}

	@AfterClass
	public static void stopSwitcher() {
		server.stop();
	}

	@Before
	public void createSwitcher() throws Exception {
		String config = MdmTestSupport.createRoot(tmp.getRoot());
		// SW1's config.xml holds the loopback address and the same user and password the server
		// accepts, so GetFiles can log in unless a test passes other values.
		File folder = new File(tmp.getRoot(), "root/Island1/Archives/SW1");
		new File(folder, "MVSfiles").mkdirs();
		new SwitcherConfig("", "", "", "SW1", "127.0.0.1", "operator", "secret", "").write(new File(folder, "config.xml").getPath());
		node = folder.getPath();
		ui = MdmTestSupport.open(config);
	}

	/**
	 * Maps a path relative to Data onto the local copy under SW1; local("") is the Data folder
	 * itself.
	 */
	private File local(String path) {
		return new File(node, "MVSfiles/Data/" + path);
	}

	@Test
	public void getDataCopiesTheSwitcherTreeAndRecordsTheTime() throws Exception {
		MdmTestSupport.click(ui, "Get Data");
		// OK confirms the Get Data dialog; waitFor then releases the session lock so the
		// background copy can finish its UI.access work and close its windows.
		MdmTestSupport.click(ui, "OK");
		assertTrue(MdmTestSupport.waitFor(ui, () -> ui.getWindows().isEmpty()));

		assertEquals("snapshot", new String(Files.readAllBytes(local("SNAPSHOT/ME1/SNAPA.ME1_01.snp").toPath())));
		assertTrue(local("SHOTBOX/SHOT1.PNL_01.sbx").isFile() && local("FRAMEMEM/Clip1/IMG001.sfa").isFile());
		// Requires a Last_Update element in the form yyyy/MM/dd HH:mm, which shows the time of the
		// copy was recorded.
		assertTrue(new String(Files.readAllBytes(new File(node, "info.xml").toPath())).matches("(?s).*<Last_Update>\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d</Last_Update>.*"));
		FileList folders = MdmTestSupport.find(ui.getContent(), BrowserLayout.class).get(0).getFileList(BrowserOnePane.ListType.FOLDER, 0);
		assertEquals(Arrays.asList("Data"), Arrays.asList(folders.getAllDisplayItems()));
	}

	@Test
	public void refusedLoginNoServiceAndCancelGiveTheirCodes() {
		FtpManager ftp = new FtpManager();
		String localPath = ftp.modifyLocalFolder("Data", node, null);
		// Wrong password yields 2, an address with no server yields 1, and a remote folder that is
		// not there yields 4.
		assertEquals(2, ftp.GetFiles("Data", localPath, node, "127.0.0.1", "operator", "wrong", false, ui, bar, bar));
		assertEquals(1, ftp.GetFiles("Data", localPath, node, "127.0.0.2", "operator", "secret", false, ui, bar, bar));
		assertEquals(4, ftp.GetFiles("None", localPath, node, "127.0.0.1", "operator", "secret", false, ui, bar, bar));
		// Setting the flag before the call makes the transfer start already cancelled; the test
		// requires only that its code lies outside 0 to 5.
		ftp.getCanceled = true;
		int canceled = ftp.GetFiles("Data", localPath, node, "127.0.0.1", "operator", "secret", false, ui, bar, bar);
		assertTrue(canceled < 0 || canceled > 5);
		// None of the four calls may leave files behind in Data.
		assertEquals(0, local("").list().length);
	}

	@Test
	public void ignoringFrameMemorySkipsAndKeepsItsFolders() throws Exception {
		FtpManager ftp = new FtpManager();
		String localPath = ftp.modifyLocalFolder("Data", node, null);
		// FMEMFOL and MACRO exist only locally, so afterwards they show which folders the clear
		// step removes and which it keeps.
		MdmTestSupport.write(local("FMEMFOL/old.sfa"), "old");
		MdmTestSupport.write(local("MACRO/OLD.PNL_01.mcr"), "old");
		// With true, the clear step deletes MACRO but keeps FMEMFOL; GetFiles with true then
		// copies everything except FRAMEMEM.
		ftp.clearLocalFolder(localPath, ui, bar, true);
		assertEquals(0, ftp.GetFiles("Data", localPath, node, "127.0.0.1", "operator", "secret", true, ui, bar, bar));

		assertFalse(local("MACRO").exists() || local("FRAMEMEM").exists());
		assertTrue(local("FMEMFOL/old.sfa").isFile() && local("SHOTBOX/SHOT1.PNL_01.sbx").isFile());
		// With false, the clear step removes everything, including the kept frame-memory folder.
		ftp.clearLocalFolder(localPath, ui, bar, false);
		assertEquals(0, local("").list().length);
	}
}
