/*
 * Shows a full-screen popup with a transparent background that lists rows from the supplied
 * adapter. Tapping the row whose prompt text equals the copy label puts the adapter's message on
 * the clipboard, closes the popup and shows a toast. The constructor inflates the layout and
 * stores the adapter and context, then calls init, which wires up the list and the bottom area.
 * showPopupWindow toggles the popup: it shows it centred when hidden and dismisses it when shown.
 * Clicks on the bottom layout go through onClick to the same toggle.
 */
package com.mobile.tcsm.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.tcsm.adapter.ChatPromptAdapter;
import com.brivaren.samecitybusiness.R;

/**
 * 自定义PopupWindow
 */
public class ChatPopWindow extends PopupWindow implements View.OnClickListener {
    private View view;
    private BaseAdapter adapter;
    private Context context;


    public ChatPopWindow(Context context, BaseAdapter adapter) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.chat_popwindow, null);
        this.adapter = adapter;
        this.context = context;

        // init reads view, adapter and context, so it must run only after all three are assigned.
        init();
    }

    public void init() {

        setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        //获取控件
        ListView lv_middle = (ListView) view.findViewById(R.id.lv_middle);
        LinearLayout layout_bottom = (LinearLayout) view.findViewById(R.id.bottom_layout);

        // The popup is open whenever this area can be tapped, so the toggle in showPopupWindow
        // dismisses it.
        layout_bottom.setOnClickListener(this);

        //设置数据
        lv_middle.setAdapter(adapter);
        lv_middle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);

                // Only the row labelled with the copy text acts; taps on any other row do nothing.
                if ("复制".equals(tv_prompt.getText().toString())) {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The cast requires the adapter field to be a ChatPromptAdapter at tap time.
                    // What is copied is the message the adapter holds, not the text of the tapped
                    // row.
                    cm.setText(((ChatPromptAdapter)adapter).getTxt_message());

                    // The popup is showing during the tap, so this toggle call closes it before
                    // the toast appears.
                    showPopupWindow(view);

                    Toast.makeText(context, "内容已经复制到剪切板", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The parent view only anchors the popup to its window; Gravity.CENTER places it. Two calls in
     * a row open and then close it.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // 在父视图中居中显示popupwindow
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        showPopupWindow(v);
    }
}
