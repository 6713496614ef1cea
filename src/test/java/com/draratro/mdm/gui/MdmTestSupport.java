/*
 * Lets tests drive MdmGUI in the current thread without a servlet container. open builds a Vaadin
 * service, a session and a request, locks the session, registers all three as current, and
 * initialises the UI, so it must run before anything touches components. The other helpers act on
 * that state: find and click walk the component tree and its windows, waitFor lends the session
 * lock to background work, and createRoot and write lay out MDM folders and files on disk.
 */
package com.draratro.mdm.gui;

import com.draratro.mdm.common.config.AppConfig;
import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Opens MdmGUI as the servlet does for a request: a session whose lock this thread holds, an English browser.
 */
public class MdmTestSupport {

	public static MdmGUI open(String configXml) throws Exception {
		// The config path is stored under MdmGUI's property key before init, so the UI built below
		// starts from configXml.
		AppConfig.loadProperties();
		AppConfig.addProperty(MdmGUI.FILE_NAME_CONFIG_XML_ROOT, configXml);
		VaadinServletService service = new VaadinServletService(new MdmServlet(),
				new DefaultDeploymentConfiguration(MdmGUI.class, new Properties())) {
			@Override
			public File getBaseDirectory() {
				// Resolved against the working directory, so tests must run from the project root.
				return new File("src/main/webapp");
			}
		};
		VaadinService.setCurrent(service);
		// getLockInstance always returns this one ReentrantLock, so session.lock here and the
		// unlock/lock pairs in waitFor act on the same lock.
		final Lock lock = new ReentrantLock();
		VaadinSession session = new VaadinSession(service) {
			@Override
			public Lock getLockInstance() {
				return lock;
			}
		};
		// The stub request answers getLocale with English, every boolean method with false, and
		// every other method with null.
		VaadinRequest request = (VaadinRequest) Proxy.newProxyInstance(VaadinRequest.class.getClassLoader(),
				new Class<?>[] { VaadinRequest.class }, (proxy, method, args) -> "getLocale".equals(method.getName())
						? Locale.ENGLISH : method.getReturnType() == boolean.class ? false : null);
		// The lock is taken and never released here, because Vaadin expects the session lock held
		// while components are changed; the test thread keeps it from here on.
		session.lock();
		session.getBrowser().updateRequestDetails(request);
		VaadinSession.setCurrent(session);
		MdmGUI ui = new MdmGUI();
		// The session and the current UI are set before init, so code that reaches the UI through
		// getCurrent or getSession during init finds them.
		ui.setSession(session);
		UI.setCurrent(ui);
		ui.init(request);
		return ui;
	}

	/** A new MDM root under dir with island "Island1" (ID 1, my island); returns the MDM config path. */
	public static String createRoot(File dir) throws Exception {
		File island = new File(dir, "root/Island1/Archives");
		island.mkdirs();
		// The island config sits in Island1, beside Archives, and its ID 1 matches MDM_MyIslandID
		// below, so Island1 is the user's own island.
		write(new File(island.getParentFile(), "config.xml"), "<Island_config><Island_ID>1</Island_ID><Island_Name>Island 1</Island_Name>"
				+ "<Island_IPaddr>127.0.0.1</Island_IPaddr><Island_ComputerName>pc</Island_ComputerName><Island_AdminID>a</Island_AdminID></Island_config>");
		File config = new File(dir, "mdmConfig.xml");
		write(config, "<MDM_Config><MDM_RootPath>" + new File(dir, "root").getPath() + "</MDM_RootPath>"
				+ "<MDM_MyIslandID>1</MDM_MyIslandID><MDM_LogPath>" + dir.getPath() + "</MDM_LogPath></MDM_Config>");
		return config.getPath();
	}

	public static void write(File file, String text) throws Exception {
		// Missing parent folders are created first; an existing file is overwritten with the UTF-8
		// bytes of text.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Depth-first, root before children, so the result follows the tree's order; root itself is
	 * included when it matches.
	 */
	public static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof HasComponents) {
			for (Component child : (HasComponents) root) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** Clicks the last button (windows last) whose caption holds the text. */
	public static void click(UI ui, String caption) {
		List<Button> buttons = find(ui.getContent(), Button.class);
		// Windows are not children of the content, so their buttons are collected separately and
		// land at the end of the list.
		for (Window window : ui.getWindows()) {
			buttons.addAll(find(window, Button.class));
		}
		Button target = null;
		// The last match wins, so when the main screen and an open dialog both have an OK button,
		// the dialog's is clicked; with no match, target stays null and click throws
		// NullPointerException.
		for (Button button : buttons) {
			if (button.getCaption() != null && button.getCaption().contains(caption)) {
				target = button;
			}
		}
		target.click();
	}

	/** Lets queued UI.access tasks run until the condition holds or ten seconds pass. */
	public static boolean waitFor(UI ui, java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about ten seconds; each round frees the lock so other
		// threads can run their queued UI.access tasks.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ui.getSession().unlock();
			Thread.sleep(50);
			ui.getSession().lock();
		}
		return condition.getAsBoolean();
	}
}
