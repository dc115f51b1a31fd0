/*
 * Turns the native reply string into a `CheckResult`. The reply is parsed only if it looks like a
 * JSON object. `code`, `extra`, `message` and `data` are read as strings, and `success` is set
 * only when `code` is "SUCCESS". An empty reply is marked `NO_RESPONSE`.
 */
package ai.advance.pqlib.util;

import ai.advance.pqlib.entity.CheckResult;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser
{

    /**
     * 非空判断
     */
    public static boolean isJsonObject(String json)
    {
        if (TextUtils.isEmpty(json))
        {
            return false;
        }
        else
        {
            // Only the first and last characters are checked, so leading spaces or a JSON array
            // fail the test and leave the result at its defaults.
            return json.startsWith("{") && json.endsWith("}");
        }
    }

    /**
     * 根据 JSONObj 和键 key 得到 value 的String类型值
     *
     * @param jsonObject : JSONObj
     * @param key        : 键值
     */
    public static String getJsonString(JSONObject jsonObject, String key)
    {
        // `optString` returns an empty string for a missing key, so `code` is never null and the
        // `equals` call cannot throw.
        return jsonObject.optString(key);
    }

    /**
     * 解析传过来的参数
     */
    public static CheckResult parse(String responseStr)
    {
        // 检验结果，默认 false
        CheckResult checkResult = new CheckResult();
        // 若为 json object 数据，进行解析
        if (isJsonObject(responseStr))
        {
            try
            {
                /* 解析json格式的参数 */
                JSONObject paramObj = new JSONObject(responseStr);
                /* 解析code */
                String code = getJsonString(paramObj, "code");
                /* 获取检测结果 */
                checkResult.success = code.equals("SUCCESS");
                // A JSON code of "success" in lowercase still leaves `success` false, because the
                // comparison is case-sensitive.
                checkResult.code = code;
                /* 解析extra */
                checkResult.extra = getJsonString(paramObj, "extra");
                /* 解析message */
                checkResult.message = getJsonString(paramObj, "message");
                /* 解析data */
                checkResult.data = getJsonString(paramObj, "data");
            }
            catch (JSONException e)
            {
                // Fields assigned before the failure stay set; `checkFaceWithRetry` treats this
                // non-null exception as retryable.
                checkResult.exception = e;
            }
        }
        // A null or empty reply gets code "NO_RESPONSE" and message "no_response". A non-empty
        // reply that is not an object keeps a null code and no exception.
        if (TextUtils.isEmpty(responseStr))
        {
            checkResult.code = "NO_RESPONSE";
            checkResult.message = "NO_RESPONSE".toLowerCase();
        }
        return checkResult;
    }
}
