package com.talnetec.ixvaren.ui.scan.pre_handler;

import android.app.Activity;

/**
 * 在询问服务器之前，就地认领能识别的二维码
 */
public interface IQRCodePreHandler {

    /**
     * @return true 表示已处理，不再交给服务器识别
     */
    boolean handleQRCode(Activity activity, String code);
}
