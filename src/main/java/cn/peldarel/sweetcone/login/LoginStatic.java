/*
 * Four blocks, for login, user update, resume and user info, each bind a command number to a path
 * under mediaConeHost and the class that decodes its answer, register the task with the shared
 * MessageManager, and add a header rule for that same number.
 */
package cn.peldarel.sweetcone.login;

import cn.peldarel.adk.base.network.HttpHeaderDecorator;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.task.HttpMessageTask;
import cn.peldarel.baobao.personal.message.SyncUserInfoMessage;
import cn.peldarel.baobao.personal.message.UpdateUserResMessage;
import cn.peldarel.sweetcone.message.LoginResponsedMessage;
import cn.peldarel.sweetcone.message.SysResumeResponse;

/**
 * Registers the login flow's tasks and their header rules once, when the class is first loaded.
 */
public class LoginStatic {

    static {
        // The tasks exist only after something touches this class, since the static block runs at
        // its initialization and not before.
        MessageManager manager = MessageManager.getInstance();

        HttpMessageTask loginTask = new HttpMessageTask(1001001, HostConfig.mediaConeHost + "u/login");
        loginTask.setResponsedClass(LoginResponsedMessage.class);
        manager.registerTask(loginTask);
        // The decorator's command must match the task's; a new task needs both lines with the same
        // number.
        manager.addMessageRule(new HttpHeaderDecorator(1001001));

        HttpMessageTask updateTask = new HttpMessageTask(1043001, HostConfig.mediaConeHost + "u/update");
        updateTask.setResponsedClass(UpdateUserResMessage.class);
        manager.registerTask(updateTask);
        manager.addMessageRule(new HttpHeaderDecorator(1043001));

        HttpMessageTask resumeTask = new HttpMessageTask(1001008, HostConfig.mediaConeHost + "sys/resume");
        resumeTask.setResponsedClass(SysResumeResponse.class);
        manager.registerTask(resumeTask);
        manager.addMessageRule(new HttpHeaderDecorator(1001008));

        HttpMessageTask userInfoTask = new HttpMessageTask(1003010, HostConfig.mediaConeHost + "u/info");
        userInfoTask.setResponsedClass(SyncUserInfoMessage.class);
        manager.registerTask(userInfoTask);
        manager.addMessageRule(new HttpHeaderDecorator(1003010));
    }
}
