/*
 * Animates a six-sector prize wheel. spinTo rotates the plate image to the sector for a given
 * result with an accelerate-decelerate animation, then reports the prize through WheelListener.
 * The start button forwards taps to onStartClick. spinTo disables the button, and only hideWheel
 * re-enables it. spinning tracks whether a rotation is running, and the price label is filled at
 * construction from synced init data.
 */
package cn.peldarel.chatroom.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldarel.chatroom.R;
import cn.peldarel.chatroom.network.data.PrizeVo;
import cn.peldarel.chatroom.util.NumberFormatter;
import cn.peldarel.sweetcone.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends RelativeLayout {
    private ImageView plateView;
    private ImageView lightView;

    private View startButton;

    private final long baseDuration = 500;

    private Context context;

    private WheelListener listener;

    /**
     * Angle of the sector the last spin stopped on, in degrees. The next spin starts rotating from
     * its negative.
     */
    private float currentAngle;

    private boolean spinning;

    private AnimationDrawable lightAnimation;

    public int minSpins=4;

    public int maxSpins=6;

    private TextView tipView;

    private TextView priceView;

    private List<PrizeVo> prizes;

    public WheelView(final Context context, AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        currentAngle=0;
        spinning=false;

        View view= LayoutInflater.from(getContext()).inflate(R.layout.wheel_view_layout, this);

        plateView= (ImageView) view.findViewById(R.id.plate);
        lightView= (ImageView) view.findViewById(R.id.light);
        tipView=(TextView) view.findViewById(R.id.tip);
        priceView=(TextView) view.findViewById(R.id.price);
        startButton=view.findViewById(R.id.start);

        // The click calls the listener without a null check, so setAnimationListener must run
        // before the button can be pressed.
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onStartClick();
            }
        });

        lightAnimation= (AnimationDrawable) getResources().getDrawable(R.drawable.wheel_light_anim);
        lightView.setBackgroundDrawable(lightAnimation);

        // Requires SyncManager to already hold init data, since its appConfig is read here.
        priceView.setText(NumberFormatter.format(SyncManager.getInstance().getSysInitData().appConfig.dialPrice)+"金币");

        // Prize ids "1" to "6" follow list order. spinTo parses these ids and uses 360/size,
        // giving 60-degree sectors.
        prizes=new ArrayList<>();
        prizes.add(new PrizeVo("1","加微信"));
        prizes.add(new PrizeVo("2","打屁股"));
        prizes.add(new PrizeVo("3","谢谢"));
        prizes.add(new PrizeVo("4","吐舌头"));
        prizes.add(new PrizeVo("5","亲3下"));
        prizes.add(new PrizeVo("6","娇喘"));
    }

    public WheelView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }
    public WheelView(Context context){
        this(context,null);
    }

    public void setTip(boolean bolInit){
        if(!bolInit){
            tipView.setText(getContext().getString(R.string.wheel_init_tip));
        }else {
            tipView.setText(getContext().getString(R.string.wheel_not_init_tip));
        }
    }


    public boolean isSpinning(){
        return spinning;
    }


    public void hideWheel(){
        startButton.setEnabled(true);
        setVisibility(GONE);
    }



    /**
     * The result is mirrored as 7 - result and matched to a prize id; with no match, index stays
     * 0. spinNum is 4, 5 or 6 because Math.random() is below 1. For example, result 1 gives id 6
     * at index 5; with spinNum 5 the target is 1800 - 300 = 1500, the remainder term is 0 for
     * multiples of 60, and the plate turns to 1470 degrees over 2500 ms.
     */
    public void spinTo(int result) {

        // 结果与奖项 id 倒序对应
        result=7-result;
        int index=0;
        for(int i=0;i<prizes.size();i++){
            if(result==Integer.parseInt(prizes.get(i).id)){
                index=i;
            }
        }

        // 随机几圈
        int spinNum = (int) (minSpins + Math.random() * (maxSpins - minSpins + 1));

        float angle=360*spinNum+360f/prizes.size()*(-index);

        ObjectAnimator animator = ObjectAnimator.ofFloat(plateView, "rotation", -currentAngle, angle-angle%360%60-30);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(baseDuration * spinNum);
        final int i=index;

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // currentAngle is updated and spinning cleared before the listener is called, so a
                // listener that starts another spin sees the wheel as idle.
                currentAngle=360f/prizes.size()*i;
                if(lightAnimation.isRunning()){
                    lightAnimation.selectDrawable(0);
                    lightAnimation.stop();
                }
                spinning=false;
                if(listener!=null){
                    listener.onSpinEnd(Integer.parseInt(prizes.get(i).id),prizes.get(i).title);
                }
            }
        });
        spinning=true;
        animator.start();
        startButton.setEnabled(false);

    }


    public void setAnimationListener(WheelListener l) {
        this.listener = l;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }



    /**
     * onStartClick fires on each start-button tap. onSpinEnd receives the parsed id and the title
     * of the prize the spin stopped on.
     */
    public interface WheelListener {

        void onStartClick();

        void onSpinEnd(int prizeId,String title);

    }



}
