package com.velsavex.offline.phone;

import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;

import standin.Terminal;

import static org.junit.Assert.assertTrue;

/**
 * Rows and devices the tests start from.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** A device bound to the given manager, as binding stores it. */
    public static BindDevice bound(String id, String manager) {
        BindDevice device = new BindDevice();
        device.setDeviceID(id);
        device.setManagerId(manager);
        device.setDeviceType(19);
        device.setDeviceName("device" + id.substring(id.length() - 2));
        device.setPermissionDepartment("");
        device.setPassword("123456");
        device.setTempMode(2);
        device.setDate(System.currentTimeMillis());
        DaoUtils.getInstance().getDaoSession().getBindDeviceDao().insert(device);
        return device;
    }

    /** A classification as the classify screen stores it. */
    public static VelsavexClassify classify(String id, String name) {
        VelsavexClassify classify = new VelsavexClassify();
        classify.setClassifyId(id);
        classify.setClassifyName(name);
        DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().insert(classify);
        return classify;
    }

    /** A device bound to this phone whose stand-in has connected and been sent its settings (21). */
    public static Terminal connected(String id, String address) throws Exception {
        bound(id, Constant.managerId);
        Terminal terminal = new Terminal(id, 19, address);
        terminal.managerId = Constant.managerId;
        terminal.start();
        // The phone opens its TCP port on a worker thread after the app starts: try until it takes the link.
        assertTrue(Screens.waitFor(() -> {
            terminal.connect();
            return terminal.isConnected();
        }, 5000));
        assertTrue(Screens.waitFor(() -> terminal.received(21).size() > 0, 5000));
        return terminal;
    }
}
