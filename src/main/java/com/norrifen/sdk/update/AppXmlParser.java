/*
 * Reads an update descriptor XML stream into a single UpdateInfo. Only the root element's direct
 * child elements are examined. Each recognised tag copies the text of its first child node into
 * the matching field, and unknown tags are ignored. A repeated tag overwrites the earlier value,
 * so the last occurrence wins. The introduction text is picked by device language, and the stream
 * is closed once parsing begins, whether parsing succeeds or throws.
 */
package com.norrifen.sdk.update;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppXmlParser {
	
	public static final String KEY_VERSION_NAME = "versionName";
	public static final String KEY_VERSION_CODE = "versionCode";
	public static final String KEY_DOWNLOAD_URL = "downloadUrl";
	public static final String KEY_PRODUCT = "product";
	public static final String KEY_INTRODUCTION = "introduction";
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_APP_NAME = "appName";
	
	/**
	 * Errors are thrown to the caller, not turned into null. These include a malformed document,
	 * an empty recognised element (getFirstChild() is then null) and a non-numeric versionCode.
	 * UpdateManager.analyzeApp catches them.
	 */
	public static UpdateInfo parseXml(InputStream is) throws Exception{
		UpdateInfo updateInfo = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		builder = factory.newDocumentBuilder();
		try {
		Document document=builder.parse(is);
		Element rootElement = document.getDocumentElement();
		updateInfo = new UpdateInfo();
		// getChildNodes also returns the whitespace text nodes between tags, so the logged count
		// exceeds the number of elements. The loop keeps only ELEMENT_NODE entries.
		NodeList childNodes = rootElement.getChildNodes();
		Log.d("aaa", "chis="+childNodes.getLength());
		for (int i = 0;i<childNodes.getLength();i++){
		    Node childNode = childNodes.item(i);
		    if (childNode.getNodeType() == Node.ELEMENT_NODE){
		        Element childElement = (Element) childNode;		       
		        String nodeName = childElement.getNodeName();
		        // This test stands apart from the else-if chain below, so a fileName element goes
		        // on to match none of the later branches.
		        if (KEY_FILE_NAME.equals(nodeName)){
		        	updateInfo.setFileName(childElement.getFirstChild().getNodeValue());
		        }
		        if (KEY_APP_NAME.equals(nodeName)){
		        	updateInfo.setAppName(childElement.getFirstChild().getNodeValue());
		        }
		        else if(KEY_VERSION_CODE.equals(childElement.getNodeName())){
		        	// Integer.parseInt rejects surrounding whitespace, so "<versionCode>
		        	// 12</versionCode>" throws NumberFormatException.
		        	updateInfo.setAppVersionCode(Integer.parseInt(childElement
		        			.getFirstChild().getNodeValue()));
		        }else if(KEY_VERSION_NAME.equals(nodeName)){
		        	updateInfo.setVersionName(childElement
		        			.getFirstChild().getNodeValue());
		        }else if(KEY_DOWNLOAD_URL.equals(nodeName)){
		        	updateInfo.setDownloadUrl(childElement
		        			.getFirstChild().getNodeValue());
		        }else if(KEY_INTRODUCTION.equals(nodeName)){
		        	// On a Chinese-language device only an introduction without a lang attribute
		        	// is taken. On any other device language only lang="en_US" is taken. Other
		        	// lang values are never used, so introduction can stay unset.
		        	String lang = Locale.getDefault().getLanguage();
		        	String eLang = childElement.getAttribute("lang");		        	
		        	if("zh".equalsIgnoreCase(lang)){
		        		if(TextUtils.isEmpty(eLang)){		        			
		        			updateInfo.setIntroduction(childElement
				        			.getFirstChild().getNodeValue());
		        		}
		        	}else{
		        		if("en_US".equalsIgnoreCase(eLang)){
		        			updateInfo.setIntroduction(childElement
				        			.getFirstChild().getNodeValue());
		        		}
		        	}
		        }
		    }
		}
		return updateInfo;
		} finally {
			is.close();
		}
	}
}
