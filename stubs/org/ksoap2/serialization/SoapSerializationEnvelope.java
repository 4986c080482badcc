// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes a SoapObject
// request as the Body and reads the reply's Body element into SoapObject/SoapPrimitive values.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** false: each property carries an xsi type. */
	public boolean implicitTypes;
	/** true: properties are qualified with the operation's namespace (.NET style). */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		if (!(bodyOut instanceof SoapObject)) {
			return;
		}
		SoapObject so = (SoapObject) bodyOut;
		String tag = dotNet ? so.name : "n0:" + so.name;
		sb.append('<').append(tag);
		if (dotNet) {
			sb.append(" xmlns=\"").append(escape(so.namespace)).append("\">");
		} else {
			sb.append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"").append(escape(so.namespace)).append("\">");
		}
		for (int i = 0; i < so.getPropertyCount(); i++) {
			String name = so.names.get(i);
			Object value = so.getProperty(i);
			sb.append('<').append(name);
			if (value == null) {
				sb.append(version >= VER12 ? " i:nil=\"true\" />" : " i:null=\"true\" />");
				continue;
			}
			if (!implicitTypes) {
				sb.append(" i:type=\"d:").append(value instanceof Integer ? "int" : value instanceof Long ? "long"
						: value instanceof Boolean ? "boolean" : value instanceof Double ? "double" : "string").append('"');
			}
			sb.append('>').append(escape(value.toString())).append("</").append(name).append('>');
		}
		sb.append("</").append(tag).append('>');
	}

	/** An element with child elements becomes a SoapObject of them, else a SoapPrimitive of its text (null when nil). */
	@Override
	protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		// Only "true" marks nil here; ksoap2 also takes "1".
		boolean nil = "true".equals(parser.getAttributeValue(null, "nil")) || "true".equals(parser.getAttributeValue(null, "null"));
		SoapObject so = null;
		StringBuilder text = new StringBuilder();
		int event;
		// Unlike ksoap2, href and id references are not resolved here: each element is read where
		// it stands.
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (so == null) {
					so = new SoapObject(namespace, name);
				}
				String child = parser.getName();
				so.addProperty(child, parseBody(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of reply");
			}
		}
		if (so != null) {
			return so;
		}
		return nil ? null : new SoapPrimitive(namespace, name, text.toString());
	}
}
