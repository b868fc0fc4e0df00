/*
 * Stand-in for the QuickGame SDK's login outcome (see QuickGameManager): state code 1 is a signed-in
 * user.
 */
package com.torrora.android.sdk.model;

public class QGUserHolder {
    private final int stateCode;

    public QGUserHolder(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }
}
