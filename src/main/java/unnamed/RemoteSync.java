package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The content server's lists, through its SOAP call GetAppsData, which answers the entries of
 * one folder (/admin/apps/<package>/<folder>/) of the server.
 */
public class RemoteSync {

    static final String SERVICE_URL = "https://content-server.example/AppDataAccessService.asmx?WSDL";

    /**
     * The entries of folder in package pack: with action "name" their file names, with "detail"
     * lines "name,size,date". Throws when the server can't be reached or answers a fault.
     */
    public String[] fetchList(String pack, String folder, String action)
            throws IOException, XmlPullParserException {
        // The method name and the namespace are both GetAppsData. The SOAP action passed to call()
        // is namespace/method and must match them.
        SoapObject request = new SoapObject("GetAppsData", "GetAppsData");
        addProperty(request, "UserId", Credentials.userId);
        addProperty(request, "Password", Credentials.password);
        addProperty(request, "PackageId", pack);
        addProperty(request, "FolderName", folder);
        addProperty(request, "CallActionName", action);
        SoapEnvelope env = new SoapEnvelope(110);
        env.setBody(request);
        // Set because the service is a .NET (.asmx) service.
        env.dotNet = true;
        // Throws when the server cannot be reached or its answer cannot be parsed. The answer is
        // read from env afterwards.
        new SoapTransport(SERVICE_URL).call("GetAppsData/GetAppsData", env);

        ArrayList<String> names = new ArrayList<>();
        Object response = env.getResponse();
        // An answer that is not a list yields an empty array, not an error.
        if (response instanceof SoapObject) {
            SoapObject list = (SoapObject) response;
            for (int i = 0; i < list.getPropertyCount(); i++) {
                String name = list.getProperty(i).toString();
                // the server's answer for an unknown package or folder
                if (name.equals("Invalid Arguments !"))
                    break;
                names.add(name);
            }
        }
        // Never null. The array is empty when nothing usable came back.
        return names.toArray(new String[0]);
    }

    /** The theme previews of a pack: its folder in the ThemeConfig.defaultPackName package. */
    public String[] fetchThemeFolders(String pack) throws IOException, XmlPullParserException {
        // Here the pack name is the folder, and the package is always the default pack.
        return fetchList(ThemeConfig.defaultPackName, pack, "name");
    }

    /**
     * The stickers of the app with this package name, "name,size,date" a line; their zips lie in
     * the same folder (R.string.downloadPath). Null when the list can't be had.
     */
    public String[] fetchStickers(String appPackage) {
        try {
            // "detail" makes each line "name,size,date". Any failure returns null, which callers
            // must tell apart from an empty array.
            return fetchList(AppConfig.packageId, appPackage, "detail");
        } catch (Exception e) {
            return null;
        }
    }

    static void addProperty(SoapObject request, String name, Object value) {
        SoapProperty property = new SoapProperty();
        property.setName(name);
        property.setValue(value);
        request.addProperty(property);
    }
}
