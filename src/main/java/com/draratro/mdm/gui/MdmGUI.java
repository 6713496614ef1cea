/*
 * Vaadin UI that, on each page init, loads the application properties and finds and parses the
 * root config XML. It copies the root path, island id, log path and the island configs under the
 * root into static fields shared by every UI instance, then shows MainLayout. It can start one
 * JVM-wide daemon timer that runs SystemGcTask. customInit and setupUI hold another start-up path
 * that asks for the config path in a dialog when the file is missing.
 */
package com.draratro.mdm.gui;

import com.draratro.mdm.common.config.AppConfig;
import com.draratro.mdm.common.config.IslandConfig;
import com.draratro.mdm.common.config.MdmConfig;
import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.common.util.FileUtil;
import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.main.MainLayout;
import com.draratro.mdm.gui.util.SystemGcTask;
import com.vaadin.annotations.Push;
import com.vaadin.annotations.Theme;
import com.vaadin.annotations.Title;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

@Title("mdm")
@Theme("mdmtheme")
@Push
public class MdmGUI extends UI {
	
	private static final long serialVersionUID = -2242859605302753293L;
	
	/**
	 * One logger shared by all UI instances.
	 */
	protected static CustomLogger logger = new CustomLogger(MdmGUI.class);
	
	/**
	 * Property key whose value is the path of the root config XML; "config.xml" is the fallback,
	 * resolved against the working directory.
	 */
	public static String FILE_NAME_CONFIG_XML_ROOT = "FILE_NAME_CONFIG_XML_ROOT";
	public static final String FILE_NAME_CONFIG_XML = "config.xml";
	
	/**
	 * Static, so the last init to succeed sets these for every session and UI.
	 */
	private static String rootPath;
	private static String myIslandID;
	private static String logPath;
	/**
	 * Lock around the null check and creation of gcTimer, so concurrent inits create at most one
	 * timer.
	 */
	private static Object syncObj = new Object();
	private static Timer gcTimer = null;
	/**
	 * Both in milliseconds: the first GC task runs 5 s after scheduling, then every 5 s.
	 */
	private static long gcWaitStart = 5000;
	private static long gcInterval = 5000;
	private static List<IslandConfig> islandConfigList;
	
	public static String getRootPath()
	{
		return rootPath;
	}
	
	public static String getMyIslandID()
	{
		return myIslandID;
	}
	
	public static String getLogPath()
	{
		return logPath;
	}

	public static List<IslandConfig> getIslandConfigList()
	{
		return islandConfigList;
	}
	
	@Override
	protected void init(VaadinRequest request) {
		normalInit(request);
	}
	
	/**
	 * On a missing or unreadable config it logs, shows an error notification and returns before
	 * setContent. The UI stays empty and the static fields keep their earlier values.
	 */
	private void normalInit(VaadinRequest request) {
		
		MdmConfig config;
		// load config.xml
		String rootXml = "";
		try {
			
			// load application.properties
			AppConfig.loadProperties();
			// The properties must be loaded before the key is read, or only the default would
			// apply.
			rootXml = AppConfig.getPropertyString(FILE_NAME_CONFIG_XML_ROOT, FILE_NAME_CONFIG_XML);
			if (!FileUtil.isFileExists(rootXml))
			{
				String message = String.format("Not Exists config file : %s", rootXml);
				logger.error(LogMarkerId.INFO, message);
				Notification.show("Error!!", message, Notification.Type.ERROR_MESSAGE);
				return;
			}
			config= MdmConfig.parse(rootXml);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			String message = String.format("Cannot read config file : %s [%s]", rootXml, e.toString());
			logger.error(LogMarkerId.INFO, message);
			Notification.show("Error!!", message, Notification.Type.ERROR_MESSAGE);
			return;
		}

		// update values
		rootPath = config.getRootPath();
		myIslandID = config.getMyIslandID();
		logPath = config.getLogPath();
		// Runs after rootPath is reassigned, so it scans the new root, not the previous one.
		islandConfigList = readAllIslandConfig(rootPath);

		// A tab index of -1 takes the UI itself out of keyboard tab order.
		setTabIndex(-1);
		setContent(new MainLayout());
		
		// start gc timer
		boolean useGcCall = AppConfig.getPropertyBool("USE_GC_CALL", false);
		if (useGcCall)
		{
			synchronized(syncObj)
			{
				if (gcTimer == null)
				{
					// A daemon timer, so it does not keep the JVM alive. It is created only while
					// gcTimer is null and is never cancelled here.
					gcTimer = new Timer(true);
					gcTimer.schedule(new SystemGcTask(), gcWaitStart, gcInterval);
				}
			}
		}
	}
	
	private void customInit(VaadinRequest request) {
		
		// load application.properties
		AppConfig.loadProperties();
		String rootXml = AppConfig.getPropertyString(FILE_NAME_CONFIG_XML_ROOT, FILE_NAME_CONFIG_XML);
		if (!FileUtil.isFileExists(rootXml))
		{
			String message = String.format("Not Exists config file : %s", rootXml);
			logger.error(LogMarkerId.INFO, message);
			
			// The field starts with the path that failed, so the user can edit it rather than type
			// it again.
			final TextField text = new TextField("Input Config File Path");
			text.setValue(rootXml);
			Dialog dialog =  new Dialog(text, new Dialog.OKClickListener() {
				
				@Override
				public boolean doOKClickEvent() {
					String newPath = text.getValue();
					// The UI is built from the new path first, then that path is saved back into
					// the properties under the same key for later starts.
					setupUI(newPath);
					AppConfig.addProperty(FILE_NAME_CONFIG_XML_ROOT, newPath);
					AppConfig.store("");
					return true;
				}
				
				@Override
				public String getOkPreCheckErrorMessage()
				{
					String newPath = text.getValue();
					if (StringUtil.isEmpty(newPath))
					{
						return "パスを入力してください。";
					}
					
					if (!FileUtil.isFileExists(newPath))
					{
						return "存在しないパスです。";
					}
					
					if (FileUtil.isFolder(newPath))
					{
						return "フォルダは指定できません。";
					}
					
					return null;
				}
			}, Dialog.Buttons.OK, MessageConst.getMessage(MessageConst.ID.CAPTION_ERROR_DIALOG), text, Dialog.CloseBox.HIDDEN, Dialog.EscKeyAction.DISABLE);
			dialog.setStyleName("Dialog");
			UI ui = UI.getCurrent();
			ui.addWindow(dialog);
			return;
		}
		
		setupUI(rootXml);
	}
	
	/**
	 * Does the same work as the tail of normalInit, but it starts the GC timer without checking
	 * USE_GC_CALL.
	 */
	private void setupUI(String rootXml)
	{
		MdmConfig config= parseConfigXml(rootXml);
		if (config == null)
		{
			return;
		}
		// update values
		rootPath = config.getRootPath();
		myIslandID = config.getMyIslandID();
		logPath = config.getLogPath();
		islandConfigList = readAllIslandConfig(rootPath);

		setTabIndex(-1);
		setContent(new MainLayout());
		
		// start gc timer
		synchronized(syncObj)
		{
			if (gcTimer == null)
			{
				gcTimer = new Timer(true);
				gcTimer.schedule(new SystemGcTask(), gcWaitStart, gcInterval);
			}
		}
	}
	
	/**
	 * Returns null after logging and notifying, so callers only need a null check.
	 */
	private MdmConfig parseConfigXml(String rootXml)
	{
		try {
			return MdmConfig.parse(rootXml);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			String message = String.format("Cannot read config file : %s [%s]", rootXml, e.toString());
			logger.error(LogMarkerId.INFO, message);
			Notification.show("Error!!", message, Notification.Type.ERROR_MESSAGE);
			return null;
		}
	}
	
	/**
	 * Looks one level deep: each entry of rootPath that holds a regular file named config.xml adds
	 * one parsed IslandConfig. For example, root/A/config.xml plus an empty root/B gives one
	 * entry. A missing root, or one that is not a directory, gives an empty list.
	 */
	private List<IslandConfig> readAllIslandConfig(String rootPath)
	{
		List<IslandConfig> configList = new ArrayList<IslandConfig>();
		File rootFolder = new File(rootPath);
		if (!rootFolder.exists() || !rootFolder.isDirectory())
		{
			return configList;
		}
		
		for (File dir : rootFolder.listFiles()) {
			// For a plain file this builds a path under a file, which never exists, so plain files
			// are skipped.
			String configPath = dir.getAbsolutePath() + File.separator + FILE_NAME_CONFIG_XML;
			File configFile = new File(configPath);
			if (configFile.exists() && configFile.isFile())
			{
				configList.add(IslandConfig.parse(configPath));
			}
		}
		
		return configList;
	}
}
