package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

/*
 * Stand-in for the outside SOAP library (not served by any registry): posts a SoapEnvelope to a
 * service URL with HttpURLConnection and parses the answer into the same envelope. A SOAP fault
 * comes back with HTTP 500 and is kept for getResponse(); any other HTTP error is an IOException.
 */
public class SoapTransport {

    String url;

    public SoapTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", envelope.version == 110
                    ? "text/xml; charset=utf-8" : "application/soap+xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream out = conn.getOutputStream();
            envelope.write(out);
            out.close();

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_INTERNAL_ERROR)
                throw new IOException("HTTP " + code + " from " + url);
            InputStream in = code == HttpURLConnection.HTTP_OK
                    ? conn.getInputStream() : conn.getErrorStream();
            if (in == null)
                throw new IOException("HTTP " + code + " without a body from " + url);
            try {
                envelope.parse(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
