/*
 * Declares no members of its own, so it behaves exactly like AttachPic apart from its type.
 */
package com.talnetec.ixvaren.ui.model;

import com.talnetec.ixvaren.model.AttachPic;

/**
 * 已上传到服务器的附件图片（WeiboBiz.uploadPic 的结果）；getJsonString 为服务器返回的描述，
 * 发布时原样放进附件数组
 */
public class AddedAttachment extends AttachPic {
    private static final long serialVersionUID = 1L;
}
