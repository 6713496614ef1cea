/*
 * Loads and saves a switcher's config.xml: getMvsSetting finds the file under a node folder and
 * hands it to parse, parse fills a SwitcherConfig from the XML, and write serialises an instance
 * back through createXML. When the file cannot be parsed or lacks a tag, parse logs at info level
 * and returns an object holding only defaults, with the folder name as switcher name. createXML
 * writes a fixed nesting that parse does not check, since parse finds each value tag at any depth.
 * The path and folder come from the file location and are never written into the XML.
 */
package com.draratro.mdm.common.config;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * config.xmlの情報を保持する
 */
public class SwitcherConfig {
    /**
     * Shared by the static lookups to report a missing file or a parse failure.
     */
    protected static CustomLogger logger = new CustomLogger(SwitcherConfig.class);
    
    /// xmlタグ名
    private static final String XML_TAG_SWITCHER_CONFIG         = "Switcher_config";
    /**
     * This tag, like the nodelist, node and Switcher_User tags below, only shapes the nesting that
     * createXML writes; parse never looks them up.
     */
    private static final String XML_TAG_SWITCHER_ID             = "Switcher_ID";
    private static final String XML_TAG_GROUP_ID                = "Group_ID";
    private static final String XML_TAG_UNIT_ID                 = "Unit_ID";
    
    /**
     * Value tags: parse reads each by name at any depth, and createXML places each at a fixed spot
     * under node or Switcher_User.
     */
    private static final String XML_TAG_Switcher_System_Name         = "Switcher_SystemName";
    private static final String XML_TAG_Switcher_Name                = "Switcher_Name";
    private static final String XML_TAG_Switcher_IP                  = "Switcher_IPaddr";
    private static final String XML_TAG_User_ID                 = "UserID";
    private static final String XML_TAG_User_Passwd             = "UserPasswd";
    private static final String XML_TAG_Switcher_Admin_ID            = "Switcher_AdminID";
    
    private static final String XML_TAG_NODELIST                = "nodelist";
    private static final String XML_TAG_NODE                    = "node";
    
    private static final String XML_TAG_SWITCHER_USER               = "Switcher_User";
    
    /**
     * Field values are kept exactly as read from the file or given to the constructor, with no
     * trimming or validation.
     */
    private String groupID;
    private String unitID;
    private String switcherSystemName;
    private String switcherName;
    private String switcherIPaddr;
    private String userID;
    private String userPassword;
    private String adminID;
    /**
     * Full path of the file parse read; set by parse, not by the constructor.
     */
    private String path;
    /**
     * Name of the directory that holds that file, e.g. "sw01" for ".../sw01/config.xml".
     */
    private String folder;
    
    // コンストラクタ
    public  SwitcherConfig(String groupid, String unitid, String systemname, String switchername, String  switcheripaddr, 
                           String userid, String userpassword, String adminid) {
        // Sets the eight values through the setters; path and folder stay null until parse or a
        // setter fills them.
        setGroupID(groupid);
        setUnitID(unitid);
        setSwitcherSystemName(systemname);
        setSwitcherName(switchername);
        setSwitcherIPaddr(switcheripaddr);
        setUserID(userid);
        setUserPassword(userpassword);
        setAdminID(adminid);
    }
    
    /**
     * configファイルを読み込み、SwitcherConfigクラスを返す
     * @param strNodePath   MDMノードパス
     * @return SwitcherConfigクラス or null
     */
    public static SwitcherConfig getMvsSetting(String strNodePath) {
        
        // パス組み立て
        String strConfPath = strNodePath + File.separator + "config.xml";
        
        // ファイル確認
        File configFile = new File(strConfPath);
        // The path must exist and be a regular file; a directory named config.xml also takes the
        // null branch. Example: on a system whose separator is "/", node path "/nodes/sw01" gives
        // "/nodes/sw01/config.xml".
        if (configFile.exists() && configFile.isFile()) {
            // An existing file always yields an object here, even when parsing fails, so null from
            // this method means only that the file was not found.
            return parse(strConfPath);
        } 
        // 存在しないので、ここで終了
        else {
            logger.info(LogMarkerId.INFO, "config.xml not exist or not file : " + strConfPath);
            return null;
        }
    }
    
    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public String getSwitcherSystemName() {
        return switcherSystemName;
    }

    public void setSwitcherSystemName(String switcherSystemName) {
        this.switcherSystemName = switcherSystemName;
    }

    public String getSwitcherName() {
        return switcherName;
    }

    public void setSwitcherName(String switcherName) {
        this.switcherName = switcherName;
    }

    public String getSwitcherIPaddr() {
        return switcherIPaddr;
    }

    public void setSwitcherIPaddr(String switcherIPaddr) {
        this.switcherIPaddr = switcherIPaddr;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getAdminID() {
        return adminID;
    }

    public void setAdminID(String adminID) {
        this.adminID = adminID;
    }

    public String getPath() {
        return path;
    }

    public void setConfigPath(String path) {
        this.path = path;
    }
    
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
    
    /**
     * パスで指定されたスイッチャの設定ファイルを読み込む
     * @param path configファイルのフルパス
     * @return Switcher情報クラス
     */
    public static SwitcherConfig parse(String path) {
        
        // フォルダ名を取得
        File configfile = new File(path);
        // getParentFile is called outside the try, so a path with no parent directory raises
        // NullPointerException to the caller instead of being logged.
        String foldername = configfile.getParentFile().getName();
        
        // 戻り値の初期作成
        SwitcherConfig item = new SwitcherConfig("", "", "", foldername, "", "", "", "");
        // Defaults are set before parsing: if any tag is missing or the file is bad, the catch
        // leaves these values in place, e.g. switcher name "sw01" with empty strings elsewhere.
        item.setConfigPath(path);
        item.setFolder(foldername);
        
        DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
        try {
            // 外部エンティティを読み込まない
            docfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // With external entities and the external DTD switched off, parsing reads only this
            // file.
            docfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = docfactory.newDocumentBuilder();
            Document doc = builder.parse(configfile);
            Element root = doc.getDocumentElement(); 
            
            // Group_ID
            Element groupIdElement = (Element)(root.getElementsByTagName(XML_TAG_GROUP_ID).item(0));
            // Each lookup takes the first element with that tag anywhere under the root; a missing
            // tag makes item(0) null and getTextContent throw NullPointerException, which the
            // catch handles.
            String groupId = groupIdElement.getTextContent();

            // Unit_ID
            Element unitIdElement = (Element)(root.getElementsByTagName(XML_TAG_UNIT_ID).item(0));
            String unitId = unitIdElement.getTextContent();            
        
            // Switcher_SystemName
            Element switcherSystemNameElement = (Element)(root.getElementsByTagName(XML_TAG_Switcher_System_Name).item(0));
            String switcherSystemName = switcherSystemNameElement.getTextContent();
            
            // Switcher_Name
            Element switcherNameElement = (Element)(root.getElementsByTagName(XML_TAG_Switcher_Name).item(0));
            String switcherName = switcherNameElement.getTextContent();
            
            // Switcher_IPaddr
            Element switcherIpAddrElement = (Element)(root.getElementsByTagName(XML_TAG_Switcher_IP).item(0));
            String switcherIpAddr = switcherIpAddrElement.getTextContent();    
            
            // UserID
            Element userIdElement = (Element)(root.getElementsByTagName(XML_TAG_User_ID).item(0));
            String userId = userIdElement.getTextContent();
            
            // UserPasswd
            Element userPasswordElement = (Element)(root.getElementsByTagName(XML_TAG_User_Passwd).item(0));
            String userPassword = userPasswordElement.getTextContent();   
            
            // Switcher_AdminID
            Element adminIdElement = (Element)(root.getElementsByTagName(XML_TAG_Switcher_Admin_ID).item(0));
            String adminId = adminIdElement.getTextContent();   
            
            // 設定値を入れ直し
            item.setGroupID(groupId);
            item.setUnitID(unitId);
            item.setSwitcherSystemName(switcherSystemName);
            item.setSwitcherName(switcherName);
            item.setSwitcherIPaddr(switcherIpAddr);
            item.setUserID(userId);
            item.setUserPassword(userPassword);
            item.setAdminID(adminId);
            // Path and folder are set again to the same values they received before parsing.
            item.setConfigPath(path);
            item.setFolder(configfile.getParentFile().getName());
            
        }
        catch (ParserConfigurationException | SAXException| IOException | NullPointerException e) {
            // Failures are logged at info level with the path and the exception text, and the
            // default-filled item is still returned.
            logger.info(LogMarkerId.INFO, "config file parse error : " + path + " : " + e.toString());
            
        }
        return item;
    }    

    /**
     * 自身の情報をconfigファイルに出力する
     * @param path 出力先
     * @throws ParserConfigurationException
     * @throws TransformerException
     */
    public void write(String path) throws ParserConfigurationException, TransformerException {
        // Output settings: UTF-8 encoding, standalone="no" in the declaration, indented lines and
        // the XML output method.
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");

        // xml作成
        Document doc = createXML();

        // 出力
        Source src = new DOMSource(doc);
        // A StreamResult on a File creates or overwrites the file at path; the folder and path
        // fields are not written, since parse derives them from the file location.
        Result result = new StreamResult(new File(path));
        transformer.transform(src, result);
    }

    /**
     * Documentオブジェクトを作成する
     * @return Documentオブジェクト
     * @throws ParserConfigurationException
     */
    private Document createXML() throws ParserConfigurationException {
        
        // This builder only creates an empty document, so no parser features are set.
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = dfactory.newDocumentBuilder();
        Document document = builder.newDocument();
        
        // <Switcher_config>
        Element configElement = document.createElement(XML_TAG_SWITCHER_CONFIG);
        // Resulting layout: Switcher_config holds Switcher_ID with Group_ID and Unit_ID, then
        // nodelist with one node holding Switcher_SystemName, Switcher_Name, Switcher_IPaddr,
        // Switcher_User with UserID and UserPasswd, and Switcher_AdminID.
        document.appendChild(configElement);
        // <Switcher_ID>
        Element idElement = document.createElement(XML_TAG_SWITCHER_ID);
        configElement.appendChild(idElement);
        // <Group_ID>
        Element groupElement = document.createElement(XML_TAG_GROUP_ID);
        idElement.appendChild(groupElement);
        // <Unit_ID>
        Element unitElement = document.createElement(XML_TAG_UNIT_ID);
        idElement.appendChild(unitElement);
        // <nodelist>
        Element nodeElement = document.createElement(XML_TAG_NODELIST);
        configElement.appendChild(nodeElement);
        // <node>
        Element listElement = document.createElement(XML_TAG_NODE);
        nodeElement.appendChild(listElement);
        // <Switcher_SystemName>
        Element systemnameElement = document.createElement(XML_TAG_Switcher_System_Name);
        listElement.appendChild(systemnameElement);
        // <Switcher_Name>
        Element mvsnameElement = document.createElement(XML_TAG_Switcher_Name);
        listElement.appendChild(mvsnameElement);
        // <Switcher_IPaddr>
        Element ipElement = document.createElement(XML_TAG_Switcher_IP);
        listElement.appendChild(ipElement);
        
        // <Switcher_User>
        Element switcherUserElement = document.createElement(XML_TAG_SWITCHER_USER);
        // UserID and UserPasswd sit one level deeper, inside Switcher_User; parse still finds them
        // because it searches all descendants.
        listElement.appendChild(switcherUserElement);
        // <UserID>
        Element userElement = document.createElement(XML_TAG_User_ID);
        switcherUserElement.appendChild(userElement);
        // <UserPasswd>
        Element pwElement = document.createElement(XML_TAG_User_Passwd);
        switcherUserElement.appendChild(pwElement);
        
        // <Switcher_AdminID>
        Element adminElement = document.createElement(XML_TAG_Switcher_Admin_ID);
        listElement.appendChild(adminElement);
        
        // --- データ設定 ---
        // Group_IDの値設定
        Text groupid = document.createTextNode(getGroupID());
        // Elements are created first and filled afterwards; each value becomes a text node, so
        // characters such as < or & in a value are escaped on output.
        groupElement.appendChild(groupid);
        
        // Unit_IDの値設定
        Text unitid = document.createTextNode(getUnitID());
        unitElement.appendChild(unitid);
        
        // Switcher_SystemNameの値設定
        Text systemname = document.createTextNode(getSwitcherSystemName());
        systemnameElement.appendChild(systemname);
        
        // Switcher_Nameの値設定
        Text mvsname = document.createTextNode(getSwitcherName());
        mvsnameElement.appendChild(mvsname);
        
        // Switcher_IPaddrの値設定
        Text mvsip = document.createTextNode(getSwitcherIPaddr());
        ipElement.appendChild(mvsip);
        
        // UserIDの値設定
        Text userid = document.createTextNode(getUserID());
        userElement.appendChild(userid);
    
        // UserPasswdの値設定
        Text userpw = document.createTextNode(getUserPassword());
        pwElement.appendChild(userpw);
    
        // Switcher_AdminIDの値設定
        Text adminid = document.createTextNode(getAdminID());
        adminElement.appendChild(adminid);
        
        // Each value tag appears exactly once, which matches the first-match lookup parse uses
        // when the file is read back.
        return document;
    }
}
