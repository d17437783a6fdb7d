/*
 * Builds a greenDAO session that owns one DAO for KaguPhones records, with its own identity scope
 * set up on a copied DaoConfig; clear() empties the entities cached in that scope.
 */
package com.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
	
	private final DaoConfig kaguPhonesDaoConfig;
	private final KaguPhonesDao kaguPhonesDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning keeps this session's identity scope apart from other sessions built from the
		// same config map.
		kaguPhonesDaoConfig = daoConfigMap.get(KaguPhonesDao.class).clone();
		kaguPhonesDaoConfig.initIdentityScope(type);

		kaguPhonesDao = new KaguPhonesDao(kaguPhonesDaoConfig, this);

		registerDao(KaguPhones.class, kaguPhonesDao);
	}

	public void clear() {
		kaguPhonesDaoConfig.getIdentityScope().clear();
	}

	public KaguPhonesDao getKaguPhonesDao() {
		return kaguPhonesDao;
	}

}
