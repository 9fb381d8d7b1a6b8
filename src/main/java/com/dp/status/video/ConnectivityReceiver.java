/*
 * Shows the no-connection toast whenever a broadcast arrives and AppUtils reports no usable
 * network. A broadcast received while the network is present does nothing, so reconnection is
 * never announced.
 */
package com.dp.status.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sky.editor.dpvideo.R;

/**
 * Registered by BaseActivity for connectivity changes: tells the user when the network is gone.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showToast(context, context.getString(R.string.no_internet_connection));
        }
    }
}
