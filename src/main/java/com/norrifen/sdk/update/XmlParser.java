/*
 * Reads a multi-product update descriptor XML stream into a list with one UpdateInfo per product
 * element. getElementsByTagName collects product elements at any depth below the root, in document
 * order. Each one's name attribute becomes the product, and its direct child elements fill the
 * other fields from the text of their first child node. The introduction is picked by device
 * language as in AppXmlParser. The stream is closed once parsing begins, whether parsing succeeds
 * or throws.
 */
package com.norrifen.sdk.update;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParser {

	public static final String KEY_VERSION_NAME = "versionName";
	public static final String KEY_VERSION_CODE = "versionCode";
	public static final String KEY_DOWNLOAD_URL = "downloadUrl";
	public static final String KEY_PRODUCT = "product";
	public static final String KEY_INTRODUCTION = "introduction";
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_APP_NAME = "appName";

	/**
	 * Returns an empty list when no product element exists. An empty recognised element or a
	 * non-numeric versionCode throws, and the entries parsed so far are lost.
	 */
	public static List<UpdateInfo> parseXml(InputStream is) throws Exception {
		List<UpdateInfo> infos = new ArrayList<UpdateInfo>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		builder = factory.newDocumentBuilder();
		try {
		Document document = builder.parse(is);
		Element rootElement = document.getDocumentElement();
		NodeList nl = rootElement.getElementsByTagName(KEY_PRODUCT);
		for (int i = 0; i < nl.getLength(); i++) {
			UpdateInfo updateInfo = new UpdateInfo();
			Element e = (Element) nl.item(i);
			updateInfo.setProduct(e.getAttribute("name"));
			// Only direct children of this product are read, so tags nested deeper are ignored.
			NodeList childNodes = nl.item(i).getChildNodes();
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node childNode = childNodes.item(j);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) childNode;
					String nodeName = childElement.getNodeName();
					// fileName is tested outside the else-if chain, so such an element matches
					// none of the branches after it.
					if (KEY_FILE_NAME.equals(nodeName)) {
						updateInfo.setFileName(childElement.getFirstChild()
								.getNodeValue());
					}
					if (KEY_APP_NAME.equals(nodeName)) {
						updateInfo.setFileName(childElement.getFirstChild()
								.getNodeValue());
					} else if (KEY_VERSION_CODE
							.equals(childElement.getNodeName())) {
						updateInfo
								.setAppVersionCode(Integer
										.parseInt(childElement.getFirstChild()
												.getNodeValue()));
					} else if (KEY_VERSION_NAME.equals(nodeName)) {
						updateInfo.setVersionName(childElement.getFirstChild()
								.getNodeValue());
					} else if (KEY_DOWNLOAD_URL.equals(nodeName)) {
						updateInfo.setDownloadUrl(childElement.getFirstChild()
								.getNodeValue());
					} else if (KEY_INTRODUCTION.equals(nodeName)) {
						// Chinese-language devices take only an introduction without lang, and
						// other devices take only lang="en_US". If several match, the last one
						// wins.
						String lang = Locale.getDefault().getLanguage();
						String eLang = childElement.getAttribute("lang");
						if ("zh".equalsIgnoreCase(lang)) {
							if (TextUtils.isEmpty(eLang)) {
								updateInfo.setIntroduction(childElement
										.getFirstChild().getNodeValue());
							}
						} else {
							if ("en_US".equalsIgnoreCase(eLang)) {
								updateInfo.setIntroduction(childElement
										.getFirstChild().getNodeValue());
							}
						}
					}
				}
			}
			// Every product element yields an entry, even one whose fields all stayed unset.
			infos.add(updateInfo);
		}
		return infos;
		} finally {
			is.close();
		}
	}
}
