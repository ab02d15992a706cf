package com.dianping.parrot.kit.commons;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Stands in for the platform's native (Expat) SAX parsing behind {@code android.util.Xml.parse},
 * which the test host does not load: the JVM's own (StAX) parser, namespace-aware as Android's, hands
 * its events to the handler. (On the start's class path, read child first, android-all's javax.xml.parsers
 * and org.xml.sax stand before the JVM's, and their parser is that Expat one; android-all has no StAX.)
 * Set for every test in robolectric.properties; the chat's emoji catalog (EmojiManager) is read with it.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws IOException, SAXException {
        try {
            XMLStreamReader reader = XMLInputFactory.newDefaultFactory().createXMLStreamReader(in, encoding.name().replace('_', '-'));
            contentHandler.startDocument();
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    AttributesImpl attributes = new AttributesImpl();
                    for (int i = 0; i < reader.getAttributeCount(); i++) {
                        attributes.addAttribute(uri(reader.getAttributeNamespace(i)), reader.getAttributeLocalName(i),
                                qName(reader.getAttributePrefix(i), reader.getAttributeLocalName(i)), reader.getAttributeType(i), reader.getAttributeValue(i));
                    }
                    contentHandler.startElement(uri(reader.getNamespaceURI()), reader.getLocalName(), qName(reader.getPrefix(), reader.getLocalName()), attributes);
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    contentHandler.endElement(uri(reader.getNamespaceURI()), reader.getLocalName(), qName(reader.getPrefix(), reader.getLocalName()));
                } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                    contentHandler.characters(reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength());
                }
            }
            contentHandler.endDocument();
        } catch (XMLStreamException e) {
            throw new SAXException(e);
        }
    }

    private static String uri(String uri) {
        return uri == null ? "" : uri;
    }

    private static String qName(String prefix, String localName) {
        return prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
    }
}
