/*
 * Sends log strings to a remote logging service over Binder and holds them in memory while no
 * service is bound. The one shared helper must get a Context through init before the first
 * commitLog, because sending uses that context to resolve and bind the service. Each commit checks
 * for a bound service; if there is none, it starts a bind and queues the log. The connection
 * callback then stores the service proxy and drains the queue oldest first by committing each
 * entry again. The queue is capped by dropping the oldest entry.
 */
package com.yunos.tv.advert.sdk.teamwork;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.yunos.tv.advert.sdk.log.AdLog;

import java.util.ArrayList;

public class AdLogHelper {
    private static AdLogHelper instance = null;
    private static Object lock = new Object();

    /**
     * Oldest first: entries are taken from index 0 both when flushed and when trimmed.
     */
    ArrayList pendingLogs;      //待发出的log，可能由于service未上线
    IAdLoggerService service;
    private Context context;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            AdLog.d("AdLogHelper:", "service connected");
            synchronized (AdLogHelper.this) {
                service = IAdLoggerService.Stub.asInterface(binder);
            }

            //发送遗留的日志
            while (!pendingLogs.isEmpty() && service != null) {
                // Each entry goes back through sendOrQueue, so a send that throws drops the proxy
                // and puts the log back at the tail; the loop then ends because service is null.
                String log = (String) pendingLogs.remove(0);
                commitLog(log);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName comp) {
            AdLog.d("AdLogHelper:", "service disconnected");
            synchronized (AdLogHelper.this) {
                // With the reference cleared, the next commit rebinds and queues its log.
                service = null;
            }
        }
    };

    private AdLogHelper() {
        pendingLogs = new ArrayList();
        service = null;
        this.context = null;
    }

    public static AdLogHelper getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (lock) {
            if (instance == null) {
                instance = new AdLogHelper();
            }
        }
        return instance;
    }

    /**
     * Must be called before the first commit, since sendOrQueue dereferences context whenever no
     * service is bound.
     */
    public void init(Context context) {
        this.context = context;
    }

    public boolean commitLog(String data) {
        return sendOrQueue(data);
    }

    /**
     * Returns the remote service's answer when the call goes through, and false whenever the log
     * ends up queued instead.
     */
    private synchronized boolean sendOrQueue(String log) {
        boolean svcOk = false;
        synchronized (this) {
            svcOk = service != null;
        }
        if (!svcOk) {
            AdLog.d("AdLogHelper:", "try connect service");
            //试着连接服务
            Intent i = new Intent();
            i.setAction("com.yunos.intent.advert");
            // Android 5.0 and later bind only explicit intents, so the service that answers the
            // action is named; with none installed the log stays queued. Binding completes
            // asynchronously, so this log usually still goes to the queue and is flushed in
            // onServiceConnected.
            ResolveInfo info = context.getPackageManager().resolveService(i, 0);
            if (info != null) {
                i.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
                context.bindService(i, connection, Context.BIND_AUTO_CREATE);
            }
        }

        //发送记录
        boolean sentOk = false;
        if (service != null) {
            try {
                sentOk = service.commitLog(log);
                return sentOk;
            } catch (RemoteException e) {
                AdLog.e("AdLogHelper:", "RemoteException", e);
                // The dead proxy is dropped so that the next commit tries to bind again, and this
                // log falls through to the queue.
                service = null;
            }
        }

        //写入待发送队列
        if (pendingLogs.size() > 1024) {
            //丢弃最老的记录，避免service长时间不存在导致无限膨胀
            AdLog.e("AdLogHelper:", "remote service disappears too long, discard one log");
            // The size is checked before adding, so the list peaks at 1025: with 1025 queued, the
            // oldest is removed and the new log added, leaving 1025 again.
            pendingLogs.remove(0);
        }

        pendingLogs.add(log);

        return sentOk;
    }
}
