package com.lorsario.xiangcai.view;

import invoker.ObjectInvoker;

/**
 * 保存用户信息--切面
 */
public class UserInfoSaveInfoInvoker implements ObjectInvoker {
    @Override
    public Object invoke(Object obj, Object[] args) {
        UserInfoSettingActivity userInfoSettingActivitys = (UserInfoSettingActivity) obj;
        userInfoSettingActivitys.saveInfo$$505796e56ab390a0e557d2480e0835fb$$AndroidAOP();
        // Always returns null, so callers of invoke get no value back.
        return null;
    }
}
