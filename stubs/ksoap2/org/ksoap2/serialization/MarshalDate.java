// Stand-in for ksoap2's org.ksoap2.serialization.MarshalDate (ksoap2 is served by no registry).
// Only the members com.velvavex's code uses.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** java.util.Date as ISO 8601 date-time text. */
public class MarshalDate implements Marshal {

    public Object readInstance(XmlPullParser parser, String namespace, String name,
                               PropertyInfo expected) throws IOException, XmlPullParserException {
        return IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
    }

    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(IsoDate.dateToString((Date) instance, IsoDate.DATE_TIME));
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, "dateTime", Date.class, this);
    }
}
