// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2 is served by no registry).
// Only the members com.velvavex's code uses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with named, ordered properties: a request's method element, or a reply element
 * that has element children. Property values of a reply are SoapObjects or SoapPrimitives.
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** The first property of that name; a RuntimeException when there is none. */
    public Object getProperty(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                return info.value;
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    /** name{child=value; child2=value2; }, nested SoapObjects alike; empty: name{}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            sb.append(info.name).append('=').append(info.value).append("; ");
        }
        return sb.append('}').toString();
    }
}
