/*
 * Interprets a server return code and shows non-success codes to the user as a toast.
 */
package com.galrobex.huobao.huobaoapplication.utils;

import android.content.Context;
import android.widget.Toast;

public class HttpUtils {

    /**
     * Returns true only for retcode 0; any other value, -2 and -1 included, shows a short toast of
     * the code followed by msg and returns false.
     */
    public static boolean checkRetCode(Context context, int retcode, String msg) {
        boolean flag = false;
        switch (retcode) {
            case -2:
                Toast.makeText(context, retcode + msg, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(context, retcode + msg, Toast.LENGTH_SHORT).show();
                break;
            case 0:
                flag = true;
                break;
            default:
                Toast.makeText(context, retcode + msg, Toast.LENGTH_SHORT).show();
                break;
        }
        return flag;
    }

}
