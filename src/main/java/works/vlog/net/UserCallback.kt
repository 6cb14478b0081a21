/*
 * Adapts a Retrofit ResponseBody callback to typed results by reading the envelope JSON. Status 0
 * sends Data to onSuccess, and any other Status sends its text and ErrMsg to onServerFailed.
 * Transport, empty-body or parse errors go to onFailure. The type for Data is read by reflection
 * from the subclass's generic superclass, so a concrete subclass or anonymous object must fix it.
 */
package works.vlog.net

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.HttpUrl
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import user.IUserCallback
import works.vlog.R
import works.vlog.getString
import works.vlog.utils.CommonLog

/**
 * 用户模块回调
 */
abstract class UserCallback<T> : Callback<ResponseBody>, IUserCallback<T> {

    /**
     * Errors reach onFailure in four ways: an HTTP error, an empty body, malformed JSON, or Data
     * that does not parse as T.
     * Server-side errors arrive with HTTP success and a nonzero Status.
     */
    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        // JSONException and JsonParseException thrown inside onSuccess or onServerFailed are also
        // caught here and reported through onFailure.
        try {
            if (response != null && response.isSuccessful) {
                //默认请求成功代码
                val body = response.body()
                if (body != null) {
                    // string() reads the whole body once; it cannot be read again afterwards.
                    val resultJson = JSONObject(body.string())
                    val type = resultJson.getInt(TYPE)
                    if (type == 0) {
                        // optString gives an empty string when Data is absent, so a success
                        // without Data still reaches handleSuccess.
                        val data = resultJson.optString(DATA)
                        handleSuccess(data)
                    } else {
                        // Status is read again as text, so a numeric 1003 reaches onServerFailed
                        // as "1003". A missing ErrMsg throws and lands in onFailure instead.
                        val typeString = resultJson.getString(TYPE)
                        val msg = resultJson.getString(MESSAGE)
                        handleFailed(call,typeString, msg)
                    }
                } else {
                    onFailure(call,Exception(getString(R.string.response_empty)))
                }
            } else {
                //请求失败
                CommonLog.e(TAG, "request ${response?.raw()?.request()?.url()?.uri()?.toString()}failed ${response?.code()}")
                onFailure(call,Exception(getString(R.string.request_failed)))
            }
        } catch (e: JSONException) {
            CommonLog.e(TAG, e.message)
            onFailure(call, e)
        } catch (e: JsonParseException) {
            CommonLog.e(TAG, e.message)
            onFailure(call, e)
        }
    }


    companion object {
        const val TAG = "UserCallback"
        private const val DATA = "Data"
        private const val TYPE = "Status"
        private const val MESSAGE = "ErrMsg"
    }



    private fun loginRequest(url: HttpUrl?) :Boolean{
        if(url==null) return false
        val pathSegments = url.pathSegments()
        if(pathSegments.isNotEmpty()){
            val last = pathSegments.last()
            return ("facebook"==last) || ("google"==last) || ("personal_info"==last)
        }
        return false
    }


    @Suppress("UNCHECKED_CAST")
    private fun handleSuccess(data: String) {

        val genericType = getGenericType(this.javaClass)
        // String gets the raw text; other types, lists and maps of strings too, are parsed by Gson.
        if(genericType == String::class.java){
            onSuccess(data as T)
        }else{
            onSuccess(Gson().fromJson(data, genericType))
        }
    }

    /**
     * Walks up superclasses while the first type argument is still the variable T. For an
     * anonymous object : ErrorUserCallbackAdapter<List<Foo>>(), the direct superclass gives
     * List<Foo> at once; a non-generic superclass yields null.
     */
    private fun getGenericType(clazz: Class<*>?): Type? {
        clazz?:return null
        val genericSuperclass = clazz.genericSuperclass
        if (genericSuperclass !is ParameterizedType) {
            return null
        }

        // Only the first argument is used, and only a variable named exactly T triggers the climb;
        // any other type variable is returned as is.
        val argument = genericSuperclass.actualTypeArguments[0]
        // 当此回调的泛型依然携带泛型（也就是此回调的子类没指定明确的泛型）
        return if (argument.toString() == "T") {
            // 获取该类的父类具体化的泛型，如：XXXActivity extends UserCallback<String> 时，"T"将被具体化为String
            getGenericType(clazz.superclass)
        } else {
            argument
        }
    }

    private fun handleFailed(call: Call<ResponseBody>?,type: String, msg: String) {
        CommonLog.w(TAG, "${call?.request()?.url()?.toString()} request failed : $type --> $msg")
        onServerFailed(type, msg)
    }
}
