package com.edu.eduaccount;

import com.edu.eduaccount.model.EduAccountLoginResult;

public interface IEduAccountHandler {

    /**
     * Login message feedback: The SDK calls this function to notify the client of relevant information after calling
     * the interface to log in.
     *
     * @param loginRst login result
     */
    void onLogin(EduAccountLoginResult loginRst);

    /**
     * Logout message feedback: The SDK calls this function to notify the client of related information
     * after calling the logout interface.
     *
     * @param error error code
     */
    void onLogout(Constants.EDUACCOUNT_ERROR_CODE error);

    /**
     * The message of kicking out the user: when there are other clients logging with the user, the current client
     * will be kicked out, and the SDK layer will call the function to notify the client
     */
    void onKickedOff();

    /**
     * Get the corresponding SMS verification code to inform the client of the status of obtaining the authentication code.
     *
     * @param error error code
     */
    void onGetSmsCode(Constants.EDUACCOUNT_ERROR_CODE error);

    /**
     * Get the forgotten password authentication code corresponding to the email to inform the client of the status of obtaining the authentication code.
     *
     * @param error error code
     */
    void onRecoverPassword(Constants.EDUACCOUNT_ERROR_CODE error);

    /**
     * Register the message of getting authentication code corresponding to the mailbox: inform the client of the status of obtaining the authentication code by function.
     *
     * @param error error code
     */
    void onGetRegisterEmailVerifyCode(Constants.EDUACCOUNT_ERROR_CODE error);

    /**
     * Register the message of the mailbox: when calling the mailbox registration interface, notify the client of the
     * current related information.
     *
     * @param loginRst registration result
     */
    void onRegisterEmailAccount(EduAccountLoginResult loginRst);

    /**
     * Response when the network status changes, reconnection status has been checked, successfully reconnected, etc.
     *
     * @param status Please refer to the STATUS_ parameter for details
     */
    void onStatus(int status);

}
