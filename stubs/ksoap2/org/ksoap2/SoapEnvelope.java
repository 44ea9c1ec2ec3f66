// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is served by no registry).
// Only the members com.velvavex's code uses.
package org.ksoap2;

/** The envelope's version, the body sent (bodyOut) and the body received (bodyIn). */
public class SoapEnvelope {

    /** SOAP 1.1, the only version the project uses. */
    public static final int VER11 = 110;

    /** The XML Schema namespace (used as the namespace of registered mappings). */
    public String xsd = "http://www.w3.org/2001/XMLSchema";

    /** The response element (a SoapObject), or a SoapFault when the reply was a fault. */
    public Object bodyIn;

    /** The request element set by setOutputSoapObject. */
    public Object bodyOut;

    public final int version;

    public SoapEnvelope(int version) {
        // The version is only stored; ksoap2 also picks its xsd and xsi namespaces by version.
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
