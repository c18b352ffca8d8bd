/*
 * Callback for a multi-step login flow: step changes, success, failure with an ErrorCategory,
 * hardware token results, picture code delivery and refresh, and SMS code sending by index. Nested
 * enums name the error categories, login states and login steps.
 */
package com.edu.base.edubase.callbacks;

public interface LoginCallback {
	public enum ErrorCategory {
		Passport, Password, Token, Other, UdbBan, Version
	}

	public enum LoginState {
		UnLogin, UDBLogining, APILogining, LoginFailed, LoginSuccess
	}

	public enum LoginStep {
		Begin, Validation, UDBLogin, ApiLogin, Done
	}

	void onCreditLoginFailed(int code, String msg);

	void onHardwareToken(String hardHash, String hardToken);

	void onHardwareTokenError();

	void onLoginFailed(ErrorCategory category, String msg);

	void onLoginStepChanged(LoginStep step);

	void onLoginSuccess();

	void onPicCode(String yyno, String hardHash, byte[] code);

	void onPicCodeError(String yyno, String hardHash, byte[] code);

	void onRefreshPicCode(int index, byte[] code);

	void onSendSmsCodeFailed(int index, String num);

	void onSendSmsCodeSuccess(int index, String num);
}
