/*
 * Builds one DAO instance per entity type for a single database and exposes them through getters.
 * The constructor takes the per-DAO configs registered by DaoMaster and clones each one so that
 * this session gets its own identity scope. It then creates the DAO bound to this session and
 * registers it under its entity class, so the base session's generic entity methods can find it.
 * Because the configs are cloned, each session has its own entity cache.
 */
package com.velsavex.offline.phone.greendao.gen;

import com.velsavex.offline.phone.bean.AttendanceSetting;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.bean.FaceData;
import com.velsavex.offline.phone.bean.PeopleAttendanceLog;
import com.velsavex.offline.phone.bean.PersonAttendanceDetailLog;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.bean.VelsavexVisitor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session over all DAOs of the schema.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These final fields are set once in the constructor, and the getters return these same
     * instances for the session's lifetime.
     */
    private final BindDeviceDao bindDeviceDao;
    private final VelsavexClassifyDao velsavexClassifyDao;
    private final VelsavexUserDao velsavexUserDao;
    private final DetectLogDao detectLogDao;
    private final FaceDataDao faceDataDao;
    private final VelsavexVisitorDao velsavexVisitorDao;
    private final AttendanceSettingDao attendanceSettingDao;
    private final PeopleAttendanceLogDao peopleAttendanceLogDao;
    private final PersonAttendanceDetailLogDao personAttendanceDetailLogDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class that DaoMaster did not register, and clone would then
        // throw a NullPointerException. Cloning leaves the shared config in DaoMaster untouched,
        // so the next step changes only this session's copy.
        DaoConfig bindDeviceDaoConfig = daoConfigMap.get(BindDeviceDao.class).clone();
        // With Session type, two loads of key 5 through this DAO in this session yield the same
        // object; with IdentityScopeType.None there is no cache and each load builds a new object.
        bindDeviceDaoConfig.initIdentityScope(type);
        bindDeviceDao = new BindDeviceDao(bindDeviceDaoConfig, this);
        // The map is keyed by entity class, so an insert or delete called on the session with a
        // BindDevice object is routed to bindDeviceDao.
        registerDao(BindDevice.class, bindDeviceDao);

        DaoConfig velsavexClassifyDaoConfig = daoConfigMap.get(VelsavexClassifyDao.class).clone();
        velsavexClassifyDaoConfig.initIdentityScope(type);
        velsavexClassifyDao = new VelsavexClassifyDao(velsavexClassifyDaoConfig, this);
        registerDao(VelsavexClassify.class, velsavexClassifyDao);

        DaoConfig velsavexUserDaoConfig = daoConfigMap.get(VelsavexUserDao.class).clone();
        velsavexUserDaoConfig.initIdentityScope(type);
        velsavexUserDao = new VelsavexUserDao(velsavexUserDaoConfig, this);
        registerDao(VelsavexUser.class, velsavexUserDao);

        // Each block repeats the same clone, scope, construct and register steps. A new entity
        // type needs its own block here, a final field and a getter.
        DaoConfig detectLogDaoConfig = daoConfigMap.get(DetectLogDao.class).clone();
        detectLogDaoConfig.initIdentityScope(type);
        detectLogDao = new DetectLogDao(detectLogDaoConfig, this);
        registerDao(DetectLog.class, detectLogDao);

        DaoConfig faceDataDaoConfig = daoConfigMap.get(FaceDataDao.class).clone();
        faceDataDaoConfig.initIdentityScope(type);
        faceDataDao = new FaceDataDao(faceDataDaoConfig, this);
        registerDao(FaceData.class, faceDataDao);

        DaoConfig velsavexVisitorDaoConfig = daoConfigMap.get(VelsavexVisitorDao.class).clone();
        velsavexVisitorDaoConfig.initIdentityScope(type);
        velsavexVisitorDao = new VelsavexVisitorDao(velsavexVisitorDaoConfig, this);
        registerDao(VelsavexVisitor.class, velsavexVisitorDao);

        DaoConfig attendanceSettingDaoConfig = daoConfigMap.get(AttendanceSettingDao.class).clone();
        attendanceSettingDaoConfig.initIdentityScope(type);
        attendanceSettingDao = new AttendanceSettingDao(attendanceSettingDaoConfig, this);
        registerDao(AttendanceSetting.class, attendanceSettingDao);

        DaoConfig peopleAttendanceLogDaoConfig = daoConfigMap.get(PeopleAttendanceLogDao.class).clone();
        peopleAttendanceLogDaoConfig.initIdentityScope(type);
        peopleAttendanceLogDao = new PeopleAttendanceLogDao(peopleAttendanceLogDaoConfig, this);
        registerDao(PeopleAttendanceLog.class, peopleAttendanceLogDao);

        DaoConfig personAttendanceDetailLogDaoConfig = daoConfigMap.get(PersonAttendanceDetailLogDao.class).clone();
        personAttendanceDetailLogDaoConfig.initIdentityScope(type);
        personAttendanceDetailLogDao = new PersonAttendanceDetailLogDao(personAttendanceDetailLogDaoConfig, this);
        registerDao(PersonAttendanceDetailLog.class, personAttendanceDetailLogDao);
    }

    /**
     * Each getter returns the instance built in the constructor, never null and never a fresh one.
     */
    public BindDeviceDao getBindDeviceDao() {
        return bindDeviceDao;
    }

    public VelsavexClassifyDao getVelsavexClassifyDao() {
        return velsavexClassifyDao;
    }

    public VelsavexUserDao getVelsavexUserDao() {
        return velsavexUserDao;
    }

    public DetectLogDao getDetectLogDao() {
        return detectLogDao;
    }

    public FaceDataDao getFaceDataDao() {
        return faceDataDao;
    }

    public VelsavexVisitorDao getVelsavexVisitorDao() {
        return velsavexVisitorDao;
    }

    public AttendanceSettingDao getAttendanceSettingDao() {
        return attendanceSettingDao;
    }

    public PeopleAttendanceLogDao getPeopleAttendanceLogDao() {
        return peopleAttendanceLogDao;
    }

    public PersonAttendanceDetailLogDao getPersonAttendanceDetailLogDao() {
        return personAttendanceDetailLogDao;
    }

}
