/*
 * Subclasses the SAX DefaultHandler without overriding any callback.
 */
package com.belvatia.tupinpin.tupinpin.MyViews;

import org.xml.sax.helpers.DefaultHandler;

public class SaxHelper extends DefaultHandler  {
}
