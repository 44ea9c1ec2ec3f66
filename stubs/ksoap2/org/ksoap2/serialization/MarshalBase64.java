// Stand-in for ksoap2's org.ksoap2.serialization.MarshalBase64 (ksoap2 is served by no registry).
// Only the members com.velvavex's code uses.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** byte[] as base64 text. */
public class MarshalBase64 implements Marshal {

    public Object readInstance(XmlPullParser parser, String namespace, String name,
                               PropertyInfo expected) throws IOException, XmlPullParserException {
        return Base64.getMimeDecoder().decode(parser.nextText());
    }

    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(Base64.getEncoder().encodeToString((byte[]) instance));
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, "base64Binary", byte[].class, this);
    }
}
