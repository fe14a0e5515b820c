/*
 * Wraps a Dialog that offers two choices and reports the result through two optional callbacks.
 * setTitleText sets or hides the title, and it is the only method that shows the dialog. A click
 * on either choice dismisses the dialog and passes 1 or 2 to PhotoChooseListener. Cancelling by
 * back press or an outside touch calls CancelCallback instead, since a dismiss does not fire the
 * cancel listener.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lormevio.utils.StringUtils;
import com.lormevio.insurance.R;

public class PhotoChooseDialog implements Dialog.OnCancelListener, View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private View dividerView;
    private PhotoChooseListener photoListener;
    private CancelCallback cancelListener;

    public PhotoChooseDialog(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_photo_choose, null);
        titleView = view.findViewById(R.id.choose_photo_title);
        dividerView = view.findViewById(R.id.line_title);
        view.findViewById(R.id.choose_photo_camero).setOnClickListener(this);
        view.findViewById(R.id.choose_photo_pic).setOnClickListener(this);
        dialog = new Dialog(context, R.style.insuranceDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setOnCancelListener(this);
    }

    /**
     * A title that StringUtils.isEmpty reports as empty hides both the title and its divider. The
     * dialog is shown here if it is not already visible, so this call is needed even with no
     * title.
     */
    public void setTitleText(String title) {
        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
        if (!dialog.isShowing()) dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancelled();
        }
    }

    @Override
    public void onClick(View view) {
        // Dismisses before the callback, so the listener runs with the dialog already closed; any
        // other view id only dismisses.
        dialog.dismiss();
        switch (view.getId()) {
            case R.id.choose_photo_camero:
                if (photoListener != null)
                    photoListener.onChoose(1);
                break;
            case R.id.choose_photo_pic:
                if (photoListener != null)
                    photoListener.onChoose(2);
                break;
        }
    }

    public interface PhotoChooseListener {
        void onChoose(int type);
    }

    public interface CancelCallback {
        void onCancelled();
    }

    public void setPhotoListener(PhotoChooseListener photoListener) {
        this.photoListener = photoListener;
    }

    public void setCancelListener(CancelCallback cancelListener) {
        this.cancelListener = cancelListener;
    }
}
