package com.cybelio.android;

import android.content.Context;

/**
 * UDP transport handed to Network.sendAndReceive next to NetworkTCP; every exchange goes over TCP.
 */
class NetworkUDP {
    NetworkUDP(Context context) {
    }
}
