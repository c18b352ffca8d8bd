package com.yy.android.tutor.biz.hiido;

/**
 * User behaviour events reported through UserBehaviorStat.
 */
public enum HiidoEvent {
	LOGINPAGE_LOGIN,
	LOGINPAGE_FORGOT,
	PERSONCENTER_USERAGREEMENT,
	PERSONCENTER_LOGOUT;

	public String eventId() {
		return name();
	}
}
