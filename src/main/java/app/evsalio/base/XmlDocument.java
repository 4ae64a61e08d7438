/*
 * Parses a raw XML resource into a DOM document when constructed, then answers queries in three
 * steps that share state. setMarker picks the first element with a tag whose attribute equals a
 * target. setElementTier collects the elements with a tag beneath that marker. getSubTierValues
 * flattens the tier's sub-elements into one list of strings. Each step overwrites marker or tier,
 * so calls must follow that order, and each new marker needs a new setElementTier.
 */
package app.evsalio.base;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlDocument {
    // Reference to Activity Context
    Context context;

    // Resource ID of XML Document
    int resourceId;

    // XML Document Object
    Document document;

    // Node-marker entity and Element-tier entity
    Node marker;
    /**
     * Null when setMarker found no match, which makes getSubTierValues return an empty list.
     */
    NodeList tier;

    public XmlDocument(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;

        createDocument();
    }

    // Load XML Document Resource file
    public void createDocument() {
        // Every parser exception is caught without action, so construction never throws them; a
        // failed load leaves document null.
        try {
            loadDocument();
        } catch (IOException e) {
            
        } catch (ParserConfigurationException e) {
            
        } catch (SAXException e) {
            
        }
    }

    // Generate XML Document
    public void loadDocument() throws IOException,
            ParserConfigurationException, SAXException {
        DocumentBuilderFactory documentBuilderFactory =
                DocumentBuilderFactory.newInstance();

        documentBuilderFactory.setIgnoringComments(true);
        documentBuilderFactory.setIgnoringElementContentWhitespace(true);

        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

        // try-with-resources closes the raw stream once parsing ends.
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            document = documentBuilder.parse(in);
        }
    }

    // Search document for marking element
    public void setMarker(String tag, String attribute, String target) {
        // Reset first, so a failed search leaves no marker behind from an earlier call.
        marker = null;
        NodeList toc = document.getElementsByTagName(tag);

        for (int i = 0; i < toc.getLength(); i++) {
            if (((Element)toc.item(i)).getAttribute(attribute).equals(target)) {
                marker = toc.item(i);
                break;
            }
        }
    }

    // Identify list of elements that are children of a marked document element
    public void setElementTier(String tag) {
        // getElementsByTagName matches all descendants, not only direct children.
        tier = (marker != null) ? ((Element)marker).getElementsByTagName(tag) : null;
    }

    // Return list of element attribute values
    public List<String> getSubTierValues(String subTag, String tierLabel, String subLabel) {
        final List<String> returnList = new ArrayList<>();

        if (tier == null) return returnList;

        // Loop through elements in tier
        for (int index = 0; index < tier.getLength(); index++) {
            NodeList subList = ((Element)tier.item(index)).getElementsByTagName(subTag);

            for (int element = 0; element < subList.getLength(); element++) {
                // With tierLabel "id", subLabel null and <version
                // id="3"><sql>A</sql><sql>B</sql></version>, the list becomes "3","A","3","B". The
                // tier's label is repeated before each sub-element.
                if (tierLabel != null) returnList.add(((Element)tier.item(index)).getAttribute(tierLabel));

                if (subLabel != null) returnList.add(((Element)subList.item(element)).getAttribute(subLabel));

                // The value is the text of the sub-element's first child node.
                returnList.add(subList.item(element).getFirstChild().getNodeValue());
            }
        }

        return returnList;
    }
}
