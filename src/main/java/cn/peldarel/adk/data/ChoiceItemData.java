/*
 * A Serializable option: its value text and whether it is selected.
 */
package cn.peldarel.adk.data;

import java.io.Serializable;

public class ChoiceItemData implements Serializable {
    public String itemValue;
    public boolean isSelected;
}
