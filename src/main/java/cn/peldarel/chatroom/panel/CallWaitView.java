/*
 * Shows the waiting screen for an outgoing call: the callee's portrait, name and grade, and a
 * status line that cycles through three waiting texts once a second. The constructor stores its
 * arguments, inflates the layout and starts the cycle. setCancelReady later reveals the cancel
 * button, arms a 30-second no-answer timer and rebinds the user. Pressing cancel sends a
 * cancel-call request, and a successful reply is announced as a CallWaitEvent on the default
 * EventBus. Both timers share one Handler, which is emptied on detach.
 */
package cn.peldarel.chatroom.panel;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.core.image.ImageOptions;
import cn.peldarel.adk.core.widget.BBImageView;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.chatroom.R;
import cn.peldarel.chatroom.eventbusmsg.CallWaitEvent;
import cn.peldarel.chatroom.network.RequestBuilder;
import cn.peldarel.sweetcone.data.User;
import cn.peldarel.sweetcone.widget.GradeIconView;

import org.greenrobot.eventbus.EventBus;

public class CallWaitView extends RelativeLayout implements View.OnClickListener{
    private BBImageView portraitView;

    private TextView nameView;

    private GradeIconView gradeView;

    private TextView statusView;

    private TextView priceView;

    private TextView infoView;

    private OperationItemView cancelItem;

    private boolean waiting=true;

    private User user;

    private BaseActivity activity;

    private long targetId;

    private int callType;

    /**
     * Steps 3, 4 and 2 each show one waiting text and queue the next step a second later
     * (3→4→2→3…), but only while waiting is true. Step 1 clears waiting and shows the no-answer
     * text, so the cycle stops rescheduling. initViews starts the cycle at step 3, and only
     * setCancelReady queues step 1.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    waiting=false;
                    statusView.setText(R.string.chat_room_no_answer);
                    break;
                case 2:
                    if(waiting){
                        statusView.setText(R.string.chat_room_wait_accept_1);
                        timeoutHandler.sendEmptyMessageDelayed(3,1000);
                    }
                    break;
                case 3:
                    if(waiting){
                        statusView.setText(R.string.chat_room_wait_accept_2);
                        timeoutHandler.sendEmptyMessageDelayed(4,1000);
                    }
                    break;
                case 4:
                    if(waiting){
                        statusView.setText(R.string.chat_room_wait_accept_3);
                        timeoutHandler.sendEmptyMessageDelayed(2,1000);
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Handles responses to command 1041003, the request sent from onClick, and ignores them once
     * the activity is finishing. An error becomes a toast. A non-error JSON response whose
     * original message tag equals the activity's unique id posts a CallWaitEvent of type 2.
     */
    private HttpMessageListener answerListener =new HttpMessageListener(1041003){
        @Override
        public void onMessage(ResponsedMessage responsedMessage) {
            handleResponse((HttpResponsedMessage) responsedMessage);
        }

        public void handleResponse(HttpResponsedMessage resMsg) {

            if(!activity.isFinishing()){
                if (resMsg.hasError()) {
                    if(!activity.isFinishing()){
                        activity.showToast(resMsg.getErrorString());
                    }
                } else if((resMsg.getOrginalMessage().getTag() == activity.getUniqueId()) ){
                    if(resMsg instanceof JsonHttpResponsedMessage){
                        CallWaitEvent msg=new CallWaitEvent(2,null);
                        EventBus.getDefault().post(msg);
                    }
                }
            }
        }
    };

    /**
     * The fields are set before initViews because bindUserInfo, which it calls, reads user and
     * callType. A null user leaves the views unfilled until setCancelReady supplies one.
     */
    public CallWaitView(BaseActivity activity,User user,long targetId,int type) {
        super(activity);
        this.activity=activity;
        this.user=user;
        this.targetId=targetId;
        this.callType=type;
        initViews();
    }


    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_wait_answer_call, this);
        portraitView = (BBImageView) view.findViewById(R.id.portrait);
        nameView=(TextView) view.findViewById(R.id.name);
        gradeView= (GradeIconView) view.findViewById(R.id.grade);
        statusView= (TextView) view.findViewById(R.id.status);
        priceView=(TextView) view.findViewById(R.id.price);
        infoView=(TextView) view.findViewById(R.id.info);
        cancelItem = (OperationItemView) view.findViewById(R.id.cancel);

        bindUserInfo();

        timeoutHandler.sendEmptyMessageDelayed(3,1000);
    }

    /**
     * The cancel button becomes clickable only here. Each call queues another 30000 ms no-answer
     * message, so two calls leave two timers pending.
     */
    public void setCancelReady(User user){
        this.user=user;
        cancelItem.setVisibility(VISIBLE);
        cancelItem.setOnClickListener(this);
        timeoutHandler.sendEmptyMessageDelayed(1,30000);
        bindUserInfo();
    }

    /**
     * A null user is skipped. The grade icon shows only when isHost is 0. callType 1 gets a fixed
     * info text, and any other type gets an empty one.
     */
    private void bindUserInfo(){
        if(user!=null){
            portraitView.setImageID(user.userBase.portraitUrl);
            portraitView.setSuffix(ImageOptions.PORTRAIT_SUFFIX);
            portraitView.loadImage();
            nameView.setText(user.userBase.nickName);
            if(user.userBase.isHost==0){
                gradeView.setVisibility(VISIBLE);
            }else {
                gradeView.setVisibility(GONE);
            }
            gradeView.setGrade(user.userBase.grade);

            if(callType==1){
                infoView.setText("此电话由对方付费");
                priceView.setText(""+"");
            }else {
                infoView.setText("");
                priceView.setText(""+"");
            }


        }
    }

    public void hideCancelButton(){
        cancelItem.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending step so neither the cycle nor the no-answer timer touches views
        // after the view leaves the window.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        // The listener is registered before the request goes out so the reply can reach it, and
        // each click registers it again. The request carries UserManager's current uid and the
        // constructor's targetId.
        activity.registerListener(answerListener);
        BBBaseHttpMessage msg= RequestBuilder.buildCancelCallMessage(UserManager.getInstance().getNewUid(),targetId);
        activity.sendMessage(msg);
    }
}
