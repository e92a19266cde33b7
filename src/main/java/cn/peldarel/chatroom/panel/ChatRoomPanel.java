/*
 * Builds the control overlay for a video chat room: an operation bar, gift panels, the host's
 * portrait and earnings, a timed real-talk banner and a dial game. mode selects which controls
 * appear (1 and 0 enable different sets). Taps on controls become integer codes that postOperation
 * broadcasts as OperationEvent on the default EventBus. Room data arrives through setRoomInfo,
 * whose first non-null call also fills the portrait, name and dial button. One Handler runs the
 * delayed actions and is cleared on detach.
 */
package cn.peldarel.chatroom.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.core.widget.BBImageView;
import cn.peldarel.adp.lib.util.AnimUtil;
import cn.peldarel.adp.lib.util.UiUtils;
import cn.peldarel.chatroom.R;
import cn.peldarel.chatroom.eventbusmsg.OperationEvent;
import cn.peldarel.chatroom.gift.GiftReceiveLayout;
import cn.peldarel.chatroom.gift.GiftTabLayout;
import cn.peldarel.chatroom.gift.SmallGiftHelper;
import cn.peldarel.chatroom.gift.SmallGiftItemView;
import cn.peldarel.chatroom.network.data.ChatRoomInfo;
import cn.peldarel.chatroom.network.data.ChatRoomItemMsg;
import cn.peldarel.chatroom.network.data.GameResult;
import cn.peldarel.chatroom.util.NumberFormatter;
import cn.peldarel.chatroom.util.TimeFormatter;
import cn.peldarel.sweetcone.sync.SyncManager;
import cn.peldarel.sweetcone.sync.data.SysInitData;

import org.greenrobot.eventbus.EventBus;

public class ChatRoomPanel extends RelativeLayout implements View.OnClickListener {
    private View operationView;

    private GiftTabLayout bottomGiftLayout;


    private TextView timeView;

    private OperationItemView switchCameraItem;
    private OperationItemView followItem;

    private OperationItemView followAnchorItem;
    private OperationItemView closeItem;
    private OperationItemView muteItem;
    private OperationItemView reportItem;

    private OperationItemView smallGiftItem;

    private OperationItemView chargeItem;


    private GiftReceiveLayout anchorGiftReceiver;

    private ImageView giftListButton;

    private BBImageView portraitView;

    private TextView anchorNameView;

    private TextView anchorStateView;

    private TextView monthlyTopView;

    private RealTalkLayout realTalkLayout;

    private WheelView wheelView;

    private View guessWheelView;

    /**
     * Set only by onGameResult. It is compared with maxRounds when a spin ends, even if the spin
     * came from spinWheel.
     */
    private int dialResult;

    private SmallGiftItemView smallGiftView;

    private SmallGiftHelper smallGiftHelper;

    /**
     * Makes refreshRoomInfo apply the portrait, name and dial setup only for the first room info
     * received.
     */
    private boolean initialized=false;

    /**
     * When a spin ends with dialResult equal to this value (6), operation 10 is posted.
     */
    private final int maxRounds=6;

    private int followStatus = 0;


    /**
     * what 1 hides the operation bar 10 s after it was last shown. what 2 hides the real-talk
     * banner 8 s after it appeared. what 3 restores the dial button and hides the wheel 3 s after
     * a spin ends. showOperation and showRealTalk remove their pending what first, so repeated
     * calls restart the timer rather than stacking.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    hideOperation();
                    break;
                case 2:
                    realTalkLayout.setVisibility(GONE);
                    break;
                case 3:
                    guessWheelView.setVisibility(VISIBLE);
                    wheelView.hideWheel();
                    break;
                default:
                    break;

            }
        }
    };


    private BaseActivity activity;

    /**
     * Stays null until setRoomInfo receives a non-null value. The wheel's start handler checks for
     * null, while onClick passes it to the bottom gift layout as it is.
     */
    private ChatRoomInfo roomInfo = null;

    private boolean giftListShown = false;

    private int mode = 1;

    private long roomZid = -1;

    /**
     * mode and zid are stored before initViews, which reads both to choose controls and configure
     * the bottom gift layout.
     */
    public ChatRoomPanel(BaseActivity activity,int mode,long zid) {
        super(activity);
        this.activity = activity;
        this.mode=mode;
        this.roomZid=zid;
        initViews();
    }

    /**
     * Only mode 1 hides the bar. In other modes the call does nothing, so the bar stays visible
     * once shown.
     */
    private void hideOperation() {
        if(mode== 1){
            operationView.setVisibility(INVISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(operationView, "Y",0, operationView.getHeight());
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    operationView.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

        }
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_panel_layout, this);

        timeView=(TextView) view.findViewById(R.id.time);

        operationView = view.findViewById(R.id.operation);

        // Starts the first auto-hide countdown, so the bar hides 10 s after construction unless
        // showOperation restarts it.
        messageHandler.sendEmptyMessageDelayed(1, 10000);

        bottomGiftLayout = (GiftTabLayout) view.findViewById(R.id.bottom_gift);
        bottomGiftLayout.setActivity(activity);
        bottomGiftLayout.setZid(roomZid);

        switchCameraItem = (OperationItemView) view.findViewById(R.id.switch_camera);
        switchCameraItem.setOnClickListener(this);

        followItem = (OperationItemView) view.findViewById(R.id.follow);
        followItem.setOnClickListener(this);

        followAnchorItem = (OperationItemView) view.findViewById(R.id.follow_anchor);
        followAnchorItem.setOnClickListener(this);

        closeItem = (OperationItemView) view.findViewById(R.id.close);
        closeItem.setOnClickListener(this);

        // muteItem and reportItem receive click listeners only in the mode-0 branch below.
        // chargeItem and smallGiftItem receive theirs only in the mode-1 branch.
        muteItem = (OperationItemView) view.findViewById(R.id.mute);


        reportItem = (OperationItemView) view.findViewById(R.id.report);


        smallGiftItem = (OperationItemView) view.findViewById(R.id.sgift);

        chargeItem = (OperationItemView) view.findViewById(R.id.charge);

        anchorGiftReceiver = (GiftReceiveLayout) view.findViewById(R.id.auchor_receiver_gift);

        portraitView = (BBImageView) view.findViewById(R.id.portrait);
        anchorNameView = (TextView) view.findViewById(R.id.anchor_name);
        anchorStateView = (TextView) view.findViewById(R.id.anchor_state);
        monthlyTopView = (TextView) view.findViewById(R.id.monthlytoplist);
        monthlyTopView.setOnClickListener(this);

        giftListButton = (ImageView) view.findViewById(R.id.auchor_giftlist);
        giftListButton.setOnClickListener(this);

        realTalkLayout = (RealTalkLayout) view.findViewById(R.id.realtalk_content);


        wheelView = (WheelView) view.findViewById(R.id.big_wheel);
        // onSpinEnd schedules what 3 and checks the stored dialResult rather than the prize passed
        // in. onStartClick does nothing before room info arrives, shows a toast when roomInfo.user
        // has isHost 1, and otherwise posts code 13.
        wheelView.setAnimationListener(new WheelView.WheelListener() {
            @Override
            public void onSpinEnd(int i,String title) {
                messageHandler.sendEmptyMessageDelayed(3, 3000);
                if(dialResult==maxRounds){
                    postOperation(10);
                }
            }


            @Override
            public void onStartClick() {
                if(roomInfo!=null){
                    if(roomInfo.user.userBase.isHost==1){
                        UiUtils.showToast(getContext(), R.string.wheel_forbid_tip);
                    }else {
                        postOperation(13);
                    }
                }
            }
        });

        smallGiftView = (SmallGiftItemView) view.findViewById(R.id.small_gift);
        smallGiftHelper = new SmallGiftHelper(smallGiftView);


        guessWheelView = view.findViewById(R.id.guess_wheel);
        guessWheelView.setOnClickListener(this);

        // Mode 1 shows charge, small gift and follow-anchor controls and hides the host gift list
        // button. Mode 0 shows that button and its label plus mute, report and follow. In mode 0
        // giftListShown starts true, but the receiver stays invisible until toggled, so
        // setRoomInfo does not fill it before then.
        if (mode == 1) {
            giftListButton.setVisibility(GONE);
            anchorGiftReceiver.setVisibility(INVISIBLE);
            giftListShown = false;

            timeView.setVisibility(VISIBLE);

            chargeItem.setVisibility(VISIBLE);
            chargeItem.setOnClickListener(this);

            smallGiftItem.setVisibility(VISIBLE);
            smallGiftItem.setOnClickListener(this);


            followAnchorItem.setVisibility(VISIBLE);
        } else if (mode == 0) {
            giftListShown = true;
            giftListButton.setVisibility(VISIBLE);
            view.findViewById(R.id.auchor_giftlist_text).setVisibility(VISIBLE);
            timeView.setVisibility(VISIBLE);

            anchorGiftReceiver.setVisibility(INVISIBLE);
            muteItem.setVisibility(VISIBLE);
            muteItem.setOnClickListener(this);

            reportItem.setVisibility(VISIBLE);
            reportItem.setOnClickListener(this);

            followItem.setVisibility(VISIBLE);
        }

        // In mode 1, an ACTION_DOWN first closes an open bottom gift panel; otherwise it toggles
        // the operation bar. Other modes always show the bar. Returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mode == 1) {
                        if (bottomGiftLayout.getVisibility() == VISIBLE) {
                            bottomGiftLayout.setVisibility(INVISIBLE);
                        } else {
                            if (operationView.getVisibility() != VISIBLE) {
                                showOperation();
                            } else if (operationView.getVisibility() == VISIBLE) {
                                hideOperation();
                            }
                        }
                    } else {
                        showOperation();
                    }
                }
                return false;
            }
        });

    }


    /**
     * Relies on roomInfo being non-null, which setRoomInfo ensures. A paid room (isPay 1) shows
     * yuser's portrait and name; any other room shows user's. The dial button appears and its
     * animations start only when the synced bolGameDial switch is 1 and at least one of the two
     * users has isHost 0.
     */
    private void refreshRoomInfo(){
        if(!initialized){
            initialized=true;
            if(roomInfo.room.isPay==1){
                portraitView.setImageID(roomInfo.yuser.userBase.portraitUrl);
                anchorNameView.setText(roomInfo.yuser.userBase.nickName);
            }else {
                portraitView.setImageID(roomInfo.user.userBase.portraitUrl);
                anchorNameView.setText(roomInfo.user.userBase.nickName);
            }
            portraitView.loadImage();
            wheelView.setTip(roomInfo.room.isInit==1);
            SysInitData config=SyncManager.getInstance().getSysInitData();
            if(config!=null && config.switchConfig.bolGameDial==1 && (roomInfo.user.userBase.isHost==0 || roomInfo.yuser.userBase.isHost==0)){
                guessWheelView.setVisibility(VISIBLE);
                AnimUtil.startAnimation(guessWheelView,new int[]{R.anim.dial_btn1,R.anim.dial_btn2,R.anim.dial_btn3},null);
            }else {
                guessWheelView.setVisibility(GONE);
            }
        }
    }

    /**
     * While the wheel is visible and not spinning, a touch outside its on-screen rectangle closes
     * it, restores the dial button and consumes the event so nothing underneath reacts. Touches
     * inside the wheel, during a spin or with the wheel hidden are dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        Rect rect = new Rect();
        wheelView.getGlobalVisibleRect(rect);
        //点击wheel的时候
        if(rect.contains((int)ev.getRawX(),(int)ev.getRawY())){

        }else {
            //点击游戏界面其它区域的时候
            if(wheelView.getVisibility()==VISIBLE){
                if(!wheelView.isSpinning()){
                    wheelView.setVisibility(GONE);
                    guessWheelView.setVisibility(VISIBLE);
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Besides showing the bar, this restarts the 10-second auto-hide by removing any pending what
     * 1 before queueing a new one.
     */
    private void showOperation() {
        operationView.setVisibility(VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(operationView, "Y", operationView.getHeight(), 0);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                operationView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        messageHandler.removeMessages(1);
        messageHandler.sendEmptyMessageDelayed(1, 10000);
    }

    /**
     * The banner combines two string resources with the message content. A second call within 8 s
     * replaces the content and restarts the hide timer.
     */
    public void showRealTalk(ChatRoomItemMsg itemMsg) {
        realTalkLayout.setContent(getResources().getString(R.string.chat_room_real_talk)
                , getResources().getString(R.string.chat_room_real_talk_summary)
                , itemMsg.content);
        realTalkLayout.setVisibility(VISIBLE);
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessageDelayed(2, 8000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Status 0 shows the follow text and icon, and any other value shows the followed ones. Only
     * followItem is updated, not followAnchorItem.
     */
    public void setFollowStatus(int status) {
        this.followStatus = status;
        if(status==0){
            String followString=getResources().getString(R.string.chat_room_follow);
            followItem.setContent(followString,R.drawable.bg_viedo_chat_bottom_gz);
        }else {
            String followString=getResources().getString(R.string.chat_room_followed);
            followItem.setContent(followString,R.drawable.bg_viedo_chat_bottom_ygz);
        }
    }

    public int getFollowStatus() {
        return this.followStatus;
    }

    /**
     * A null argument is ignored. A paid room shows a fixed state text and yuser's monthly gift
     * total. Other rooms show income as the sum of gift, live and game gains plus user's total;
     * for example, gains of 100, 20 and 5 show NumberFormatter.format(125). Gift panels refresh
     * only while visible in their mode.
     */
    public void setRoomInfo(ChatRoomInfo roomInfo) {
        if(roomInfo!=null){
            this.roomInfo=roomInfo;
            refreshRoomInfo();
            if(roomInfo.room.isPay==1){
                anchorStateView.setText("通话中");
                monthlyTopView.setText(getResources().getString(R.string.chat_room_month_top_list,NumberFormatter.format(roomInfo.yuser.userZhibo.giftTtGainNum)));
            }else {
                anchorStateView.setText(getResources().getString(R.string.chat_room_income_time,NumberFormatter.format(roomInfo.room.giftGainNum+roomInfo.room.liveGainNum+roomInfo.room.gameGainNum)));
                monthlyTopView.setText(getResources().getString(R.string.chat_room_month_top_list,NumberFormatter.format(roomInfo.user.userZhibo.giftTtGainNum)));
            }

            smallGiftHelper.refresh(roomInfo);

            timeView.setText(TimeFormatter.format(roomInfo.room.liveNum));

            if (mode == 1) {
                if(bottomGiftLayout.getVisibility()==VISIBLE){
                    bottomGiftLayout.refresh(roomInfo);
                }
            } else if (mode == 0) {
                if (giftListShown && anchorGiftReceiver.getVisibility() == VISIBLE) {
                    anchorGiftReceiver.setGiftInfo(roomInfo.giftCntList);
                }
            }
        }
    }

    /**
     * bolMute true shows the open-audio text and icon, and false shows the close-audio ones.
     */
    public void setMute(boolean bolMute) {
        if (bolMute) {
            muteItem.setContent(getResources().getString(R.string.chat_room_open_audio)
                    ,R.drawable.bg_viedo_chat_bottom_kq);
        } else {
            muteItem.setContent(getResources().getString(R.string.chat_room_close_audio)
                    ,R.drawable.bg_viedo_chat_bottom_bm);
        }
    }

    /**
     * Codes: switch camera 1, either follow button 2, close 3, charge 4, small gift 5, report 6,
     * mute 7, monthly list 12. The gift-list toggle and the dial button leave type 0, so they act
     * only locally and postOperation sends nothing.
     */
    @Override
    public void onClick(View view) {
        int type=0;
        if (view.getId() == R.id.switch_camera) {
            type = 1;
        } else if (view.getId() == R.id.follow) {
            type = 2;
        } else if (view.getId() == R.id.follow_anchor) {
            type = 2;
        }else if (view.getId() == R.id.close) {
            type = 3;
        } else if (view.getId() == R.id.mute) {
            type = 7;
        } else if (view.getId() == R.id.report) {
            type = 6;
        } else if (view.getId() == R.id.sgift) {
            type = 5;

            // Besides posting code 5, small gift opens the bottom gift panel with the current room
            // info and hides the bar.
            bottomGiftLayout.refresh(roomInfo);
            bottomGiftLayout.setVisibility(VISIBLE);
            operationView.setVisibility(INVISIBLE);
        } else if (view.getId() == R.id.charge) {
            type = 4;
        } else if (view.getId() == R.id.auchor_giftlist) {
            if (anchorGiftReceiver.getVisibility() == VISIBLE) {
                anchorGiftReceiver.setVisibility(INVISIBLE);
                giftListShown = false;
            } else {
                anchorGiftReceiver.setVisibility(VISIBLE);
                giftListShown = true;
            }
        }else if(view.getId()==R.id.monthlytoplist){
            type = 12;
        }else if(view.getId()==R.id.guess_wheel){
            showWheel();
        }

        postOperation(type);


    }

    /**
     * Code 0 means no operation and is dropped. Any other value is posted as an OperationEvent.
     */
    public void postOperation(int type) {
        if (type == 0) {
            return;
        }
        OperationEvent postOpt = new OperationEvent(type);
        EventBus.getDefault().post(postOpt);
    }

    /**
     * Ignored while a spin runs. Removing what 3 stops a pending post-spin hide from closing the
     * wheel this call shows. dialResult is left unchanged here.
     */
    public void spinWheel(int index) {
        if (!wheelView.isSpinning()) {
            messageHandler.removeMessages(3);
            guessWheelView.setVisibility(GONE);
            wheelView.setVisibility(VISIBLE);
            wheelView.spinTo(index);
        }
    }

    private void showWheel() {
        AnimUtil.stopAnimation(guessWheelView);
        guessWheelView.setVisibility(GONE);

        if (wheelView.getVisibility() != VISIBLE) {
            wheelView.setVisibility(VISIBLE);
        }
    }


    /**
     * A null result is ignored. The stored dialResult decides at spin end whether code 10 is
     * posted. The wheel's visibility is not changed here.
     */
    public void onGameResult(GameResult result) {
        if (result != null) {
            messageHandler.removeMessages(3);

            dialResult=result.dialResult;

            guessWheelView.setVisibility(GONE);
            wheelView.spinTo(result.dialResult);
        }
    }
}
