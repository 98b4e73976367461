package com.velsavex.offline.phone;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.communication.CommunicationServer;
import com.velsavex.offline.phone.communication.FtpFileServer;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.statics.Url;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.UpdateServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric picks this up in place of PhoneApplication. It plays Android's part in binding the
 * app's two services, and destroys them after each test so the next one can open the same ports.
 * It also starts a stand-in update server and points the app's server settings at it, and sends
 * the device scan to this machine.
 */
public class TestPhoneApplication extends PhoneApplication implements TestLifecycleApplication {

    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** The stand-in update and licence server the app's settings point at. */
    public UpdateServer updateServer;

    @Override
    public void onCreate() {
        try {
            updateServer = new UpdateServer().start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Constant.BASE_URL = updateServer.baseUrl();
        // No test scans the network: a test that runs a stand-in terminal points the scan at it.
        Constant.SCAN_ADDRESS = "127.0.0.9";
        Url.ONLINE_URL = updateServer.baseUrl() + "/facex";
        bind(CommunicationServer.class);
        bind(FtpFileServer.class);
        super.onCreate();
    }

    private void bind(Class<? extends Service> serviceClass) {
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass).create();
        services.add(controller);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, serviceClass),
                new ComponentName(this, serviceClass), controller.get().onBind(null));
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Ends the test as the end of the app's process would: the services close their sockets, and
     * the database session, the bound services and the event bus go.
     */
    @Override
    public void afterTest(Method method) {
        for (ServiceController<? extends Service> controller : services) {
            controller.destroy();
        }
        updateServer.stop();
        try {
            Field session = DaoUtils.class.getDeclaredField("daoSession");
            session.setAccessible(true);
            session.set(DaoUtils.getInstance(), null);
            for (String binder : new String[]{"ftpServerBinder", "communicationBinder"}) {
                Field field = CommunicationAgent.class.getDeclaredField(binder);
                field.setAccessible(true);
                field.set(CommunicationAgent.getInstance(), null);
            }
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
