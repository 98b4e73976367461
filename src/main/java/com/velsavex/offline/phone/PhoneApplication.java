package com.velsavex.offline.phone;

import android.app.Application;
import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.helper.AttendanceSyncHelper;
import com.velsavex.offline.phone.helper.ClassifySyncHelper;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
import com.velsavex.offline.phone.helper.LogSyncHelper;
import com.velsavex.offline.phone.helper.MediaLoader;
import com.velsavex.offline.phone.helper.UserSyncHelper;
import com.velsavex.offline.phone.helper.VisitorSyncHelper;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.statics.Language;
import com.velsavex.offline.phone.utils.LocaleUtil;
import com.velsavex.offline.phone.utils.SpUtil;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

/**
 * Starts what the screens and the communication service rely on, in the order they need it.
 */
public class PhoneApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The socket threads query the database as soon as a device connects.
        DaoUtils.getInstance().init(this);
        // WelcomeActivity creates the id on the first launch; a screen restored straight after a
        // process restart must still see it.
        Constant.managerId = getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).getString(Constant.SP_GROUP_ID, "");
        LocaleUtil.updateLocale(this, SpUtil.getInt(this, Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE));
        ToastUtils.init(this);
        // CommunicationAgent.init clears its listeners, so the helpers register after it.
        CommunicationAgent.getInstance().init(this);
        DeviceMessageSyncHelper.getInstance().init(this);
        ClassifySyncHelper.getInstance().init(this);
        UserSyncHelper.getInstance().init(this);
        VisitorSyncHelper.getInstance().init(this);
        AttendanceSyncHelper.getInstance().init(this);
        LogSyncHelper.getInstance().init(this);
        Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(new MediaLoader()).build());
    }
}
