package com.galrobex.huobao.huobaoapplication.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;

/**
 * 公用的登录信息、键盘、价格输入、消息红点方法，以及各个回调接口。
 */
public class YYUtils {

    public interface DataCallBack {
        boolean selectCallBack(int oneClass, int type);
    }

    public interface DeletePicCallBack {
        void deletePicAndRefresh(int position);
    }

    public interface RefreshUICallBack {
        void refreshUi();
    }

    public interface CollectionCallBack {
    }

    public static String getLoginUserId(Context context) {
        return context.getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("userId", "");
    }

    public static String getLoginUserToken(Context context) {
        return context.getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("token", "");
    }

    public static boolean isLogged(Context context) {
        return "Login success.".equals(context.getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("retMsg", ""));
    }

    public static void hideKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 价格输入框：小数点后最多两位
     */
    public static void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (text.contains(".") && text.length() - 1 - text.indexOf(".") > 2) {
                    editText.setText(text.substring(0, text.indexOf(".") + 3));
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 有未读消息时显示红点
     */
    public static void showRedDot(ImageView iv_msgDot) {
        if (EMClient.getInstance().chatManager().getUnreadMessageCount() > 0) {
            iv_msgDot.setVisibility(View.VISIBLE);
        } else {
            iv_msgDot.setVisibility(View.GONE);
        }
    }
}
