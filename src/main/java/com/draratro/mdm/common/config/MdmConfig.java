/*
 * Reads the MDM settings XML file into a holder of the root path, this node's island ID and the
 * log collection path. Unlike the island parser, parse lets parser and I/O exceptions reach the
 * caller.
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
 * MDM設定ファイルの情報を保持する
 */
public class MdmConfig {
    
    private String rootPath;
    private String myIslandID;
    private String logPath;
    
    // mdmConfig.xml内xmlタグ名
    private static final String XML_TAG_MDM_ROOT_PATH       = "MDM_RootPath";       ///< MDMルートパス
    private static final String XML_TAG_MDM_MY_ISLAND_ID    = "MDM_MyIslandID";     ///< MDM自鳥アイランドID
    private static final String XML_TAG_MDM_LOG_PATH        = "MDM_LogPath";     ///< ログ収集先パス 

    public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getMyIslandID() {
		return myIslandID;
	}

	public void setMyIslandID(String myIslandID) {
		this.myIslandID = myIslandID;
	}
	
	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}	
    
    /**
     * XMLファイルを読み込む
     * @param path  mdmConfig.xmlのフルパス
     * @return MDM設定情報
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static MdmConfig parse(String path) throws ParserConfigurationException, SAXException, IOException {
        
        // Created before parsing but returned only after all three values are set, so a failure
        // never yields a partial object.
        MdmConfig item = new MdmConfig();
        
        DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
        // 外部エンティティを読み込まない
        docfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = docfactory.newDocumentBuilder();
        // new File(path) means a relative path resolves against the process working directory.
        Document doc = builder.parse(new File(path));
        Element root = doc.getDocumentElement(); 
        
        // MDM設定情報
        // ルートパス
        Element rootPathElement = (Element)(root.getElementsByTagName(XML_TAG_MDM_ROOT_PATH).item(0));
        // The first matching element anywhere under the root is used; a missing tag leaves a null
        // element, and the NullPointerException from getTextContent is not caught here but reaches
        // the caller along with the declared exceptions.
        String strMdmRootPath = rootPathElement.getTextContent();
        // 自鳥アイランドID 
        Element islandNameElement = (Element)(root.getElementsByTagName(XML_TAG_MDM_MY_ISLAND_ID).item(0));
        String strMyIslandID = islandNameElement.getTextContent();
        // ログ収集先パス 
        Element logPathElement = (Element)(root.getElementsByTagName(XML_TAG_MDM_LOG_PATH).item(0));
        String strLogPath = logPathElement.getTextContent();
        
        // Values are stored exactly as read, with no trimming, so whitespace inside an element
        // becomes part of the path or ID.
        item.setRootPath(strMdmRootPath);
        item.setMyIslandID(strMyIslandID);
        item.setLogPath(strLogPath);
        
        return item;
    }   
}
