/*
 * Builds a SOAP request carrying credential fields, the package id, a folder name and an action
 * name, sends it, and turns the reply into an array of names without their extensions. A transport
 * failure yields null. A reply entry holding the marker text ends the list before that entry. Any
 * error while reading the reply also yields null.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

class AppNamesTask extends AsyncTask<Void, Void, String[]> {

    static StrictMode.ThreadPolicy threadPolicy = new
            StrictMode.ThreadPolicy.Builder().permitAll().build();

    @Override
    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected String[] doInBackground(Void... params) {

        // Allows every operation, network access included, on the calling thread; this matters
        // when doInBackground is called directly rather than through execute.
        StrictMode.setThreadPolicy(threadPolicy);

        String[] values = null;
        SoapObject request = new SoapObject("GetAppsData", "GetAppsData");

        SoapEnvelope env = new SoapEnvelope(110);

        SoapProperty soapProp;
        soapProp = new SoapProperty();
        soapProp.setName("UserId");
        soapProp.setValue(Credentials.userId);
        request.addProperty(soapProp);

        soapProp = new SoapProperty();
        soapProp.setName("Password");
        soapProp.setValue(Credentials.password);
        request.addProperty(soapProp);

        soapProp = new SoapProperty();
        soapProp.setName("PackageId");
        soapProp.setValue(AppConfig.packageId);
        request.addProperty(soapProp);

        soapProp = new SoapProperty();
        soapProp.setName("FolderName");
        soapProp.setValue("AdData");
        request.addProperty(soapProp);

        soapProp = new SoapProperty();
        soapProp.setName("CallActionName");
        soapProp.setValue("name");
        request.addProperty(soapProp);

        env.setBody(request);
        env.dotNet = true;

        SoapTransport httpTransport = new SoapTransport(
                "https://content-server.example/AppDataAccessService.asmx?WSDL");

        // Timeouts and other I/O or XML parse errors return null before any reply is read.
        try {
            httpTransport.call("GetAppsData/GetAppsData", env);
        } catch (SocketTimeoutException se) {
            return values;

        } catch (IOException | XmlPullParserException ioe) {
            return values;
        }

        try {
            SoapObject response = (SoapObject) env.getResponse();
            values = new String[response.getPropertyCount()];
            int i = 0;
            // The count is read again on every pass, and i ends as the number of names kept.
            while (i < response.getPropertyCount()) {
                if (response.getProperty(i).toString().
                        equals("Invalid Arguments !"))
                    break;
                // keep the name without its extension, if it has one
                String name = response.getProperty(i).toString();
                // Cuts at the last dot only, so "photo.one.png" becomes "photo.one", and a name
                // with no dot stays whole.
                values[i] = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;

                i++;
            }
            // Trims unused slots: with three properties where the second is the marker, the loop
            // stops at i = 1 and a one-element array is returned.
            values = Arrays.copyOf(values, i);

        } catch (SoapFault f) {
            // Fault replies and any other error, such as the response not being a SoapObject,
            // return null rather than a partial list.
            values = null;
        }
        catch (Exception f) {
            values = null;
        }
        return values;
    }
}
