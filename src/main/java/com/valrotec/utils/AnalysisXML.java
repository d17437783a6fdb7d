/*
 * Pulls values out of XML response strings in two ways. The three instance methods build a DOM
 * tree, find the first element named ret directly under the root, and read the text of its
 * children, either one child by name or every child whose name contains "url". The two static
 * methods stream through the document with Android's pull parser and match tags at any depth. Each
 * method catches its own exceptions and falls back to an empty string or null instead of throwing.
 */
package com.valrotec.utils;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class AnalysisXML {

	private static final String TAG = "AnalysisXML";

	/**
	 * Returns the text of the first child of ret whose name equals pNodeName. It returns "" when
	 * there is no such child, when the child's text is null, or when parsing throws.
	 */
	public String paramXml(String pXml, String pNodeName)

	{

		// Every "&" is escaped so bare ampersands in values still parse; input already holding
		// "&amp;" therefore reads back as the text "&amp;".
		pXml = pXml.replace("&", "&amp;");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {

			DocumentBuilder builder = factory.newDocumentBuilder();

			InputStream inputStream = new ByteArrayInputStream(pXml.getBytes("UTF-8"));

			Document document = builder.parse(inputStream);

			Element root = document.getDocumentElement();

			NodeList childNodes = root.getChildNodes();
			// Only direct children of the root are searched for ret, so a ret nested deeper is not
			// found.
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node childNode = childNodes.item(j);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) childNode;
					if ("ret".equals(childElement.getNodeName())) {
						NodeList chNodeList = childElement.getChildNodes();
						for (int i = 0; i < chNodeList.getLength(); i++) {
							// Every child of ret is cast to Element, so ret must hold only
							// elements with no whitespace text between them. Otherwise the cast
							// throws and the catch below makes the method return "".
							Element element = (Element) chNodeList.item(i);
							if (pNodeName.equals(element.getNodeName())) {
								// An element with no content has no first child, so this throws
								// and the method returns "".
								String str = element.getFirstChild().getNodeValue();
								if (str == null) {
									str = "";
								}
								return str;
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return "";

	}

	/**
	 * Collects the non-empty text of every ret child whose name contains "url", in document order.
	 * It returns an empty list when ret has no such child, and null when there is no ret or
	 * parsing fails.
	 */
	public List<String> paramXml2(String pXml)

	{

		pXml = pXml.replace("&", "&amp;");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {

			DocumentBuilder builder = factory.newDocumentBuilder();

			InputStream inputStream = new ByteArrayInputStream(pXml.getBytes("UTF-8"));

			Document document = builder.parse(inputStream);

			Element root = document.getDocumentElement();

			NodeList childNodes = root.getChildNodes();

			for (int j = 0; j < childNodes.getLength(); j++) {
				Node childNode = childNodes.item(j);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) childNode;
					if ("ret".equals(childElement.getNodeName())) {
						NodeList chNodeList = childElement.getChildNodes();

						List<String> urlList = new ArrayList<String>();

						for (int i = 0; i < chNodeList.getLength(); i++) {

							Element element = (Element) chNodeList.item(i);

							if (element.getNodeName().contains("url")) {
								String str = element.getFirstChild().getNodeValue();

								if (str != null && str.length() > 0) {
									Log.i(TAG, "paramXml2 = " + str);
									urlList.add(str);
								}
							}
						}

						// The method returns on the first ret found, even if that ret produced an
						// empty list.
						return urlList;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}
	
	
	/**
	 * Like paramXml2, but each url value is split on "@" and only field pIndex is kept. When there
	 * are exactly four fields, "@" and the fourth field are appended. For example, "a@b@c@d" with
	 * pIndex 1 gives "b@d", and "a@b" with pIndex 1 gives "b".
	 */
	public List<String> paramDialBoardXml(String pXml, int pIndex) {

		pXml = pXml.replace("&", "&amp;");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {

			DocumentBuilder builder = factory.newDocumentBuilder();

			InputStream inputStream = new ByteArrayInputStream(pXml.getBytes("UTF-8"));

			Document document = builder.parse(inputStream);

			Element root = document.getDocumentElement();

			NodeList childNodes = root.getChildNodes();

			for (int j = 0; j < childNodes.getLength(); j++) {
				Node childNode = childNodes.item(j);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) childNode;
					if ("ret".equals(childElement.getNodeName())) {
						NodeList chNodeList = childElement.getChildNodes();

						List<String> urlList = new ArrayList<String>();

						for (int i = 0; i < chNodeList.getLength(); i++) {

							Element element = (Element) chNodeList.item(i);

							if (element.getNodeName().contains("url")) {
								String str = element.getFirstChild().getNodeValue();

								if (str != null && str.length() > 0) {
									Log.i(TAG, "dial = " + str);
									String[] url = str.split("@");

									String result = "";
									if (url.length > pIndex) {
										result = url[pIndex];
									}
									
									// This check sits outside the bounds check above. So "a@b@c@d"
									// with pIndex 5 still yields "@d", where the static variant
									// yields "".
									if (url.length == 4) {
										result = result + "@" + url[3];
									}

									urlList.add(result);
								}
							}
						}

						return urlList;

					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;

	}

	/**
	 * Returns the text of the first start tag, at any depth, whose name equals name. It returns
	 * null when no tag matches, or when nextText throws because the matched element contains child
	 * elements.
	 */
	public static String parseResponseXML(String response, String name) {
		try {
			response = response.replace("&", "&amp;");
			ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes("UTF-8"));
			XmlPullParser xmlPullParser = Xml.newPullParser();

			xmlPullParser.setInput(input, "UTF-8");

			int eventCode = xmlPullParser.getEventType();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:

					String tagName = xmlPullParser.getName();

					if (name.equals(tagName)) {
						return xmlPullParser.nextText();
					}

					break;
				}

				eventCode = xmlPullParser.next();
			}
		} catch (Exception e) {

		}
		return null;
	}
	
	
	/**
	 * Gathers the text of every tag whose name contains name, at any depth. It returns the list,
	 * which is empty when nothing matches, or null if parsing throws.
	 */
	public static List<String> parseResponseXML(String response, String name, int itemIndex, boolean isDial) {
		try {

			// Unlike the other parsers, this one does not escape "&", so a bare ampersand makes
			// parsing throw and the method return null.
			ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes("UTF-8"));
			XmlPullParser xmlPullParser = Xml.newPullParser();

			xmlPullParser.setInput(input, "UTF-8");

			int eventCode = xmlPullParser.getEventType();

			List<String> urlList = new ArrayList<String>();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:

					String tagName = xmlPullParser.getName();

					if (tagName.contains(name)) {

						String str = xmlPullParser.nextText();

						if (str != null && str.length() > 0) {
							if (isDial) {
								Log.e("test", "dial = " + str);
								String[] url = str.split("@");
								String result = "";
								// An index past the last field adds "" to the list rather than
								// skipping the entry, so each matched non-empty tag still
								// contributes one element.
								if (url.length > itemIndex) {
									result = url[itemIndex];
									if (url.length == 4) {
										result = result + "@" + url[3];
									}
								}

								urlList.add(result);
							} else {
								Log.e("test", "call = " + str);
								urlList.add(str);
							}
						}

					}

					break;
				}

				eventCode = xmlPullParser.next();
			}

			return urlList;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
