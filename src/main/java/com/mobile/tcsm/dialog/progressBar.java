/*
 * Shows a full-screen loading dialog that cannot be cancelled, with a flipping frame animation,
 * and closes it after 60 seconds while notifying a timeout listener. Each real show increments id
 * and schedules a daemon Timer task that carries that id. When the task fires, it posts r to
 * dialoghandler only if the dialog is still showing and id has not changed, so timers from earlier
 * shows are ignored. r dismisses the dialog and calls the timeout listener unless the back key has
 * set isback. Pressing back only notifies the back listener, and dismiss clears isback.
 */
package com.mobile.tcsm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.k.app.Log;
import com.brivaren.samecitybusiness.R;

import java.util.Timer;
import java.util.TimerTask;

public class progressBar extends Dialog {
    private TextView tv_loading;
    private ViewFlipper flipperView;


    private Context context;

    /**
     * The back key sets this and dismiss clears it; while it is true the timeout runnable does
     * nothing.
     */
    private boolean isback = false;
    /**
     * Identifies the current show; each timer compares the id it captured with this value when it
     * fires.
     */
    private int id;

    DialogTimeOverListener l;
    DialogBackListener backl;

    /**
     * Created at construction, so r runs on that thread's looper. Timer tasks run on a background
     * thread, and posting through this handler moves the dismiss back.
     */
    Handler dialoghandler = new Handler();
    Runnable r = new Runnable() {
        @Override
        public void run() {
            if (!isback) {
                dismiss();
                if (l != null) {
                    l.DialogTimeOver();
                }
            }
        }
    };

    public progressBar(Context context) {

        super(context, R.style.dialog_fullscreen);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);

        initView();

        // With cancelable false, the back key does not close the dialog, but onKeyDown still
        // records it and notifies backl.
        setCancelable(false);

    }


    private void initView() {

        flipperView = (ViewFlipper) findViewById(R.id.logindialog_view_flipper);
        // Frames advance every 120 ms for as long as the dialog exists.
        flipperView.setFlipInterval(120);
        flipperView.startFlipping();

    }


    private void SetDialogTimer(final int id) {
        Timer timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (isShowing()) {
                    // For example, show (id 1), dismiss, then show again (id 2) within a minute.
                    // When timer 1 fires it sees id 2, not 1, and skips, leaving timer 2 in
                    // charge.
                    if (progressBar.this.id == id) {
                        dialoghandler.post(r);
                    }
                }
            }
        };
        // A daemon Timer (true) does not keep the process alive. Each show creates its own Timer
        // thread.
        timer.schedule(task, 60 * 1000);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("progressBar", "key_back");
            isback = true;
            if (backl != null) {
                backl.DialogBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void show() {
        // Calling show while the dialog is already visible neither increments id nor starts
        // another timer.
        if (!isShowing()) {
            SetDialogTimer(++id);
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // isback is cleared before the isShowing check, so even a dismiss on a hidden dialog
        // resets it for the next show.
        isback = false;
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void setDialogTimeOverListener(DialogTimeOverListener l) {
        this.l = l;
    }

    public void setDialogBackListener(DialogBackListener backl) {
        this.backl = backl;
    }

    public interface DialogTimeOverListener {
        void DialogTimeOver();
    }


    public interface DialogBackListener {
        void DialogBack();
    }

}
