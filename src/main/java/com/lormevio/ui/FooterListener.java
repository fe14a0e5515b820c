package com.lormevio.ui;

import android.view.View;

public interface FooterListener {
    public void onFooterVisibilityChanged(View footer, boolean visible);

    public boolean onFooterTouch(View footer, boolean visible);
}
