/*
 * A base activity that takes a process-wide id at construction and tags outgoing messages with it.
 * It also records each listener it registers with MessageManager, so onDestroy can unregister them
 * all. It provides empty click handlers and a short toast helper.
 */
package cn.peldarel.adp.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.peldarel.adp.framework.IdGenerator;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.MessageListener;
import cn.peldarel.adp.framework.message.BaseMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: a unique id that tags its messages, and listeners that end with it.
 */
public abstract class AdpBaseActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * IdGenerator starts counting at 1, so this id differs from the untagged value 0.
     */
    private final int uniqueId = IdGenerator.getInstance().generateId();
    private final List<MessageListener> listeners = new ArrayList<>();

    public int getUniqueId() {
        return uniqueId;
    }

    public void registerListener(MessageListener listener) {
        registerListener(listener.getCmd(), listener);
    }

    /**
     * The local list may hold a listener twice while the manager keeps one copy per command;
     * unregistering removes it from every command, so a duplicate is harmless.
     */
    public void registerListener(int cmd, MessageListener listener) {
        listeners.add(listener);
        MessageManager.getInstance().registerListener(cmd, listener);
    }

    public void sendMessage(BaseMessage<?> message) {
        // A tag the caller set is kept; only untagged messages get this activity's id, which
        // MessageManager.removeMessage(tag) can later use to drop their answers.
        if (message.getTag() == 0) {
            message.setTag(uniqueId);
        }
        MessageManager.getInstance().sendMessage(message);
    }

    public void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so responses dispatched afterwards no longer reach this
        // screen's listeners.
        for (MessageListener listener : listeners) {
            MessageManager.getInstance().unRegisterListener(listener);
        }
        listeners.clear();
        super.onDestroy();
    }
}
