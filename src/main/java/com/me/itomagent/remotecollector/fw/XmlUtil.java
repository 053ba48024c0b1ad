/*
 * Provides a single static factory for DOM parsers that reject any document carrying a DOCTYPE and
 * fetch no external entities.
 */
package com.me.itomagent.remotecollector.fw;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public final class XmlUtil
{
    private XmlUtil()
    {
    }

    /**
     * A namespace-aware builder that refuses DOCTYPE declarations and resolves no external
     * entities.
     */
    public static DocumentBuilder getSafeDocumentBuilder() throws ParserConfigurationException
    {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // With this feature on, parsing throws as soon as a DOCTYPE appears; the two entity
        // features below stop external entities from being loaded.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return factory.newDocumentBuilder();
    }
}
