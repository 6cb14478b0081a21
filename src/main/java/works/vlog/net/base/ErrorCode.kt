/*
 * Gives names to the server's string status codes, turns a few of them into localized messages,
 * and groups codes that need a re-login or mean a check-in was already done. Codes are compared as
 * exact strings, so "-001" and "-1" do not match.
 */
package works.vlog.net.base

import kotlin.jvm.JvmStatic

import works.vlog.R
import works.vlog.getString

object ErrorCode {

    const val NEED_LOGIN = "-001"
    const val PARAMETER_MISS = "005"
    const val TOKEN_INVALID = "006"
    const val LIMIT_OF_TASK = "007"
    const val Error_TIME_ERROR = "012"
    const val Error_Exchange = "013"

    const val NEWBIE_TASK_COMPLETED = "014"    //新手任务已完成
    const val NEWBIE_TASK_ERROR = "015"
    const val BIND_FAILED = "016"

    const val BIND_CODE_ERROR = "017"
    const val BIND_CODE_OVER_TIME = "018"

    const val SIGNED_IN_ALREADY = "021"   //今日已签到
    const val SIGNED_IN_TIME_EXCEPTION = "022"
    const val EMAIL_BINDED = "023"      //邮箱已经绑定
    const val MOBILE_BINDED = "024"   //手机号已经绑定

    const val ERROR_DATA = "025"  //错误数据


    const val INVITATION_CODE_NOT_EXIST = "026"

    const val ERROR_HAD_ENTER_INVITATION_CODE = "027"

    const val ERROR_USE_SELF_INVITATION_CODE = "028"

    const val INVITATION_CODE_FATHER_ERROR = "029"

    const val INVITATION_CODE_GRANDFATHER_ERROR = "030"

    //点币不足
    const val COIN_NOT_ENOUGH = "032"

    const val USERNAME_EXIST1 = "-4011"   //用户名重复

    const val USERNAME_FORM_ERROR = "-4010" //用户名格式错误

    const val USERNAME_EXIST = "-4013"  //用户名已存在


    const val RE_LOGIN_TYPE = "-4008"   //需要重新登录


    /**
     * Built once, when the object is first used, so the messages are resolved at that moment. Both
     * username-taken codes share one message.
     */
    private val errorMap = mapOf(
            NEED_LOGIN to getString(R.string.Need_Login),
            USERNAME_EXIST to getString(R.string.username_used),
            USERNAME_EXIST1 to getString(R.string.username_used),
            USERNAME_FORM_ERROR to getString(R.string.Wrong_username_format)
    )

    @JvmStatic
    fun getErrorMes(errorCode: String): String {
        // Codes not in the map get the generic request-failed text; for example, "007" falls
        // through to it.
        return errorMap[errorCode] ?: getString(R.string.request_failed)
    }

    @JvmStatic
    fun getErrorMes(errorCode: String, errorMessage: String): String {
        // Uses the local message for mapped codes and otherwise keeps the server's own text.
        return errorMap[errorCode] ?: errorMessage
    }

    /**
     * 需要重新登录的错误码返回 true
     */
    @JvmStatic
    fun shouldReLogin(type: String): Boolean {
        // Six codes count here: NEED_LOGIN, TOKEN_INVALID and the four codes from -4005 to -4008.
        return type == NEED_LOGIN || RE_LOGIN_TYPE == type
                || RE_LOGIN_TYPE_1 == type || RE_LOGIN_TYPE_2 == type
                || RE_LOGIN_TYPE_3 == type || TOKEN_INVALID == type
    }

    const val RE_LOGIN_TYPE_1 = "-4005"
    const val RE_LOGIN_TYPE_2 = "-4006"
    const val RE_LOGIN_TYPE_3 = "-4007"

    const val RECORD_NOT_FOUND = "-3006"

    @JvmStatic
    fun alreadyCheckIn(type: String): Boolean {
        // The daily task limit code also counts as already checked in, so "007" makes both this
        // and taskDailyLimit true.
        return type == LIMIT_OF_TASK || type == SIGNED_IN_ALREADY
    }

    @JvmStatic
    fun taskDailyLimit(type: String): Boolean {
        return type == LIMIT_OF_TASK
    }

}
