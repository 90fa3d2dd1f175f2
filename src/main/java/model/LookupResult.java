package model;

/**
 * One number lookup answer: the number prefix, its network provider, its circle (region) and the
 * country calling code.
 */
public class LookupResult {

    public String number;
    public String provider;
    public String circle;
    public int code;
}
