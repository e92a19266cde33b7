/*
 * Adds no fields or decoding to the JSON answer base; it only passes its command through.
 */
package cn.peldarel.sweetcone.login.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;

/** The user tags answer (1011001). */
public class CategoryResponsedMessage extends JsonHttpResponsedMessage {

    public CategoryResponsedMessage(int cmd) {
        super(cmd);
    }
}
