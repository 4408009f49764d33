package com.dorlebex.sdk.api.interfaces;

import com.dorlebex.sdk.api.general.EventMessage;

/** The app's listener for the end of `DorlebexSDK.initialize`. */
public interface SDKEventListener {

    void onInitSuccess();

    void onInitFailed(EventMessage.MessageType failure);
}
