/*
 * Registers two HTTP tasks with the shared MessageManager in a static initializer, so this runs
 * once, when the class is first initialized. Command 1040010 maps to the survey list path and is
 * answered as SurveyListResponsedMessage. Command 1040011 maps to the answer path with a plain
 * JsonHttpResponsedMessage. Each command also gets a header decorator rule keyed by the same
 * number.
 */
package cn.peldarel.sweetcone.survey;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.task.HttpMessageTask;
import cn.peldarel.sweetcone.anchorlist.model.SurveyListResponsedMessage;

/**
 * Registers the survey's tasks and their header rules once, when the class is first loaded.
 */
public class SurveyStatic {

    static {
        MessageManager manager = MessageManager.getInstance();

        HttpMessageTask listTask = new HttpMessageTask(1040010, HostConfig.mediaConeHost + "survey/list");
        listTask.setResponsedClass(SurveyListResponsedMessage.class);
        manager.registerTask(listTask);
        // The rule and the task share the command number, so changing one number means changing
        // both.
        manager.addMessageRule(new HttpHeaderDecorator(1040010));

        HttpMessageTask answerTask = new HttpMessageTask(1040011, HostConfig.mediaConeHost + "survey/answer");
        answerTask.setResponsedClass(JsonHttpResponsedMessage.class);
        manager.registerTask(answerTask);
        manager.addMessageRule(new HttpHeaderDecorator(1040011));
    }
}
