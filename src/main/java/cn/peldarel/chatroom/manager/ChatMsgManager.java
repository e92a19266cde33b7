/*
 * A process-wide singleton holds the message list and an id counter. Each mutator edits under the
 * instance lock and posts the change event after releasing it. Entries are matched by localMId,
 * while mId only raises the counter that nextMsgId counts from.
 */
package cn.peldarel.chatroom.manager;

import cn.peldarel.sweetcone.data.ChatMsgData;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The chat messages of this account, oldest first. Every change posts a NewChatMsgEvent.
 */
public class ChatMsgManager {
    private static ChatMsgManager instance;
    private final ArrayList<ChatMsgData> messages = new ArrayList<>();
    private long lastMsgId = 0;

    public static synchronized ChatMsgManager getInstance() {
        if (instance == null) {
            instance = new ChatMsgManager();
        }
        return instance;
    }

    /** A copy of the messages. */
    public synchronized ArrayList<ChatMsgData> getMsgList() {
        // The list is new but the message objects are shared, so later markAllRead or
        // markSendFailed changes show in earlier copies.
        return new ArrayList<>(messages);
    }

    /** A local id, above every id seen so far. */
    public synchronized long nextMsgId() {
        return ++lastMsgId;
    }

    public void addMsg(ChatMsgData msg) {
        synchronized (this) {
            messages.add(msg);
            // Raises the counter to at least this message's id: with the counter at 5, adding mId
            // 9 makes the next nextMsgId return 10.
            lastMsgId = Math.max(lastMsgId, msg.mId);
        }
        changed();
    }

    /** Replaces the entry with the same localMId, or adds the message when there is none. */
    public void updateMsg(ChatMsgData msg) {
        synchronized (this) {
            // A miss appends; with duplicate localMIds, only the first match is replaced.
            int i = indexOf(msg.localMId);
            if (i >= 0) {
                messages.set(i, msg);
            } else {
                messages.add(msg);
            }
            lastMsgId = Math.max(lastMsgId, msg.mId);
        }
        changed();
    }

    public void markSendFailed(ChatMsgData msg) {
        if (msg == null) {
            return;
        }
        synchronized (this) {
            int i = indexOf(msg.localMId);
            if (i < 0) {
                return;
            }
            messages.get(i).status = 1;
        }
        changed();
    }

    public void markAllRead() {
        synchronized (this) {
            for (ChatMsgData msg : messages) {
                msg.isRead = 1;
            }
        }
        changed();
    }

    public void clear() {
        synchronized (this) {
            messages.clear();
        }
        changed();
    }

    private int indexOf(long localMId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).localMId == localMId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Called after the lock is released; subscribers in EventBus's default posting mode run on
     * this thread, so they do not run inside the manager's lock.
     */
    private void changed() {
        EventBus.getDefault().post(new NewChatMsgEvent());
    }
}
