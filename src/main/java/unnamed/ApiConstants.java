package unnamed;

/**
 * Constants of the stats API that ApiUrlBuilder joins into its URLs.
 */
public class ApiConstants {

    /** Path segment after the app name, e.g. https://host/1.0/app/data/. */
    public static final String segment = "data";
}
