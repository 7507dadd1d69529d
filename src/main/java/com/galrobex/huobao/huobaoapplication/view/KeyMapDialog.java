/*
 * Bottom-anchored input dialog with one text field and a send button. The constructor supplies the
 * hint and the listener. On send, non-empty trimmed text opens a modal progress dialog and is
 * handed to the listener. The caller ends the wait with hideProgressDialog. The input dialog
 * itself is not dismissed by sending.
 */
package com.galrobex.huobao.huobaoapplication.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrobex.huobao.huobaoapplication.R;

/**
 * 底部弹出的输入框，点击发送后显示进度，直到调用 hideProgressDialog()
 */
public class KeyMapDialog extends DialogFragment {

    private String hintText;
    private SendBackListener sendBackListener;
    /**
     * Reassigned on each send; hideProgressDialog dismisses only the latest one.
     */
    private ProgressDialog progressDialog;

    public interface SendBackListener {
        void sendBack(String inputText);
    }

    public KeyMapDialog(String hintText, SendBackListener sendBackListener) {
        this.hintText = hintText;
        this.sendBackListener = sendBackListener;
    }

    /** Used when the system makes the dialog again (after a rotation or a restore); it has no hint or listener then, so onCreate closes it. */
    public KeyMapDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sendBackListener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature is requested before setContentView, as Dialog requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_key_map, null);
        final EditText et_content = (EditText) view.findViewById(R.id.et_content);
        Button btn_send = (Button) view.findViewById(R.id.btn_send);
        et_content.setHint(hintText);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_content.getText().toString().trim();
                // Whitespace-only input counts as empty: it shows a toast and the listener is not
                // called.
                if (text.isEmpty()) {
                    Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Assigned before sendBack, so a listener that calls hideProgressDialog, even from
                // inside sendBack, dismisses this dialog.
                progressDialog = ProgressDialog.show(getActivity(), "", "正在发送...");
                sendBackListener.sendBack(text);
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Full-width, wrap-height window pinned to the bottom, with the soft keyboard shown when
        // the dialog opens.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    /**
     * Before any send this does nothing.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
