/*
 * Shows a full-screen update popup with a version line and update text. Cancel only dismisses,
 * while confirm opens the given url and then dismisses.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.altavex.R;

public class VersionPopupWindow extends PopupWindow {
    /**
     * The version text is the is_version_code_tip string followed directly by version.
     */
    public VersionPopupWindow(final Context context, String version, String content, final String url) {
        super(context);
        // 设置布局
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dlg_version_update, null);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_dlg_confirm);
        Button btnCancel = (Button) view.findViewById(R.id.btn_dlg_cancel);
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_dlg_version);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dlg_update_content);
        tvContent.setText(content);
        tvVersion.setText(context.getString(R.string.is_version_code_tip)
                + version);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the parsed url lets the system pick the handling activity;
                // startActivity throws ActivityNotFoundException when none exists.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives key events, such as back, while shown.
        this.setFocusable(true);
        // 设置PopupWindow的背景
        ColorDrawable dw = new ColorDrawable(0x88000000);
        this.setBackgroundDrawable(dw);
    }
}
