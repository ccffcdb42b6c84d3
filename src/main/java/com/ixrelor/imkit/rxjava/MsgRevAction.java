/*
 * Subscriber action for the debounced IMBus stream: on CODE_IM_SESSION_UPDATE it asks
 * MessageCallBack to refresh sessions, and it ignores every other code.
 */
package com.ixrelor.imkit.rxjava;

import com.ixrelor.imkit.callback.MessageCallBack;

import rx.functions.Action1;

public class MsgRevAction implements Action1<IMEvents> {

    @Override
    public void call(IMEvents imEvents) {
        switch (imEvents.code) {
            case IMEvents.CODE_IM_SESSION_UPDATE:
                MessageCallBack.getInstance().notifySession();
                break;
            default:
                break;
        }
    }
}
