/*
 * Maps numeric error codes to named constants and display text: negative codes, 4xx/5xx HTTP
 * statuses, and codes from 1000 up. A static map built once from values() serves code lookups;
 * codeOf returns the constant and descOf the text, each with its own fallback for unknown codes.
 * Text comes from an Android string resource when the constant has one, otherwise from the
 * constant name and code.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;

import java.util.HashMap;
import java.util.Map;

public enum  ApiError {
    NetworkError(-1, R.string.network_error),
    ConversionError(-2, R.string.conversion_error),
    UndefineError(-3, R.string.undefine_error),
    UnexpectedError(-4, R.string.unexpected_error),

    ResponseNil(-5, R.string.response_nil),
    SocketTimeout(-6, R.string.socket_timeout_error),

    /**
     * HTTP status constants carry resource id 0, so getDesc always falls back to name and code for
     * them; for example NotFound gives NotFound(404).
     */
    BadRequest (400, 0),
    Unauthorized(401, 0),
    PaymentRequired(402, 0),
    Forbidden(403, 0),
    NotFound(404, 0),
    MethodNotAllowed(405, 0),
    NotAcceptable(406, 0),
    ProxyAuthenticationRequired(407, 0),
    RequestTimeout(408, 0),
    Conflict(409, 0),
    Gone(410, 0),
    LengthRequired(411, 0),
    PreconditionFailed(412, 0),
    RequestEntityTooLarge(413, 0),
    RequestUriTooLong(414, 0),
    UnsupportedMediaType(415, 0),
    RequestedRangeNotSatisfiable(416, 0),
    ExpectationFailed(417, 0),
    ImATeapot(418, 0),
    ThereAreTooManyConnectionsFromYourInternetAddress(421, 0),
    UnprocessableEntity(422, 0),
    Locked(423, 0),
    FailedDependency(424, 0),
    UnorderedCollection(425, 0),
    UpgradeRequired(426, 0),
    RetryWith(449, 0),

    InternalServerError(500, 0),
    NotImplemented(501, 0),
    BadGateway(502, 0),
    ServiceUnavailable(503, 0),
    GatewayTimeout(504, 0),
    HttpVersionNotSupported(505, 0),
    VariantAlsoNegotiates(506, 0),
    InsufficientStorage(507, 0),
    BandwidthLimitExceeded(509, 0),
    NotExtended(510, 0),

    OutOfClassTime(1000, R.string.out_of_class_time),
    ResourceUnavailable(1001, R.string.resource_unavailable),
    NoAvailableConsultant(1002, R.string.no_available_consultant),
    NoAvailableMainTeacher(1003, R.string.no_available_main_teacher),
    NotWorkingTime(1005, R.string.not_working_time),
    InviteCodeError(1010, R.string.invite_code_error),
    InviteCodeHasBeenUsed(1011, R.string.invite_code_has_been_used),
    IncorrectStudentPassport(1020, R.string.incorrect_student_passport),
    LoginAccountDoesNotExist(1021, R.string.login_account_does_not_exist),
    RequestFrequently(1023, R.string.request_frequently),
    VerifySMSError(1024, R.string.verify_sms_err),
    MakeAppointmentWrongTeacher(1030, R.string.make_appointment_wrong_teacher),
    MakeAppointmentUnavailableTime(1031, R.string.make_appointment_unavailable_time),
    MakeAppointmentOutOfTime(1032, R.string.make_appointment_out_of_time),
    RegisterAccountExist(1040, R.string.register_account_exist),
    AppVersionUnusable(1070, R.string.app_version_unusable),
    ReplayNotExist(1080, R.string.replay_not_exist),
    UnmatchRoleTerminal(1090, R.string.unmatch_role_terminal);

    private static final String TAG = "ApiError";


    /**
     * Keyed by code; if two constants ever shared a code, the one declared later would replace the
     * earlier entry.
     */
    private static final Map<Integer, ApiError> valueMap = new HashMap<>();

    static {
        // Enum constants are constructed before this static block runs, so values() is complete
        // when the map is filled.
        for (ApiError e: values()) {
            valueMap.put(e.getCode(), e);
        }
    }

    /**
     * Unknown codes are logged and mapped to UndefineError (-3), so callers always get a constant
     * but lose the original number.
     */
    public static ApiError codeOf(int code) {
        ApiError e = valueMap.get(code);
        if (e != null) {
            return e;
        }
        BaseLog.e(TAG, String.format("Undefined error code = %d", code));
        return UndefineError;
    }

    /**
     * Unlike codeOf, an unknown code keeps its number: descOf(999) yields UnexpectedError's text
     * followed by (999).
     */
    public static String descOf(int code) {
        ApiError e = valueMap.get(code);
        return e != null? e.getDesc(): String.format("%s(%d)", UnexpectedError.getDesc(), code);
    }


    private int mCode;
    private int mResId;
    ApiError(int code, int resId) {
        mCode = code;
        mResId = resId;
    }

    public String getDesc() {
        // Only positive ids are looked up; a failing lookup prints its stack trace and drops
        // through to the name-and-code fallback.
        if (mResId > 0) {
            try {
                return BaseSharedObjects.INSTANCE.getString(mResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // super.toString() is Enum's, so this is the constant name; for example UnexpectedError
        // whose lookup failed reads UnexpectedError(-4).
        return String.format("%s(%d)", super.toString(), getCode());
    }

    public int getCode() {
        return mCode;
    }

}
