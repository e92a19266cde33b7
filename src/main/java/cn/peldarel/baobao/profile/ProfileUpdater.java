/*
 * Builds a user-update request from the given name and sex and sends it through the message
 * router. Empty values are left out of the request.
 */
package cn.peldarel.baobao.profile;

import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adp.base.BaseModel;
import cn.peldarel.baobao.personal.message.UserUpdateRequestMessage;

public class ProfileUpdater extends BaseModel{


    public void updateProfile(String name,String sex){
        UserUpdateRequestMessage msg = new UserUpdateRequestMessage();
        // The name goes both into the message's extra and into the "stag" parameter.
        if(StringUtils.isNotEmpty(name)) {
            msg.setExtra(name);
            msg.addParam("stag", name);
        }
        if(StringUtils.isNotEmpty(sex)){
            // Only the exact string 男 maps to 1. Any other non-empty value maps to 2.
            if("男".equals(sex)){
                msg.addParam("sex",1);
            }else{
                msg.addParam("sex",2);
            }
        }
        MessageRouter.getInstance().send(msg);
    }
}
