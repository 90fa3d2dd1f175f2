package model;

import java.util.ArrayList;
import java.util.List;

/**
 * Country lists kept on the user object in the backend, read back with Gson. Each list holds
 * country codes as stored in the "countrycode" preference. A list the backend did not send reads
 * as empty.
 */
public class AdHolder {

    /** Countries where the Live Location button shows on the search details screen. */
    private List<String> countryCodes;
    /** Countries offered the monthly upgrade. */
    private List<String> monthlyCountries;
    /** Countries sent to the lifetime in-app upgrade screen. */
    private List<String> inappCountries;
    /** Countries shown the sale offer layout. */
    private List<String> offerCountries;

    public List<String> getCountryCodes() {
        return orEmpty(countryCodes);
    }

    public List<String> getMonthlyCountries() {
        return orEmpty(monthlyCountries);
    }

    public List<String> getInappCountries() {
        return orEmpty(inappCountries);
    }

    public List<String> getOfferCountries() {
        return orEmpty(offerCountries);
    }

    private static List<String> orEmpty(List<String> list) {
        return list != null ? list : new ArrayList<String>();
    }
}
