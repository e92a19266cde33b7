/*
 * Static setup that runs once, when the class is first loaded. It registers HTTP command 1007001
 * as the poll request to the media host and decorates its headers. Poll responses hand their chat
 * messages to ChatMsgManager, save the highest message id for the next poll, and tell
 * PollingController the poll is over. Any 1024000 response asks PollingController for an immediate
 * poll.
 */
package cn.peldarel.adk.core.connection;

import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adk.core.message.PollResponsedMessage;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.framework.task.HttpMessageTask;
import cn.peldarel.chatroom.manager.ChatMsgManager;
import cn.peldarel.sweetcone.chat.data.IMChatData;
import cn.peldarel.sweetcone.data.ChatMsgData;

public class ConnectionStatic {
    static {
        // The URL is built when the class loads, from HostConfig's value at that moment, which
        // already includes HostConfig's test-mode switch.
        HttpMessageTask pollTask = new HttpMessageTask(1007001, HostConfig.mediaConeHost + "m/poll");
        pollTask.setResponsedClass(PollResponsedMessage.class);
        MessageManager.getInstance().registerTask(pollTask);
        MessageManager.getInstance().addMessageRule(new HttpHeaderDecorator(1007001));

        // the poll's new chat messages go to ChatMsgManager; the last one's id goes with the next poll
        HttpMessageListener pollListener = new HttpMessageListener(1007001) {
            @Override
            public void onMessage(ResponsedMessage message) {
                // Called before the error check so that a failed or empty poll still ends the
                // in-flight state and lets the next poll go out.
                PollingController.getInstance().onPollAnswered();
                IMChatData[] chats = ((PollResponsedMessage) message).getData();
                if (message.hasError() || chats == null) {
                    return;
                }
                // Keeps the highest mId across all chats. For ids 5, 9 and 7 it stores "9"; if
                // there are no messages it stays 0, and the stored id is left unchanged.
                long lastMId = 0;
                for (IMChatData chat : chats) {
                    for (ChatMsgData msg : chat.msgList.msg) {
                        ChatMsgManager.getInstance().addMsg(msg);
                        lastMId = Math.max(lastMId, msg.mId);
                    }
                }
                if (lastMId > 0) {
                    UserManager.getInstance().setLastMid(String.valueOf(lastMId));
                }
            }
        };
        MessageManager.getInstance().registerListener(pollListener);

        HttpMessageListener httpResponseListener = new HttpMessageListener(1024000) {
            @Override
            public void onMessage(ResponsedMessage message) {
                handleHttpResponse((HttpResponsedMessage) message);
            }


            public void handleHttpResponse(HttpResponsedMessage message) {
                // Every 1024000 response triggers a poll request, whatever its content.
                PollingController.getInstance().requestPoll();
            }
        };
        MessageManager.getInstance().registerListener(httpResponseListener);

    }

}
