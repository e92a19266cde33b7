/*
 * A serializable survey as decoded from JSON: a title, a type code and its options.
 */
package cn.peldarel.sweetcone.anchorlist.model;

import cn.peldarel.sweetcone.data.OptionData;

import java.io.Serializable;
import java.util.List;

public class SurveyListData implements Serializable {
    public String title;
    public int type;
    public List<OptionData> optionList;
}
