// Stand-in for the ads SDK's helper object that AppConfig.adHelper holds; no member is used.
package unnamed;

public class AdHelper {
}
