package util;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The read receipt carried in a message: {@code <read xmlns='urn:xmpp:read' id='...'/>}, where id
 * is the packet id of the message that was read.
 */
public class ReadReceipt implements PacketExtension {

    public static final String ELEMENT = "read";
    public static final String NAMESPACE = "urn:xmpp:read";

    private String id;

    public ReadReceipt(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        return "<" + ELEMENT + " xmlns='" + NAMESPACE + "' id='" + org.jivesoftware.smack.util.StringUtils.escapeForXML(id) + "'/>";
    }

    /**
     * Reads the id attribute of the read element.
     */
    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            String id = parser.getAttributeValue("", "id");
            return new ReadReceipt(id);
        }
    }
}
