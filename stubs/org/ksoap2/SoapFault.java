// Stand-in for ksoap2's org.ksoap2.SoapFault: a SOAP 1.1 or 1.2 Fault from a reply.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

	private final int version;
	/**
	 * These are private here, while ksoap2 exposes faultcode, faultstring, faultactor and detail
	 * as public fields.
	 */
	private String faultcode;
	private String faultstring;

	public SoapFault(int version) {
		this.version = version;
	}

	/** Reads the Fault element: faultcode/faultstring (1.1) or Code/Value and Reason/Text (1.2). */
	void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		String tag = null;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of fault");
			} else if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.END_TAG) {
				tag = null;
			} else if (event == XmlPullParser.TEXT && tag != null) {
				String text = parser.getText().trim();
				if (faultcode == null && (version < SoapEnvelope.VER12 ? "faultcode" : "Value").equals(tag)) {
					faultcode = text;
				} else if (faultstring == null && (version < SoapEnvelope.VER12 ? "faultstring" : "Text").equals(tag)) {
					faultstring = text;
				}
			}
		}
	}

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
	}
}
