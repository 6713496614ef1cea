/*
 * Reads one island's XML settings file into a plain holder of its ID, name, IP address, computer
 * name and admin ID, plus the path it came from. parse returns null instead of throwing when the
 * file cannot be read or lacks one of these settings.
 */
package com.draratro.mdm.common.config;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * アイランドの設定ファイルの情報を保持する
 */
public class IslandConfig {
    
    private String islandID;
    private String islandName;
    private String islandIPaddr;
    private String islandComputerName;
    private String adminID;
    /**
     * Set by parse to the file path it read, and exposed through getConfigPath.
     */
    private String path;
        
    public String getIslandID() {
		return islandID;
	}
	
	public void setIslandID(String islandID) {
		this.islandID = islandID;
	}
	
	public String getIslandName() {
		return islandName;
	}
	
	public void setIslandName(String islandName) {
		this.islandName = islandName;
	}
	
	public String getIslandIPaddr() {
		return islandIPaddr;
	}
	
	public void setIslandIPaddr(String islandIPaddr) {
		this.islandIPaddr = islandIPaddr;
	}
	
	public String getIslandComputerName() {
		return islandComputerName;
	}
	
	public void setIslandComputerName(String islandComputerName) {
		this.islandComputerName = islandComputerName;
	}
	
	public String getAdminID() {
		return adminID;
	}
	
	public void setAdminID(String adminID) {
		this.adminID = adminID;
	}
    
    public String getConfigPath() {
		return path;
	}

	public void setConfigPath(String path) {
		this.path = path;
	}
	   
    /**
     * パスで指定されたアイランドの設定ファイルを読み込む
     * @param path 設定ファイルのフルパス
     * @return アイランド設定情報 or null
     */
    public static IslandConfig parse(String path) {
    	DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
    	try {
	    	// 外部エンティティを読み込まない
	    	docfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	docfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	// Also skips loading an external DTD, which a non-validating parser would otherwise
	    	// fetch.
	    	docfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = docfactory.newDocumentBuilder();
			Document doc = builder.parse(new File(path));
	    	Element root = doc.getDocumentElement(); 
	    	
	    	// <Island_ID>
	    	Element islandIdElement = (Element) root.getElementsByTagName("Island_ID").item(0);
	    	// getElementsByTagName searches all descendants of the root, so each tag is found at
	    	// any depth; the first match is used and any later duplicates are ignored. A missing
	    	// tag gives a null item, and getTextContent then throws NullPointerException, which
	    	// the catch turns into null.
	    	String islandId = islandIdElement.getTextContent();

	    	// <Island_Name>
	    	Element islandNameElement = (Element) root.getElementsByTagName("Island_Name").item(0);
	    	String islandName = islandNameElement.getTextContent();
	    	
	    	// <Island_IPaddr>
	    	Element islandIpAddrElement = (Element) root.getElementsByTagName("Island_IPaddr").item(0);
	    	String islandIpAddr = islandIpAddrElement.getTextContent();

	    	// <Island_ComputerName>
	    	Element islandComputerNameElement = (Element) root.getElementsByTagName("Island_ComputerName").item(0);
	    	String islandComputerName = islandComputerNameElement.getTextContent();	    	
	    	
	    	// <Island_AdminID>
	    	Element islandAdminIdElement = (Element) root.getElementsByTagName("Island_AdminID").item(0);
	    	String islandAdminId = islandAdminIdElement.getTextContent();	    	
	    	
	    	// The holder is built only after every tag has been read, so a partly filled object is
	    	// never returned.
	    	IslandConfig item = new IslandConfig();
	    	item.setIslandID(islandId);
	    	item.setIslandName(islandName);
	    	item.setIslandIPaddr(islandIpAddr);
	    	item.setIslandComputerName(islandComputerName);
	    	item.setAdminID(islandAdminId);
	    	item.setConfigPath(path);
	    	
	    	return item;
		} 
    	catch (ParserConfigurationException e) {
			// Each failure, whether parser setup, malformed XML, an unreadable file or a missing
			// tag, returns null without logging.
			return null;
		} 
    	catch (SAXException e) {
    		return null;
		} 
    	catch (IOException e) {
    		return null;
		}
    	catch (NullPointerException e) {
    		return null;
		}
    }    
}
