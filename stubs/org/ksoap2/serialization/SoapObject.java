// Stand-in for ksoap2's SoapObject (org.ksoap2.serialization): an element with named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(PropertyInfo pi) {
		properties.add(pi);
	}

	/**
	 * Leaves the type null, unlike ksoap2, which sets it from the value's class here.
	 */
	public void addProperty(String name, Object value) {
		PropertyInfo pi = new PropertyInfo();
		pi.setName(name);
		pi.setValue(value);
		properties.add(pi);
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	public Object getProperty(String name) {
		for (PropertyInfo pi : properties)
			if (pi.name.equals(name))
				return pi.value;
		throw new RuntimeException("illegal property: " + name);
	}
}
