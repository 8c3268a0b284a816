package unnamed;

import java.util.ArrayList;

/*
 * Stand-in for the outside SOAP library (not served by any registry): a SOAP element with its
 * namespace, name and child properties, used for the call and for the parsed answer.
 */
public class SoapObject {

    String namespace;
    String name;
    ArrayList<SoapProperty> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(SoapProperty property) {
        properties.add(property);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** The value of child i: its text, or a SoapObject when the child has children itself. */
    public Object getProperty(int i) {
        return properties.get(i).value;
    }

}
