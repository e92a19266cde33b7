/*
 * startCountdown disables the button, shows "60s" and posts a tick each second that counts down
 * until it restores the saved text and re-enables the button.
 */
package cn.peldarel.baobao.personal.phonelogin;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A code button that stays off for 60 seconds after a code is sent, counting down.
 */
public class CuntdownButton extends Button {
    private final Handler handler = new Handler();
    private CharSequence idleText;
    private int secondsLeft = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                setText(secondsLeft + "s");
                handler.postDelayed(this, 1000);
            } else {
                setText(idleText);
                setEnabled(true);
            }
        }
    };

    public CuntdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountdown() {
        // When a countdown is already running, the old idle text is kept instead of capturing
        // something like "42s" as the label to restore.
        idleText = secondsLeft > 0 ? idleText : getText();
        secondsLeft = 60;
        setEnabled(false);
        setText(secondsLeft + "s");
        // Removing the pending tick first keeps a restart from running two ticks and counting
        // twice as fast.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public boolean isCounting() {
        return secondsLeft > 0;
    }
}
