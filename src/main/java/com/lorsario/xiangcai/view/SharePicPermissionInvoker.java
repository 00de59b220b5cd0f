/*
 * Lets the aspect library run ShareActivity's wrapped save-picture method; obj must be a
 * ShareActivity or the cast throws.
 */
package com.lorsario.xiangcai.view;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

/**
 * 分享页面保存图片--切面
 */
public class SharePicPermissionInvoker implements InvokeMethod {

    @Override
    public Object invoke(Object obj, Object[] args) {
        ((ShareActivity) obj).savePicPermissions$$a728f14555d4472937b38c78b1b752a2$$AndroidAOP();
        return null;
    }
}
