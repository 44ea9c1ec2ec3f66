// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (ksoap2 is served by no registry).
// Only the members com.velvavex's code uses.
package org.ksoap2.serialization;

/** One named value of a SoapObject. */
public class PropertyInfo {

    public String name;
    public Object value;
    public Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
