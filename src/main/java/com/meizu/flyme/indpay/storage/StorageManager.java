/*
 * Stores the payment ticket and the server device info encrypted in one private preferences file,
 * and caches each in a static field. getTicket reuses a stored ticket that is still within its age
 * window and otherwise asks KeyManager for a new one, then stores it encrypted with the time. The
 * device-info methods read, replace or blank the three stored fields, and each write resets the
 * cache so the next read reloads from storage. All public methods synchronize on the class.
 */
package com.meizu.flyme.indpay.storage;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.indpay.log.Loger;
import com.meizu.flyme.indpay.secure.Encryption;
import com.meizu.flyme.indpay.secure.KeyManager;

public class StorageManager {
    private static final String prefFileName = "ind_pay_info_storage";

    private static final String ticketName = "ticket";
    private static final String ticketTimeName = "ticket_time";
    private static final String didName = "did";
    private static final String clientKeyName = "client_key";
    private static final String clientSignKeyName = "client_sign_key";


    /**
     * 票据有效期
     */
    private static final int ticketValidityMillis = 1000 * 60 * 60 * 24 * 2;

    /**
     * An empty value means no ticket is loaded. Once set, it is returned for the rest of the
     * process without its age being checked again.
     */
    private static String cachedTicket = "";
    private static ServerDeviceInfo cachedServerDeviceInfo;

    public synchronized static String getTicket(Context context) {
        SharedPrefer prefer = openPrefer(context);

        if (TextUtils.isEmpty(cachedTicket)) {
            String encryptedTicket = prefer.read().getString(ticketName, null);
            String ticket = null;
            if (!TextUtils.isEmpty(encryptedTicket)) {
                long ticketTime = prefer.read().getLong(ticketTimeName, 0);
                // The window is 1000*60*60*24*2 = 172,800,000 ms, two days. A ticket saved one day
                // ago (86,400,000 ms) is decrypted. Math.abs means a saved time ahead of the clock
                // is also accepted if it is within two days.
                if (Math.abs(System.currentTimeMillis() - ticketTime) <= ticketValidityMillis) {
                    ticket = Encryption.decrypt2str(context, encryptedTicket);
                }
            }

            // Reached when nothing was stored, the ticket expired, or decryption gave nothing. A
            // new ticket is generated and saved with the current time.
            if (TextUtils.isEmpty(ticket)) {
                long millis = System.currentTimeMillis();
                cachedTicket = KeyManager.newTicket(context);
                Loger.e("generate t using time :" + (System.currentTimeMillis() - millis));
                // If generation returns null, null is returned and the cache stays empty, so the
                // next call tries again.
                if (cachedTicket != null) {
                    encryptedTicket = Encryption.encrypt2str(context, cachedTicket);
                    if (encryptedTicket != null) {
                        prefer.edit().putString(ticketName, encryptedTicket).putLong(ticketTimeName, System.currentTimeMillis()).apply();
                    }
                }
            } else {
                cachedTicket = ticket;
            }
        }
        return cachedTicket;
    }

    public synchronized static ServerDeviceInfo getServerDeviceInfo(Context context) {
        // The loaded object is cached even if some fields are missing, and it stays cached until a
        // save or clear resets it.
        if (cachedServerDeviceInfo == null) {
            SharedPrefer prefer = openPrefer(context);
            cachedServerDeviceInfo =
                    new ServerDeviceInfo(Encryption.decrypt2str(context, prefer.read().getString(didName, null)),
                            Encryption.decrypt2str(context, prefer.read().getString(clientKeyName, null)),
                            Encryption.decrypt2str(context, prefer.read().getString(clientSignKeyName, null))
                    );
        }
        return cachedServerDeviceInfo.isDataIntegrity() ? cachedServerDeviceInfo : null;
    }

    public synchronized static void saveServerDeviceInfo(Context context, ServerDeviceInfo info) {
        SharedPrefer prefer = openPrefer(context);
        String did = Encryption.encrypt2str(context, info.getDid());
        String clientKey = Encryption.encrypt2str(context, info.getClientKey());
        String clientSignKey = Encryption.encrypt2str(context, info.getClientSignKey());

        prefer.edit().putString(didName, did).putString(clientKeyName, clientKey)
                .putString(clientSignKeyName, clientSignKey).apply();
        // apply updates the in-memory preferences at once, so clearing the cache here makes the
        // next getServerDeviceInfo decrypt the new values.
        cachedServerDeviceInfo = null;
    }

    public synchronized static void clearServerDeviceInfo(Context context) {
        SharedPrefer prefer = openPrefer(context);

        prefer.edit().putString(didName, "").putString(clientKeyName, "")
                .putString(clientSignKeyName, "").apply();
        cachedServerDeviceInfo = null;
    }

    private static SharedPrefer openPrefer(Context context) {
        // A fresh wrapper is built per call and pointed at this file before any read, so no cached
        // preferences or editor carry over between calls.
        return SharedPrefer.from(context).open(prefFileName);
    }



}
