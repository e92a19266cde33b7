/*
 * One survey option as a serializable key and value pair of strings.
 */
package cn.peldarel.sweetcone.data;

import java.io.Serializable;

public class OptionData implements Serializable {
    public String optionKey;
    public String optionValue;
}
