package com.lormevio.insurance;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.lormevio.utils.AppUtils;

/**
 * Base of the app's screens: toasts, the network check and click binding by view id.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private boolean stopped;

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * True between onStop and the next onStart.
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * 显示短时间的Toast。
     */
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showMessage(String msg) {
        showToast(msg);
    }

    /**
     * 无网络时提示并返回false。
     */
    protected boolean checkNetwork() {
        if (!AppUtils.isNetworkConnected(this)) {
            showToastRes(R.string.gjj_network_not_connected);
            return false;
        }
        return true;
    }

    /**
     * Makes this activity the click listener of each view found by id.
     */
    protected void bindClickListeners(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
