/*
 * Callbacks a channel plugin sends to the game: the login result, a query result by type, and the
 * outcome of each payment with its order.
 */
package com.ey.sdk.base.listener;

import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;

/**
 * The game's listener for the channel plugin.
 */
public interface IChannelListener {

    void onLoginResult(UserInfo userInfo);

    void onQueryResult(String type, boolean success);

    void onPaySuccess(EasyOrder order);

    void onPayFailed(EasyOrder order, String msg);
}
