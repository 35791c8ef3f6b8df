/*
 * Evaluates a string written as ${...} against a JSON object: the inner text goes to e_2.e, and a
 * non-null result of its e(obj) is returned as text. Any other input, or any exception, returns
 * the string unchanged.
 */
package com.bytedance.sdk.openadsdk.upie.e;

import android.text.TextUtils;

import com.bytedance.adsdk.c.c.e_2;
import com.bytedance.adsdk.c.mh;
import com.bytedance.sdk.component.utils.tu;

import org.json.JSONObject;

public class ExpressionResolver {
  public static String resolve(String str, JSONObject obj) {
    if (!TextUtils.isEmpty(str) && obj != null) {
      try {
        if (str.startsWith("${") && str.endsWith("}")) {
          // For "${a.b}" the substring from index 2 to length minus 1 leaves "a.b".
          e_2 expression = e_2.e(str.substring(2, str.length() - 1));
          if (expression != null) {
            Object result = expression.e(obj);
            if (result instanceof String) {
              return (String) result;
            }
            if (result instanceof com.bytedance.adsdk.c.c.e.e) {
              return String.valueOf(mh.e((com.bytedance.adsdk.c.c.e.e) result));
            }
            return String.valueOf(result);
          }
        }
      } catch (Throwable th) {
        tu.e(th);
      }
    }
    return str;
  }
}
