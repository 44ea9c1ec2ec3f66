// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (ksoap2 is served by no registry).
// Only the members com.velvavex's code uses.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/** Posts a SOAP 1.1 envelope to a URL with HttpURLConnection and reads the reply into it. */
public class HttpTransportSE {

    private static final int TIMEOUT_MILLIS = 20000;

    /** Accepted; this stand-in keeps no request or response dumps. */
    public boolean debug;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Sends envelope.bodyOut and sets envelope.bodyIn from the reply (a SoapFault for a
     * soap:Fault, which comes with HTTP 500). Connection failures and other HTTP statuses are
     * IOExceptions; a reply that is not a SOAP envelope is an XmlPullParserException.
     */
    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException {
        SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
        byte[] request = soapEnvelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction",
                    "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream reply = status == HttpURLConnection.HTTP_OK
                    ? connection.getInputStream() : connection.getErrorStream();
            if (reply == null) {
                throw new IOException("HTTP status " + status + " without a body");
            }
            try (InputStream in = reply) {
                soapEnvelope.parseResponse(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
