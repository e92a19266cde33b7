/*
 * Routes HTTP messages. sendMessage finds the task for the command, applies that command's rules
 * once, records the message as pending and runs it on a cached thread pool. The worker builds the
 * task's response class, posts through HttpClient, decodes the body, and passes the response to
 * the main looper only if the message is still pending. removeMessage cancels delivery, not the
 * request. The listener, task and rule maps are guarded by the manager's monitor; the pending list
 * has its own lock.
 */
package cn.peldarel.adp.framework;

import android.os.Handler;
import android.os.Looper;

import cn.peldarel.adp.framework.client.HostSwitcher;
import cn.peldarel.adp.framework.listener.MessageListener;
import cn.peldarel.adp.framework.message.BaseMessage;
import cn.peldarel.adp.framework.message.HttpMessage;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.framework.rule.HttpMessageRule;
import cn.peldarel.adp.framework.task.HttpMessageTask;
import cn.peldarel.adp.lib.network.http.HttpClient;
import cn.peldarel.adp.lib.network.http.HttpContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The message hub: tasks map commands to URLs, rules decorate requests, requests run on a worker
 * thread, and responses reach the listeners of their command on the main looper.
 */
public class MessageManager {
    private static MessageManager instance;

    private final Map<Integer, HttpMessageTask> tasks = new HashMap<>();
    private final Map<Integer, List<HttpMessageRule>> rules = new HashMap<>();
    /**
     * Listeners per command; dispatch copies a list under the lock before calling it.
     */
    private final Map<Integer, List<MessageListener>> listeners = new HashMap<>();
    /**
     * A response is delivered only if its message can still be removed from here, so removal
     * doubles as cancellation and each response is delivered at most once.
     */
    private final List<HttpMessage<?>> pending = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Controller controller = new Controller();
    /**
     * Volatile because workers read it without the manager's lock; null means URLs are used
     * unchanged.
     */
    private volatile HostSwitcher hostSwitcher;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public synchronized void registerListener(MessageListener listener) {
        registerListener(listener.getCmd(), listener);
    }

    public synchronized void registerListener(int cmd, MessageListener listener) {
        List<MessageListener> list = listeners.get(cmd);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(cmd, list);
        }
        // A listener already registered under this command is not added again, so it receives each
        // response once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unRegisterListener(MessageListener listener) {
        for (List<MessageListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public synchronized void registerTask(HttpMessageTask task) {
        // A later task for the same command replaces the earlier one.
        tasks.put(task.getCmd(), task);
    }

    public synchronized HttpMessageTask findTask(int cmd) {
        return tasks.get(cmd);
    }

    public synchronized void addMessageRule(HttpMessageRule rule) {
        List<HttpMessageRule> list = rules.get(rule.getCmd());
        if (list == null) {
            list = new ArrayList<>();
            rules.put(rule.getCmd(), list);
        }
        // Rules accumulate and run in the order they were added.
        list.add(rule);
    }

    public Controller getController() {
        return controller;
    }

    public void setHostSwitcher(HostSwitcher hostSwitcher) {
        this.hostSwitcher = hostSwitcher;
    }

    /**
     * Sends an HttpMessage whose command has a task; anything else is not sent (false).
     */
    public boolean sendMessage(BaseMessage<?> message) {
        if (!(message instanceof HttpMessage)) {
            return false;
        }
        final HttpMessage<?> httpMessage = (HttpMessage<?>) message;
        // Without a task the message is dropped before any rule runs or anything is queued.
        final HttpMessageTask task = findTask(message.getCmd());
        if (task == null) {
            return false;
        }
        // Rules run on the caller's thread before queuing, so the parameters are final before the
        // worker reads them.
        controller.prepareMessage(httpMessage);
        synchronized (pending) {
            // Recorded before the worker starts, so even a fast response finds its pending entry.
            pending.add(httpMessage);
        }
        executor.execute(() -> execute(task, httpMessage));
        return true;
    }

    private void execute(HttpMessageTask task, HttpMessage<?> message) {
        HttpResponsedMessage response;
        try {
            // Needs a public constructor taking the command; if reflection fails, a plain
            // HttpResponsedMessage carries the result and no subclass decoding runs.
            response = task.getResponsedClass().getConstructor(int.class).newInstance(message.getCmd());
        } catch (Exception e) {
            response = new HttpResponsedMessage(message.getCmd());
        }
        response.setOrginalMessage(message);
        HttpContext context = HttpClient.post(task.getUrl(), message.getParams(), hostSwitcher);
        // Transport failures and non-200 codes become error -1 with HttpClient's error text, and
        // the body is not decoded.
        if (!context.getResponse().isSuccess()) {
            response.setError(-1);
            response.setErrorString(context.getResponse().error);
        } else {
            try {
                response.decodeInBackGround(message.getCmd(), context.getResponse().body);
            } catch (Exception e) {
                response.setError(-1);
                response.setErrorString(e.toString());
            }
        }
        synchronized (pending) {
            // If removeMessage dropped the message meanwhile, the decoded response is discarded
            // without notice.
            if (!pending.remove(message)) {
                return;
            }
        }
        dispatchResponsedMessageToUI(response);
    }

    /** Drops the answers still due to messages with this tag. */
    public void removeMessage(int tag) {
        synchronized (pending) {
            // Walks backward so that removing by index never skips the following entry.
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (pending.get(i).getTag() == tag) {
                    pending.remove(i);
                }
            }
        }
    }

    /** Drops the answers still due to messages of this command; tag 0 matches any tag. */
    public void removeMessage(int cmd, int tag) {
        synchronized (pending) {
            for (int i = pending.size() - 1; i >= 0; i--) {
                HttpMessage<?> m = pending.get(i);
                // Example: removeMessage(1033001, 0) drops every pending message of that command;
                // with tag 7, only those tagged by the sender whose id is 7.
                if (m.getCmd() == cmd && (tag == 0 || m.getTag() == tag)) {
                    pending.remove(i);
                }
            }
        }
    }

    public void dispatchResponsedMessageToUI(final ResponsedMessage<?> message) {
        // Callable from any thread; off the main looper it re-posts itself, so listeners always
        // run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> dispatchResponsedMessageToUI(message));
            return;
        }
        List<MessageListener> list;
        synchronized (this) {
            List<MessageListener> registered = listeners.get(message.getCmd());
            // The copy lets a listener register or unregister inside onMessage without disturbing
            // this loop.
            list = registered == null ? new ArrayList<MessageListener>() : new ArrayList<>(registered);
        }
        for (MessageListener listener : list) {
            listener.onMessage(message);
        }
    }

    public class Controller {
        /** Applies the rules of the message's command, once. */
        public void prepareMessage(HttpMessage<?> message) {
            // The prepared flag stops a message sent twice from being decorated twice.
            if (message.isPrepared()) {
                return;
            }
            message.setPrepared(true);
            List<HttpMessageRule> list;
            synchronized (MessageManager.this) {
                List<HttpMessageRule> registered = rules.get(message.getCmd());
                list = registered == null ? new ArrayList<HttpMessageRule>() : new ArrayList<>(registered);
            }
            for (HttpMessageRule rule : list) {
                rule.decorate(message);
            }
        }
    }
}
