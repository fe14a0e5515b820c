/*
 * Base fragment that gives subclasses toast helpers and a click handler that does nothing until
 * overridden. showToast passes its message through showFirstNonEmptyToast with no fallback.
 */
package com.lormevio.insurance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.lormevio.utils.StringUtils;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示短时间的Toast。
     */
    protected void showToast(final String msg) {
        showFirstNonEmptyToast(msg, null);
    }

    /**
     * Shows msg1 if it is non-empty, otherwise msg2, otherwise nothing. It returns early while
     * getContext() is null, which happens when the fragment is not attached to a host.
     */
    protected void showFirstNonEmptyToast(String msg1, String msg2) {
        if (getContext() == null)
            return;
        if (!StringUtils.isEmpty(msg1)) {
            Toast.makeText(getContext(), msg1, Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(msg2)) {
            Toast.makeText(getContext(), msg2, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
