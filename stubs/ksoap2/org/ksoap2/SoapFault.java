// Stand-in for ksoap2's org.ksoap2.SoapFault (ksoap2 is served by no registry).
// Only the members com.velvavex's code uses.
package org.ksoap2;

import java.io.IOException;

/** A soap:Fault reply. An IOException, so callers catching IOException see it too. */
public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    public String faultcode;
    public String faultstring;

    /**
     * Not in ksoap2, whose faults get these fields by parsing the reply.
     */
    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
