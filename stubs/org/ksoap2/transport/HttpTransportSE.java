// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: posts the envelope over
// HttpURLConnection with the headers of its SOAP version and parses the reply into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	/** timeout in ms, for connecting and for reading. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			if (envelope.version == SoapEnvelope.VER12) {
				conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8"
						+ (soapAction != null ? "; action=\"" + soapAction + "\"" : ""));
			} else {
				conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				// A null action sends no SOAPAction header here; ksoap2 sends an empty quoted one
				// instead.
				if (soapAction != null) {
					conn.setRequestProperty("SOAPAction", soapAction);
				}
			}
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream os = conn.getOutputStream();
			os.write(request);
			os.close();
			InputStream is;
			try {
				is = conn.getInputStream();
			} catch (IOException e) {
				// A fault comes with status 500: read it from the error stream.
				is = conn.getErrorStream();
				if (is == null) {
					throw e;
				}
			}
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, null);
				envelope.parse(parser);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
