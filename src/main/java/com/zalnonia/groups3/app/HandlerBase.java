/*
 * Base for SAX handlers that hand their collected beans back through getParsedData.
 */
package com.zalnonia.groups3.app;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

public abstract class HandlerBase extends DefaultHandler {
	public abstract List<Object[]> getParsedData();
}
