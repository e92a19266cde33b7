/*
 * Chat screen with a single counterpart, whose uid arrives in the "yUid" extra. openContactService
 * reads that uid from the sync init data and starts the screen. Messages come from ChatMsgManager:
 * they are copied into chatMsgs, which ChatMsgAdapter shows, and copied again on each
 * NewChatMsgEvent. Sending text adds a local entry to the manager and posts a 1040006 request that
 * carries the entry as its extra. Sending an image first uploads the bytes with 1007004 and, when
 * that succeeds, posts 1040006 with the returned URI. Failed entries show status 1 and can be
 * resent by tapping them.
 */
package cn.peldarel.sweetcone.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.base.mananger.UserInfoManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.image.ImageOptions;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.core.widget.BBListView;
import cn.peldarel.adk.core.widget.ListFooterView;
import cn.peldarel.adk.core.widget.PullRefreshView;
import cn.peldarel.adk.post.message.UploadPicReqMessage;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.lib.util.BitmapUtils;
import cn.peldarel.adp.lib.util.SystemUtils;
import cn.peldarel.adp.widget.ListView.PullHeaderView;
import cn.peldarel.baobao.chat.msg.message.UploadPicResMessage;
import cn.peldarel.chatroom.manager.ChatMsgManager;
import cn.peldarel.chatroom.manager.NewChatMsgEvent;
import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.data.ChatData;
import cn.peldarel.sweetcone.data.ChatMsgData;
import cn.peldarel.sweetcone.sync.SyncManager;
import cn.peldarel.sweetcone.sync.data.SysInitData;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactServiceActivity extends BaseActivity {
    /**
     * The adapter holds this same list, so it is refilled in place with clear and addAll and never
     * replaced.
     */
    private ArrayList<ChatMsgData> chatMsgs = new ArrayList<>();
    private ChatMsgAdapter adapter;
    private BBListView listView;
    private PullRefreshView pullRefresh;
    private ListFooterView footerView;
    private EditText inputEdit;
    private Button sendButton;
    private ImageView selectImageButton;
    private String otherUid;
    // uploads that failed, by the localMId of their entry, so a tap on the entry uploads again
    private HashMap<Long, UploadPicReqMessage> failedUploads = new HashMap<>();

    /**
     * Handles replies to chat sends, both the ones sendTextMessage makes and the follow-up sends
     * made after an image upload.
     */
    private HttpMessageListener sendResponseListener = new HttpMessageListener(1040006) {
        @Override
        public void onMessage(ResponsedMessage responsedMessage) {
            handleResponse((HttpResponsedMessage) responsedMessage);
        }

        public void handleResponse(HttpResponsedMessage responsedMessage) {
            // Errors are handled before any tag check. The entry comes from the request's extra,
            // which every 1040006 request built here sets, so the manager can flag it as failed.
            if (responsedMessage.hasError()) {
                ChatMsgManager.getInstance().markSendFailed((ChatMsgData) responsedMessage.getOrginalMessage().getExtra());
                if (!isFinishing())
                    showToast(responsedMessage.getErrorString());
            } else if (responsedMessage.getOrginalMessage().getTag() == getUniqueId()) {
                if (responsedMessage instanceof CSendResponseMsg) {

                    ChatData data = ((CSendResponseMsg) responsedMessage).getData();
                    if (data != null && data.chatMsg != null) {
                        for (ChatMsgData msgData : data.chatMsg) {
                            // Own messages come back marked read, matching the isRead 1 given to
                            // local entries, before the manager updates its copy.
                            if (msgData.isSelf == 1) {
                                msgData.isRead = 1;
                            }
                            ChatMsgManager.getInstance().updateMsg(msgData);
                        }
                    }

                }
            }

        }
    };

    private HttpMessageListener uploadPicListener = new HttpMessageListener(1007004) {
        @Override
        public void onMessage(ResponsedMessage responsedMessage) {
            handleResponse((HttpResponsedMessage) responsedMessage);
        }

        public void handleResponse(HttpResponsedMessage responsedMessage) {
            // Both error and success are handled only for upload replies of the expected type
            // whose tag is this activity's.
            if ((responsedMessage instanceof UploadPicResMessage
                    && responsedMessage.getOrginalMessage().getTag() == getUniqueId())) {
                UploadPicResMessage resMessage = (UploadPicResMessage) responsedMessage;
                UploadPicReqMessage reqMessage = (UploadPicReqMessage) responsedMessage.getOrginalMessage();
                if (resMessage.hasError()) {
                    // The whole request, image bytes included, is kept under the entry's localMId,
                    // so tapping the failed entry can send it again unchanged.
                    failedUploads.put(reqMessage.msgData.localMId, reqMessage);
                    ChatMsgManager.getInstance().markSendFailed(reqMessage.msgData);
                    showToast(responsedMessage.getErrorString());
                } else {
                    String imageUri = resMessage.getData();
                    // Second step of an image send: a chat-send request with mType 2 carries the
                    // uploaded URI and the size recorded on the upload request.
                    BBBaseHttpMessage chatRequest = new BBBaseHttpMessage(1040006);
                    ChatMsgData msgData = reqMessage.msgData;
                    // the entry keeps the uploaded uri, so a resend after a failed send carries it
                    msgData.content = imageUri;
                    chatRequest.addParam("uId", UserInfoManager.getInstance().getUser().userBase.uId);
                    chatRequest.addParam("yUId", otherUid);
                    chatRequest.addParam("mType", 2);
                    chatRequest.addParam("content", imageUri);
                    chatRequest.addParam("width", reqMessage.width);
                    chatRequest.addParam("height", reqMessage.height);
                    chatRequest.addParam("localMId", msgData.localMId);
                    chatRequest.setExtra(msgData);
                    sendMessage(chatRequest);
                }
            }
        }
    };


    /**
     * Returns null after starting the screen, or a message for the caller to show when any link in
     * the chain down to the counterpart's uid is null or empty.
     */
    public static String openContactService(Activity activity) {

        SysInitData initData = SyncManager.getInstance().getSysInitData();
        if (initData != null && initData.appConfig != null && initData.appConfig.csUser != null && initData.appConfig.csUser.userBase != null
                && StringUtils.isNotEmpty(initData.appConfig.csUser.userBase.uId)) {
            Intent intent = new Intent(activity,
                    ContactServiceActivity.class);
            intent.putExtra("yUid",
                    initData.appConfig.csUser.userBase.uId);
            activity.startActivity(intent);
            return null;
        } else
            return "未获取到客服信息，请重启应用再联系。谢谢";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_service);

        EventBus.getDefault().register(this);

        // otherUid is null if the screen was started without the "yUid" extra, and is then sent as
        // such.
        otherUid = getIntent().getStringExtra("yUid");

        registerListener(sendResponseListener);
        registerListener(uploadPicListener);

        listView = (BBListView) findViewById(R.id.list);
        footerView = new ListFooterView(this);
        pullRefresh = new PullRefreshView(this);
        listView.setPullRefresh(pullRefresh);
        listView.addFooterView(footerView);
        // The footer stays hidden until refreshMessages decides between showing load-more and
        // removing it.
        footerView.setVisibility(View.INVISIBLE);

        // The configured counterpart's nickname and portrait are used for the other side's rows.
        adapter = new ChatMsgAdapter(SyncManager.getInstance().getSysInitData().appConfig.csUser.userBase.nickName,
                SyncManager.getInstance().getSysInitData().appConfig.csUser.userBase.portraitUrl);
        listView.setAdapter(adapter);


        ArrayList<ChatMsgData> datas = ChatMsgManager.getInstance().getMsgList();
        if (datas != null) {
            // Copied rather than assigned, so the adapter keeps pointing at chatMsgs.
            chatMsgs.clear();
            chatMsgs.addAll(datas);
        }

        adapter.setMessages(chatMsgs);

        if (adapter.getCount() > 0) {
            // Scrolls to the last entry, the newest in the manager's order.
            listView.setSelection(adapter.getCount() - 1);
        }

        pullRefresh.setOnRefreshListener(new PullHeaderView.OnRefreshListener() {

            @Override
            public void onRefresh(boolean lastRefreshSucc) {
                // Passing false completes the pull and removes the footer, so a pull here loads no
                // older messages.
                refreshMessages(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count maps list positions to adapter positions. With the
                // pull-refresh header counted as one, list position 3 is adapter item 2.
                ChatMsgData chatData = (ChatMsgData) adapter.getItem(position - listView.getHeaderViewsCount());
                // status 1: sending failed, tap to resend
                if (chatData.status == 1 && failedUploads.containsKey(chatData.localMId)) {
                    sendMessage(failedUploads.remove(chatData.localMId));
                } else if (chatData.status == 1) {
                    BBBaseHttpMessage httpMessage = new BBBaseHttpMessage(1040006);
                    httpMessage.addParam("uId", UserInfoManager.getInstance().getUser().userBase.uId);
                    httpMessage.addParam("yUId", otherUid);
                    httpMessage.addParam("mType", chatData.mType);
                    httpMessage.addParam("content", chatData.content);
                    httpMessage.addParam("localMId", chatData.localMId);
                    httpMessage.addParam("width", chatData.width);
                    httpMessage.addParam("height", chatData.height);
                    httpMessage.setExtra(chatData);
                    sendMessage(httpMessage);
                } else {
                    SystemUtils.hideSoftKeyPad(ContactServiceActivity.this, inputEdit);
                }
            }
        });

        inputEdit = (EditText) findViewById(R.id.edit_text);
        // The send button is enabled and wired to onClick only while the field holds text.
        // sendButton is looked up below, which works because the watcher runs only on later edits.
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNotEmpty(inputEdit.getText().toString())) {
                    sendButton.setEnabled(true);
                    sendButton.setOnClickListener(ContactServiceActivity.this);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setOnClickListener(null);
                }
            }
        });

        sendButton = (Button) findViewById(R.id.sendmsg);
        selectImageButton = (ImageView) findViewById(R.id.select_img);
        selectImageButton.setOnClickListener(this);


        // Unread state is cleared both when the screen opens and in onDestroy.
        ChatMsgManager.getInstance().markAllRead();
    }

    /**
     * With hasMore false, the footer is removed for good. Nothing shown re-adds it.
     */
    public void refreshMessages(boolean hasMore) {
        listView.completePullRefresh();
        if (hasMore) {
            footerView.showLoadMore();
        } else {
            listView.removeFooterView(footerView);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed activity stops receiving
        // message events.
        EventBus.getDefault().unregister(this);
        ChatMsgManager.getInstance().markAllRead();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.equals(sendButton)) {
            sendTextMessage();
        } else if (view.equals(selectImageButton)) {
            Intent i = new Intent(Intent.ACTION_PICK, null);
            i.setType("image/*");
            // The request code 33 is matched in onActivityResult.
            startActivityForResult(i, 33);
        }
    }

    /**
     * Runs on the main thread because it touches the adapter and list view. It re-copies the
     * manager's whole list, redraws and scrolls to the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNewChatMsg(NewChatMsgEvent msg) {
        ArrayList<ChatMsgData> datas = ChatMsgManager.getInstance().getMsgList();
        if (datas != null) {
            chatMsgs.clear();
            chatMsgs.addAll(datas);
        }
        adapter.setMessages(chatMsgs);
        adapter.notifyDataSetChanged();

        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    private void sendTextMessage() {
        BBBaseHttpMessage chatRequest = new BBBaseHttpMessage(1040006);
        // localMId ties together the request, the local entry and any failedUploads key. It is
        // taken from the current time in milliseconds.
        long localMId = System.currentTimeMillis();
        String msgText = inputEdit.getText().toString();
        chatRequest.addParam("uId", UserInfoManager.getInstance().getUser().userBase.uId);
        chatRequest.addParam("yUId", otherUid);
        chatRequest.addParam("mType", 1);
        chatRequest.addParam("content", msgText);
        chatRequest.addParam("localMId", localMId);

        ChatMsgData msgData = new ChatMsgData();
        msgData.mType = 1;
        msgData.mId = ChatMsgManager.getInstance().nextMsgId();
        msgData.localMId = localMId;
        msgData.content = msgText;
        // New entries start at status 2. Status 1 is set when a send fails, through
        // markSendFailed.
        msgData.status = 2;
        msgData.isSelf = 1;
        msgData.isRead = 1;
        msgData.yUId = otherUid;
        chatRequest.setExtra(msgData);

        // The entry is added to the manager before the request goes out, so markSendFailed and
        // updateMsg in the listener act on an entry it already holds.
        ChatMsgManager.getInstance().addMsg(msgData);
        sendMessage(chatRequest);
        // Clearing the field triggers afterTextChanged, which disables the send button again.
        inputEdit.setText("");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 33: {
                    // The picked content URI is passed on as a string and used both as the load
                    // source and as the entry's localpath.
                    sendImage((data.getData()).toString());
                }
                break;
                default:
                    break;
            }
        }
    }

    private void sendImage(final String filePath) {
        // The bitmap loads asynchronously. The entry and upload are created only once loading
        // completes, so a failed load leaves just a toast and no entry.
        ImageLoader.getInstance().loadImage(filePath, ImageOptions.imageSize,
                ImageOptions.displayOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {
                        showToast("图片载入失败");
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                                                  Bitmap loadedImage) {
                        ChatMsgData msgData = new ChatMsgData();
                        long localMId = System.currentTimeMillis();
                        msgData.mType = 2;
                        msgData.mId = ChatMsgManager.getInstance().nextMsgId();
                        msgData.localMId = localMId;
                        msgData.status = 2;
                        msgData.localpath = filePath;
                        msgData.isSelf = 1;
                        msgData.yUId = otherUid;
                        msgData.isRead = 1;
                        msgData.width = loadedImage.getWidth();
                        msgData.height = loadedImage.getHeight();
                        // The image entry shows at once with its localpath. Its content is filled
                        // in only after the upload succeeds.
                        ChatMsgManager.getInstance().addMsg(msgData);

                        // The bitmap is re-encoded to bytes for the picFile parameter, so the
                        // upload sends the loaded bitmap rather than the original file.
                        byte[] imageData = BitmapUtils.toBytes(
                                loadedImage,
                                85);

                        UploadPicReqMessage uploadPicReqMessage = new UploadPicReqMessage(1007004);
                        uploadPicReqMessage.addParam("picFile", imageData);
                        uploadPicReqMessage.addParam("type", 3);
                        // The entry and the size travel on the request so that uploadPicListener
                        // can build the follow-up send or record a failure.
                        uploadPicReqMessage.msgData = msgData;
                        uploadPicReqMessage.width = loadedImage.getWidth();
                        uploadPicReqMessage.height = loadedImage.getHeight();
                        sendMessage(uploadPicReqMessage);
                        return;
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });
    }

}
