/*
 * A Serializable pair: a country's name and its code.
 */
package cn.peldarel.adk.data;

import java.io.Serializable;

public class CountryData implements Serializable {
    public String mCountryName;
    public String mCode;
}
