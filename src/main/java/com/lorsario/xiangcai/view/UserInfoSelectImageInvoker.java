/*
 * Lets the aspect library run UserInfoSettingActivity's wrapped selectImage method, casting obj
 * and ignoring args.
 */
package com.lorsario.xiangcai.view;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

/**
 * 选择用户头像--切面
 */
public class UserInfoSelectImageInvoker implements InvokeMethod {

    @Override
    public Object invoke(Object obj, Object[] args) {
        ((UserInfoSettingActivity) obj).selectImage$$505796e56ab390a0e557d2480e0835fb$$AndroidAOP();
        // The result is always null.
        return null;
    }
}
