/*
 * Shows the amount passed in at start and a WeChat button that first checks whether the WeChat app
 * is installed.
 */
package cn.peldarel.sweetcone.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.core.widget.TitleBar;
import cn.peldarel.adk.pay.weixin.WeixinPay;
import cn.peldarel.sweetcone.R;

/**
 * Withdrawal to WeChat: the amount, and binding WeChat first, which needs the WeChat app.
 */
public class WithdrawActivity extends BaseActivity {

    public static void startForResult(Activity activity, int requestCode, int amount) {
        // The amount travels as the int extra "amount", read back in onCreate with 0 when missing;
        // the result goes to the caller under requestCode.
        activity.startActivityForResult(new Intent(activity, WithdrawActivity.class).putExtra("amount", amount), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_activity);
        ((TitleBar) findViewById(R.id.title_bar)).setText(R.string.withdraw);
        ((TextView) findViewById(R.id.content)).setText(getString(R.string.withdraw_amount, getIntent().getIntExtra("amount", 0)));
        findViewById(R.id.wx).setOnClickListener(v -> {
            // Inside the lambda, this is the activity, which serves as the context for the check.
            if (!WeixinPay.isWxInstalled(this)) {
                showToast(R.string.wx_uninstalled);
            }
        });
    }
}
