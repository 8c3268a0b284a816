package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/*
 * Stand-in for the outside SOAP library (not served by any registry): the SOAP envelope of one
 * call. It writes the call as a SOAP 1.1 envelope (version 110; any other version writes the
 * SOAP 1.2 namespace) and reads the answer with the platform's XmlPullParser.
 */
public class SoapEnvelope {

    static final String SOAP_11 = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SOAP_12 = "http://www.w3.org/2003/05/soap-envelope";

    int version;
    /** .NET services read the call's parameters in the call's own namespace. */
    public boolean dotNet;
    SoapObject bodyOut;
    /** The parsed answer: the body's first element, or a SoapFault. */
    Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setBody(SoapObject body) {
        bodyOut = body;
    }

    /** The result inside the answer element, e.g. GetAppsDataResult of GetAppsDataResponse. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        SoapObject answer = (SoapObject) bodyIn;
        // This stub returns only the first result part even when there are several. The library's
        // getResponse returns a Vector of all of them in that case.
        if (answer == null || answer.getPropertyCount() == 0)
            return null;
        return answer.getProperty(0);
    }

    void write(OutputStream out) throws IOException {
        String env = version == 110 ? SOAP_11 : SOAP_12;
        String childNs = dotNet ? bodyOut.namespace : "";
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", env);
        xml.startTag(env, "Envelope");
        xml.startTag(env, "Body");
        xml.setPrefix(dotNet ? "" : "n0", bodyOut.namespace);
        xml.startTag(bodyOut.namespace, bodyOut.name);
        for (SoapProperty p : bodyOut.properties) {
            xml.startTag(childNs, p.name);
            if (p.value != null)
                xml.text(p.value.toString());
            xml.endTag(childNs, p.name);
        }
        xml.endTag(bodyOut.namespace, bodyOut.name);
        xml.endTag(env, "Body");
        xml.endTag(env, "Envelope");
        xml.endDocument();
    }

    void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        p.nextTag();
        p.require(XmlPullParser.START_TAG, null, "Envelope");
        // a Header, if any, comes before the Body
        while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName()))
            readElement(p);
        p.require(XmlPullParser.START_TAG, null, "Body");
        if (p.nextTag() == XmlPullParser.END_TAG) {
            bodyIn = null;
            return;
        }
        bodyIn = readElement(p);
        SoapObject part = (SoapObject) bodyIn;
        if ("Fault".equals(part.name))
            bodyIn = new SoapFault(text(part, "faultcode"), text(part, "faultstring"));
    }

    /**
     * Reads the element the parser stands on, up to its end tag: its text when it holds only
     * text, else a SoapObject with one property per child element.
     */
    static Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                SoapProperty child = new SoapProperty();
                child.setName(p.getName());
                child.setValue(readElement(p));
                element.addProperty(child);
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the answer");
            }
        }
        if (element.getPropertyCount() == 0 && text.toString().trim().length() > 0)
            return text.toString();
        return element;
    }

    static String text(SoapObject element, String name) {
        for (SoapProperty p : element.properties)
            if (name.equals(p.name))
                return p.value.toString();
        return null;
    }
}
