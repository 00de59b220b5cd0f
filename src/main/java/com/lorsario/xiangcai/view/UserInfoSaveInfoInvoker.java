/*
 * Lets the aspect library run UserInfoSettingActivity's wrapped saveInfo method; args is never
 * read.
 */
package com.lorsario.xiangcai.view;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

/**
 * 保存用户信息--切面
 */
public class UserInfoSaveInfoInvoker implements InvokeMethod {
    @Override
    public Object invoke(Object obj, Object[] args) {
        ((UserInfoSettingActivity) obj).saveInfo$$505796e56ab390a0e557d2480e0835fb$$AndroidAOP();
        // Always returns null.
        return null;
    }
}
