/*
 * Tests resolve. When the whole text is one ${...} expression, resolve gives the expression's
 * value, worked out against a JSON object: dotted paths, text joining and arithmetic with the
 * usual precedence. Any other input, such as text around the expression, two expressions, broken
 * syntax or a null object, comes back as it was given.
 */
package com.bytedance.sdk.openadsdk.upie.e;

import static com.bytedance.sdk.openadsdk.upie.e.ExpressionResolver.resolve;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpressionResolverTest {
    private static JSONObject json() throws Exception {
        return new JSONObject("{\"user\": {\"name\": \"Ann\", \"age\": 30}, \"price\": 2.5, \"n\": 4}");
    }

    @Test
    public void anExpressionGivesItsValueAsText() throws Exception {
        // The parenthesized sum 30 + 1 gives 31 before it joins the text.
        assertEquals("Ann is 31", resolve("${user.name + ' is ' + (user.age + 1)}", json()));
    }

    @Test
    public void whatIsNotOneWellFormedExpressionComesBackUnchanged() throws Exception {
        JSONObject json = json();
        assertEquals("", resolve("", json));
        assertEquals(null, resolve(null, json));
        assertEquals("${n}", resolve("${n}", null));
        // Each input doubles as the failure message, so a failing case names itself.
        for (String text : new String[] {"n", " ${n}", "${n}${n}", "${}", "${n +}", "${(n}", "${'n}", "${user.}"})
            assertEquals(text, text, resolve(text, json));
    }

    @Test
    public void aPathGivesTheValueThere() throws Exception {
        JSONObject json = json();
        assertEquals("Ann", resolve("${user.name}", json));
        assertEquals("30", resolve("${ user.age }", json));
        assertEquals("2.5", resolve("${price}", json));
        // An object comes out as its compact JSON text, and a missing key as the text null.
        assertEquals("{\"name\":\"Ann\",\"age\":30}", resolve("${user}", json));
        assertEquals("null", resolve("${nobody}", json));
    }

    @Test
    public void arithmeticGivesItsNumber() throws Exception {
        JSONObject json = json();
        // Precedence: 2 + 3 * 4 = 14, while (2 + 3) * 4 = 20.
        assertEquals("14", resolve("${2 + 3 * n}", json));
        assertEquals("20", resolve("${(2 + 3) * n}", json));
        // A decimal mixed with an int stays decimal: 2.5 - 4 = -1.5.
        assertEquals("-1.5", resolve("${price - n}", json));
        assertEquals("-6", resolve("${-(2 + n)}", json));
        // Division is not cut to an integer: 7 / 4 = 1.75.
        assertEquals("1.75", resolve("${7 / n}", json));
        // 100000 * 100000 is too big for an int, yet the full product comes back.
        assertEquals("10000000000", resolve("${100000 * 100000}", json));
    }
}
