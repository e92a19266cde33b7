/*
 * Decodes the survey answer by reading its "survey" field as a string and mapping it with
 * JsonUtils into SurveyListData.
 */
package cn.peldarel.sweetcone.anchorlist.model;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adp.lib.util.JsonUtils;

import org.json.JSONObject;

/** The survey (1040010). */
public class SurveyListResponsedMessage extends JsonHttpResponsedMessage {
    private SurveyListData data;

    public SurveyListResponsedMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        data = JsonUtils.fromJson(json.optString("survey"), SurveyListData.class);
    }

    public SurveyListData getSurveyListData() {
        // Null until decodeLogicInBackGround has run.
        return data;
    }
}
