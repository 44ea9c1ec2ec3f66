// Stand-in for ksoap2's org.ksoap2.serialization.Marshal (ksoap2 is served by no registry).
// The signatures com.velvavex.MarshalDate implements. org.xmlpull.v1 comes from the Android jar.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** Reads and writes values of one type, and registers itself with an envelope. */
public interface Marshal {

    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
