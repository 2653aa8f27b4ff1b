/*
 * Receives a WOKerInterface whenever one is handed over as updated.
 */
package com.brabevex.connectionlayer.model;

public interface WOKerCallback {

    void updateWOKer(WOKerInterface wokerInterface);
}
