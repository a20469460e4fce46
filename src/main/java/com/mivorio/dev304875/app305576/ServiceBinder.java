/*
 * Binder holding one Service, so a client that receives it can call getService() for that
 * instance.
 */
package com.mivorio.dev304875.app305576;

import android.app.Service;
import android.os.Binder;

final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    final Service getService() {
        return this.service;
    }
}
