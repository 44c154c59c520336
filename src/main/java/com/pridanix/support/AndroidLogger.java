/*
 * Routes engine log calls to android.util.Log under the shared Ge.TAG tag: i maps to info, v to
 * verbose, and both e overloads to error.
 */
package com.pridanix.support;

import fabrica.ge.Ge;
import fabrica.ge.utils.Log;

public class AndroidLogger implements Log {
    @Override
    public void i(String msg) {
        android.util.Log.i(Ge.TAG, msg);
    }

    @Override
    public void v(String msg) {
        android.util.Log.v(Ge.TAG, msg);
    }

    @Override
    public void s(String statusMsg) {
        android.util.Log.v(Ge.TAG, statusMsg);
    }

    @Override
    public void e(String msg) {
        android.util.Log.e(Ge.TAG, msg);
    }

    @Override
    public void e(String msg, Throwable e) {
        android.util.Log.e(Ge.TAG, msg, e);
    }
}
