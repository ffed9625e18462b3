/*
 * Opens a URL through Util's timed connection and streams the reply into the caller's SAX handler,
 * which collects what it needs as each element arrives.
 */
package com.zalnonia.groups3.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHelper {

	/**
	 * Network errors reach the caller; a malformed reply keeps what the handler parsed before the
	 * error.
	 */
	public static void doParse(DefaultHandler handler, String url) throws IOException {
		InputStream in = Util.getHttpURLConnectionFromURL(new URL(url)).getInputStream();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without namespace awareness SAX may pass an empty localName, and UpdateAppThread
			// matches elements by localName.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, handler);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			in.close();
		}
	}
}
