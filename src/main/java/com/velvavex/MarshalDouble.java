/*
 * ksoap2 marshal that, once registered on an envelope, maps xsd:double to java.lang.Double in both
 * directions.
 */
package com.velvavex;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDouble implements Marshal {

    public Object readInstance(XmlPullParser parser, String namespace,
                               String name, PropertyInfo expected) throws IOException,
            XmlPullParserException {
        // Reads the element's text; an empty or non-numeric value makes parseDouble throw
        // NumberFormatException.
        return Double.parseDouble(parser.nextText());
    }

    public void writeInstance(XmlSerializer writer, Object obj)
            throws IOException {
        writer.text(obj.toString());
    }

    public void register(SoapSerializationEnvelope cm) {
        // Must be called on an envelope before the call is made, so that doubles are read back as
        // Double rather than as strings.
        cm.addMapping(cm.xsd, "double", Double.class, this);
    }
}
