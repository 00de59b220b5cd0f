package com.lorsario.xiangcai.view;

import com.flyjingfish.android_aop_annotation.Conversions;
import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

// 发消息--切面
public class ScriptTalkSendMsgInvoker implements InvokeMethod {
    @Override
    public Object invoke(Object obj, Object[] args) {
        // obj must be a ScriptTalkActivity, or the cast throws ClassCastException.
        // Only args[0] is read and converted; an empty args array throws.
        ((ScriptTalkActivity) obj).sendMsg$$316dd7ede63cbba9de272e0e1bb87d66$$AndroidAOP(Conversions.stringValue(args[0]));
        return null;
    }
}
