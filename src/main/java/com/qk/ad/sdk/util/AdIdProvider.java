/*
 * Fetches the device advertising id, first through AdvertisingIdClient and otherwise by binding to
 * the Play services identifier service and reading the id with raw Binder transactions. A freshly
 * fetched id is saved with SdkStorage, and the saved id is returned when none can be fetched.
 * getAdIdService waits for the service to connect, so it refuses to run on the main thread;
 * AdIdServiceConnection hands its binder to AdIdServiceProxy at most once.
 */
package com.qk.ad.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.qk.ad.sdk.callback.AdIdCallback;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdIdProvider {

    /**
     * Falls back to the direct service when AdvertisingIdClient returns null, returns an empty id,
     * or throws.
     */
    static String fetchAdvertisingId(Context context, AdIdCallback callback) {
        String advertiserId = null;

        try {
            // Class.forName throws when the AdvertisingIdClient class is absent, which sends
            // control straight to the direct-service fallback in the catch.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                advertiserId = adInfo.getId();
                if ((advertiserId == null) || (advertiserId.length() == 0)) {
                    AdIdInfo info = getAdIdService(context);
                    if (info != null)
                        advertiserId = info.getAdvertisingId();
                }
            } else {
                AdIdInfo info = getAdIdService(context);
                if (info != null)
                    advertiserId = info.getAdvertisingId();
            }

        } catch (Throwable throwable) {
            try {
                AdIdInfo info = getAdIdService(context);
                if (info != null)
                    advertiserId = info.getAdvertisingId();

            } catch (Throwable cause) {
                // If the fallback also throws, for example when called on the main thread, the
                // saved id is returned at once and nothing is written.
                return (String) SdkStorage.read(context, "qk_ad_sdk_adid", "advertiserId", "");
            }
        }

        // backup marks an id that was read from storage, so it is not written back. Example: a
        // fetched "" reads the saved id and sets backup, so no write happens; a fetched non-empty
        // id is written.
        boolean backup = false;

        // Fall back to the stored id when none could be fetched
        if ((advertiserId == null) || (advertiserId.length() == 0)) {
            advertiserId = (String) SdkStorage.read(context, "qk_ad_sdk_adid", "advertiserId", "");
            backup = true;
        }

        if (!backup)
            if ((advertiserId != null) && (advertiserId.length() != 0))
                SdkStorage.write(context, "qk_ad_sdk_adid", "advertiserId", advertiserId);

        return advertiserId;
    }

    /**
     * Must run off the main thread because takeBinder blocks until the service connects. Throws if
     * package com.android.vending is not installed or if the bind fails.
     */
    public static AdIdInfo getAdIdService(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Cannot be called from the main thread");

        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        AdIdServiceConnection connection = new AdIdServiceConnection();
        Intent intent = new Intent(
                "com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!(context.bindService(intent, connection, Context.BIND_AUTO_CREATE)))
            throw new IOException("Google Play connection failed");
        try {
            AdIdServiceProxy proxy = new AdIdServiceProxy(connection.takeBinder());
            return new AdIdInfo(proxy.getAdId(),
                    proxy.getLimitAdTracking(true));
        } catch (Exception e) {
            throw e;
        } finally {
            // Unbinding in finally releases the connection whether the reads succeed or throw.
            context.unbindService(connection);
        }
    }

    public static final class AdIdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdIdInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }

        public String getAdvertisingId() {
            return this.advertisingId;
        }
    }

    /**
     * Receives the binder in onServiceConnected and hands it to the waiting caller through a
     * one-slot queue.
     */
    private static final class AdIdServiceConnection implements
            ServiceConnection {
        boolean consumed = false;

        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Blocks until onServiceConnected has put a binder. The consumed flag allows one take per
         * connection; a second call throws IllegalStateException.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (this.consumed)
                throw new IllegalStateException();
            this.consumed = true;
            return this.binderQueue.take();
        }
    }

    private static final class AdIdServiceProxy implements IInterface {
        private IBinder binder;

        public AdIdServiceProxy(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        public String getAdId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token is written first; readException then rethrows any remote
                // error before the result is read.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public boolean getLimitAdTracking(boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The flag is sent as int 1 or 0, and any nonzero reply int is read as true.
                data.writeInt(flag ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
