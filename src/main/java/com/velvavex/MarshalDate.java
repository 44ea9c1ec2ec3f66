/*
 * Lets ksoap2 read and write xsd DateTime values as java.util.Date, using IsoDate's date-time
 * format. register must be called on an envelope before a call for the mapping to take effect.
 */
package com.velvavex;

import java.io.IOException;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDate implements Marshal {

    public Object readInstance(XmlPullParser parser, String namespace,
                               String name, PropertyInfo expected) throws IOException,
            XmlPullParserException {
        // Consumes the element's text content and parses it as a date and time.
        return IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
    }

    public void writeInstance(XmlSerializer writer, Object obj)
            throws IOException {
        // obj must be a Date, because the cast throws otherwise.
        writer.text(IsoDate.dateToString((Date) obj, IsoDate.DATE_TIME));
    }

    public void register(SoapSerializationEnvelope cm) {
        cm.addMapping(cm.xsd, "DateTime", Date.class, this);
    }
}
