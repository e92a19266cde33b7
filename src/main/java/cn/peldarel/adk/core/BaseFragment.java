/*
 * Gives each fragment an id from IdGenerator, which becomes the default tag of the messages it
 * sends through MessageRouter. The fragment keeps every listener it registers with MessageManager
 * and unregisters all of them in onDestroyView. Toast and loading calls go to the host activity
 * and are skipped when the fragment is detached or the host is not a BaseActivity.
 */
package cn.peldarel.adk.core;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adp.framework.IdGenerator;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.MessageListener;
import cn.peldarel.adp.framework.message.BaseMessage;
import cn.peldarel.adp.lib.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments: a unique id that tags its messages, listeners that end with its
 * view, and the host activity's toast and loading indicator.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    private final int uniqueId = IdGenerator.getInstance().generateId();
    private final List<MessageListener> listeners = new ArrayList<>();

    public int getUniqueId() {
        return uniqueId;
    }

    public void registerListener(MessageListener listener) {
        registerListener(listener.getCmd(), listener);
    }

    public void registerListener(int cmd, MessageListener listener) {
        // The listener is added to the list before it is registered so that onDestroyView can
        // remove it; registering the same listener twice adds it to the list twice.
        listeners.add(listener);
        MessageManager.getInstance().registerListener(cmd, listener);
    }

    public void sendMessage(BaseMessage<?> message) {
        // Only an untagged message (tag 0) gets this fragment's id; a tag the caller already set
        // is kept.
        if (message.getTag() == 0) {
            message.setTag(uniqueId);
        }
        MessageRouter.getInstance().send(message);
    }

    public void showToast(String text) {
        if (getActivity() != null) {
            UiUtils.showToast(getActivity(), text);
        }
    }

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    public void showProgressBar() {
        showLoading();
    }

    public void hideProgressBar() {
        hideLoading();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        // Runs when the view is torn down rather than when the fragment is destroyed, so listeners
        // registered again for a new view are not doubled.
        for (MessageListener listener : listeners) {
            MessageManager.getInstance().unRegisterListener(listener);
        }
        listeners.clear();
        super.onDestroyView();
    }
}
