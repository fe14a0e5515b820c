/*
 * Listener with two callbacks, each receiving a View and a checked flag.
 */
package com.lormevio.ui;

import android.view.View;

public interface FooterListener {
    public void onCheckedChanged(View view, boolean checked);

    public boolean onCheckChanging(View view, boolean checked);
}
