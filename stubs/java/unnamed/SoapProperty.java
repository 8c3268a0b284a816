package unnamed;

/*
 * Stand-in for the outside SOAP library (not served by any registry): one named value of a
 * SOAP object, written as a child element of the call.
 */
public class SoapProperty {

    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
