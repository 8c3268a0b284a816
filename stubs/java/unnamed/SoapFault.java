package unnamed;

import java.io.IOException;

/*
 * Stand-in for the outside SOAP library (not served by any registry): the server answered a
 * soap:Fault; faultcode and faultstring are its two parts.
 */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
