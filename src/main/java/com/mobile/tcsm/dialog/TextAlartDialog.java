/*
 * Shows a dialog in the alertdialog style with one message and closes it on its own after a delay.
 * The constructor stores the message and the delay. onCreate sets the layout, fills the text view
 * and posts a dismiss that runs dismissTime milliseconds later.
 */
package com.mobile.tcsm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

/**
 * 自定义Dialog
 */
public class TextAlartDialog extends Dialog {

    private TextView tv;
    private Context context;
    private String message;

    /**
     * Stays at 3000 ms when Tool.isEmpty treats the passed value as empty.
     */
    private int dismissTime = 3000;

    public TextAlartDialog(Context context, String message, int dismissTime) {
        super(context, R.style.alertdialog);
        this.context = context;
        this.message = message;
        if (!Tool.isEmpty(dismissTime)) {
            this.dismissTime = dismissTime;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text);
        initView();


        // The delay is scheduled in onCreate, so it starts when the dialog is first created, not
        // on every later show. The Handler posts back to the thread running onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, dismissTime);
    }

    private void initView() {

        tv = (TextView) findViewById(R.id.tv);

        tv.setText(message);

    }

}
