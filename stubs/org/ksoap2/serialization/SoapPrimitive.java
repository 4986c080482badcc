// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive: a reply element's text.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		// Namespace and name are dropped here; ksoap2 keeps both.
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
