// Stand-in for ksoap2's org.ksoap2.SoapEnvelope: the SOAP version and the Envelope/Body around
// a request written as XML text, and the reply's Envelope read back with an XmlPullParser.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public Object bodyIn;
	public Object bodyOut;
	public int version;
	protected final String env;
	protected final String enc;
	protected final String xsi;
	protected final String xsd;

	public SoapEnvelope(int version) {
		this.version = version;
		if (version < VER12) {
			env = "http://schemas.xmlsoap.org/soap/envelope/";
			enc = "http://schemas.xmlsoap.org/soap/encoding/";
		} else {
			env = "http://www.w3.org/2003/05/soap-envelope";
			enc = "http://www.w3.org/2003/05/soap-encoding";
		}
		String schema = version == VER10 ? "http://www.w3.org/1999/" : "http://www.w3.org/2001/";
		xsi = schema + "XMLSchema-instance";
		xsd = schema + "XMLSchema";
	}

	/** The request envelope holding bodyOut. */
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(xsi).append("\" xmlns:d=\"").append(xsd)
				.append("\" xmlns:c=\"").append(enc).append("\" xmlns:v=\"").append(env).append("\">");
		sb.append("<v:Header /><v:Body>");
		writeBody(sb);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	protected abstract void writeBody(StringBuilder sb);

	/**
	 * Reads a reply into bodyIn: a SoapFault for a Fault element, else what parseBody makes of the
	 * Body's first element. The reply must use this envelope's SOAP version.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, env, "Envelope");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(parser.getName())) {
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, env, "Body");
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			if (env.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
				// For 1.2, ksoap2 builds a SoapFault12 here, while this stub reads both versions
				// into SoapFault.
				SoapFault fault = new SoapFault(version);
				fault.parse(parser);
				bodyIn = fault;
			} else {
				bodyIn = parseBody(parser);
			}
		}
	}

	/** Reads the element the parser stands on, up to and including its end tag. */
	protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of reply");
			}
		}
	}

	protected static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
