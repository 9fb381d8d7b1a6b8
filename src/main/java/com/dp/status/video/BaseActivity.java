/*
 * Listens for network connectivity-change broadcasts for as long as an activity built on this
 * class exists. A ConnectivityReceiver is registered in onCreate and unregistered in onDestroy, so
 * subclasses get this without code of their own.
 */
package com.dp.status.video;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private ConnectivityReceiver connectivityReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected void onDestroy()    {
        // This must pair with the registration in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, and skipping this call leaks the receiver.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
