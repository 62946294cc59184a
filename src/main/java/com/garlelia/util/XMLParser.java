package com.garlelia.util;

import org.w3c.dom.Element;

/**
 * Reads text and attributes of DOM elements for CkItemMapping.
 */
public class XMLParser {

	/**
	 * @return the element's text, or null for a null element
	 */
	public String getElementValue(Element elem) {
		if (elem == null) {
			return null;
		}
		return elem.getTextContent();
	}

	/**
	 * @return the attribute's value, "" when the element lacks it, or null for a null element
	 */
	public String getElementAttribute(Element elem, String name) {
		if (elem == null) {
			return null;
		}
		// DOM gives "" for an attribute the element lacks.
		return elem.getAttribute(name);
	}
}
