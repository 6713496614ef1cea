/*
 * Holds the last-update and start times from a switcher information XML file, read with
 * getInfoData and written back with write. The path given to getInfoData(path) is remembered in
 * infoPath and reused by the no-argument getInfoData and write. Times are stored as the raw file
 * strings; only getGetDate converts Last_Update for display, using the current Vaadin page's
 * browser offset, and write always saves the raw value.
 */
package com.draratro.mdm.common.config;

import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.common.MessageConst;
import com.vaadin.server.Page;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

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
 * スイッチャ情報ファイルの情報を保持する
 */
public class SwitcherInfo implements Serializable {

    private static final long serialVersionUID = 8537338528518009049L;
    
    // xmlタグ名
    private static final String XML_INFO_TAG          = "Switcher_Info";
    private static final String XML_INFO_DATE_TAG     = "Last_Update";
    private static final String XML_INFO_START_TAG    = "Start_Get";
    
    // 情報
    private String getDate;
    /**
     * Both fields hold text exactly as read from Last_Update and Start_Get.
     */
    private String getStart;
  
    /**
     * 取得日時の取得
     * @return 表示用に変換した取得日時
     */
	public String getGetDate() {
        // データが空なら空文字を返す
	    if(StringUtil.isEmpty(getDate)) { return ""; }
	    
	    // The stored text must match BrowserLayoutConst.TIME_FORMAT; otherwise the catch returns
	    // it unchanged, with an error message on the next line.
	    SimpleDateFormat sdf = new SimpleDateFormat(BrowserLayoutConst.TIME_FORMAT);
	    Date date;
        try {
            // 文字列を日時に変換
            date = sdf.parse(getDate);
        } catch (ParseException e) {
            // 表示用だけなので、エラーの場合はエラーメッセージを追加して返す
            return getDate + System.getProperty("line.separator") +
                    MessageConst.getMessage(MessageConst.ID.MSG_TIME_FORMAT_ERROR);
        }
        
        // ブラウザのタイムゾーンオフセット(ms)を分単位で加算する
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // getTimezoneOffset is in milliseconds, so dividing by 60000 gives minutes: an offset of
        // 32400000 adds 540 minutes. This needs a current Vaadin page, because the offset comes
        // from Page.getCurrent().
        cal.add(Calendar.MINUTE, Page.getCurrent().getWebBrowser().getTimezoneOffset() / (1000 * 60));
        // The output pattern is looked up through MessageConst rather than fixed here.
        SimpleDateFormat convFormat = new SimpleDateFormat(
                MessageConst.getMessage(MessageConst.ID.DATE_FORMAT));
        // Example: with Last_Update parsed as 10:00 and an offset of 540 minutes, the result shows
        // 19:00 in the DATE_FORMAT layout.
        return convFormat.format(cal.getTime());
    }
    
    /**
     * 取得日時の設定
     * @param getdate 取得日時
     */
    public void setGetDate(String getdate) {
        getDate = getdate;
    }
    
    /**
     * 取得開始日時の取得
     * @return 取得開始日時
     */    
    public String getGetStart() {
        return getStart;
    }
    
    /**
     * 取得開始日時の設定
     * @param getstart 取得開始日時
     */
    public void setGetStart(String getstart) {
        getStart = getstart;
    }    
    
    // インスタンス情報
    private String infoPath = "";
    
    // パス情報
    public String getInfoPath() {
        return infoPath;
    }
    public void setInfoPath(String infopath) {
        infoPath = infopath;
    }
    
    // 各値を取得(パス指定)
    public void getInfoData(String path) {
        // Remembering the path first lets write() and getInfoData() reuse it later.
        setInfoPath(path);
        readInfo(path);
    }
    
    // 各値を取得(パスは前回指定の物)
    public void getInfoData() {
        readInfo(infoPath);
    }
    
    /**
     * パスで指定された情報ファイルを読み込む
     * @param path 情報ファイルのフルパス
     */
    private void readInfo(String path) {
        String lastdate = "";
        String startdate = "";
        File infofile = new File(path);
        
        DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        Document doc = null;
        
        // A builder setup failure returns with getDate and getStart left untouched.
        try {
            // 外部エンティティを読み込まない
            docfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builder = docfactory.newDocumentBuilder();
        } 
        catch (ParserConfigurationException e) {
            // builderの作りに失敗(そもそも作れない？ <- プログラム記述ミス)
            return;
        }
        
        try {
            // On a read failure getStart keeps whatever it held before, since only getDate is
            // cleared below.
            doc = builder.parse(infofile);
        }
        catch (SAXException | IOException e) {
            // 読み込めない場合は取得日時を空にする
            getDate = "";
            return;
        }
        
        Element root = doc.getDocumentElement();
        // <Last_Update>
        Element dateElement = (Element)(root.getElementsByTagName(XML_INFO_DATE_TAG).item(0));
        // Last_Update is required: without it item(0) is null and getTextContent throws
        // NullPointerException, which is not caught and reaches the caller of getInfoData.
        lastdate = dateElement.getTextContent();
        setGetDate(lastdate);
        
        // <Start_Get>
        Element startElement = (Element)(root.getElementsByTagName(XML_INFO_START_TAG).item(0));
        // Start_Get is optional; when it is absent, getStart keeps its previous value instead of
        // being cleared.
        if(startElement != null) {
        startdate = startElement.getTextContent();
        setGetStart(startdate);
        }
    }

    /**
     * ファイルへの書き込み
     * @throws ParserConfigurationException
     * @throws TransformerException
     */
    public void write() throws ParserConfigurationException, TransformerException {
        // Writes to the path last given to getInfoData(path) or setInfoPath.
        write(infoPath);
    }
    
    /**
     * ファイルへの書き込み
     * @param path 出力先
     * 
     * @throws ParserConfigurationException
     * @throws TransformerException
     */
    public void write(String path) throws ParserConfigurationException, TransformerException {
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
        // Creates or overwrites the file at path; this call does not change infoPath.
        Result result = new StreamResult(new File(path));
        transformer.transform(src, result);
    }
    
    /**
     * Documentオブジェクトを作成する
     * @return Documentオブジェクト
     * @throws ParserConfigurationException
     */
    private Document createXML() throws ParserConfigurationException  {
        
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = dfactory.newDocumentBuilder();
        Document document = builder.newDocument();
        
        // <Switcher_Info>
        Element infoElement = document.createElement(XML_INFO_TAG);
        document.appendChild(infoElement);
        // <Last_Update>
        Element dateElement = document.createElement(XML_INFO_DATE_TAG);
        infoElement.appendChild(dateElement);
        
        // 値設定
        Text getdatetext = document.createTextNode(getDate);
        // Last_Update receives the raw getDate string, not the display form from getGetDate, so
        // writing after a read keeps the original format.
        dateElement.appendChild(getdatetext);
        
        // <Start_Get>
        Element startElement = document.createElement(XML_INFO_START_TAG);
        if(startElement != null) {
            infoElement.appendChild(startElement);
            
            // 値設定
            Text getstarttext = document.createTextNode(getStart);
            // A text node that reports null content is given empty text before it is attached, so
            // Start_Get is then written as an empty element.
            if(getstarttext.getTextContent() == null) {
                getstarttext.setTextContent("");
            }
            startElement.appendChild(getstarttext);
            
        }
        // The document holds Switcher_Info with Last_Update followed by Start_Get.
        return document;
    }
}
