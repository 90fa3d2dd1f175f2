package model;

/**
 * The address found for a coordinate pair, as one line of text.
 */
public class AddressResult {

    private final String address;

    public AddressResult(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
