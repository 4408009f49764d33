package com.dorlebex.events;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;

import org.greenrobot.eventbus.Subscribe;

/** Registered on the default EventBus; hands the SDK's messages to the app's listener. */
public class SDKGeneralEventSignObj {

    private SDKEventListener mListener;

    public void setSDKListener(SDKEventListener listener) {
        mListener = listener;
    }

    @Subscribe
    public void onEventMessage(EventMessage message) {
        if (message.getType() == EventMessage.MessageType.INIT_SDK) {
            mListener.onInitSuccess();
        } else {
            mListener.onInitFailed(message.getType());
        }
    }
}
