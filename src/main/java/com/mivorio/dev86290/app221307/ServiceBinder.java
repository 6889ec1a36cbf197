package com.mivorio.dev86290.app221307;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands the bound service itself to its connection.
 */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * Only a connection in the same process gets this object back.
     */
    final Service getService() {
        return this.service;
    }
}
