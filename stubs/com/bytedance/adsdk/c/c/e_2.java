// Small working replacement of the ad SDK's expression evaluator that ExpressionResolver calls:
// number and quoted-string literals, dotted paths into a JSON object, + - * /, unary minus and
// parentheses. Numbers are c.c.e.e values; + with a string side joins as text.
package com.bytedance.adsdk.c.c;

import com.bytedance.adsdk.c.mh;

import org.json.JSONObject;

public class e_2 {
    /** 'v' literal, 'p' path, 'n' unary minus, or one of + - * /. */
    private final char mOp;
    private final Object mValue;
    private final e_2 mLeft;
    private final e_2 mRight;

    private e_2(char op, Object value, e_2 left, e_2 right) {
        mOp = op;
        mValue = value;
        mLeft = left;
        mRight = right;
    }

    /** Parses expression; null when it is malformed. */
    public static e_2 e(String expression) {
        if (expression == null) return null;
        Parser parser = new Parser(expression);
        try {
            e_2 node = parser.sum();
            parser.skipSpaces();
            return parser.mPos == expression.length() ? node : null;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /** Evaluates against json: a String, a c.c.e.e number, another JSON value, or null. */
    public Object e(JSONObject json) {
        switch (mOp) {
            case 'v':
                return mValue;
            case 'p':
                Object value = json;
                for (String key : (String[]) mValue) {
                    if (!(value instanceof JSONObject)) return null;
                    value = ((JSONObject) value).opt(key);
                }
                if (value == JSONObject.NULL) return null;
                if (value instanceof Number) return new com.bytedance.adsdk.c.c.e.e(((Number) value).doubleValue());
                return value;
            case 'n':
                return new com.bytedance.adsdk.c.c.e.e(-number(mLeft.e(json)));
        }
        Object left = mLeft.e(json);
        Object right = mRight.e(json);
        if (mOp == '+' && (left instanceof String || right instanceof String)) {
            return text(left) + text(right);
        }
        double a = number(left);
        double b = number(right);
        switch (mOp) {
            case '+': return new com.bytedance.adsdk.c.c.e.e(a + b);
            case '-': return new com.bytedance.adsdk.c.c.e.e(a - b);
            case '*': return new com.bytedance.adsdk.c.c.e.e(a * b);
            default: return new com.bytedance.adsdk.c.c.e.e(a / b);
        }
    }

    private static double number(Object value) {
        if (!(value instanceof com.bytedance.adsdk.c.c.e.e)) {
            throw new IllegalArgumentException("not a number: " + value);
        }
        return ((com.bytedance.adsdk.c.c.e.e) value).value();
    }

    private static String text(Object value) {
        if (value instanceof com.bytedance.adsdk.c.c.e.e) {
            return String.valueOf(mh.e((com.bytedance.adsdk.c.c.e.e) value));
        }
        return String.valueOf(value);
    }

    /** Recursive descent: sum := product (+|- product)*, product := unary (*|/ unary)*. */
    private static class Parser {
        private final String mText;
        private int mPos;

        Parser(String text) {
            mText = text;
        }

        void skipSpaces() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) mPos++;
        }

        private boolean take(char c) {
            skipSpaces();
            if (mPos < mText.length() && mText.charAt(mPos) == c) {
                mPos++;
                return true;
            }
            return false;
        }

        e_2 sum() {
            e_2 node = product();
            while (true) {
                if (take('+')) node = new e_2('+', null, node, product());
                else if (take('-')) node = new e_2('-', null, node, product());
                else return node;
            }
        }

        private e_2 product() {
            e_2 node = unary();
            while (true) {
                if (take('*')) node = new e_2('*', null, node, unary());
                else if (take('/')) node = new e_2('/', null, node, unary());
                else return node;
            }
        }

        private e_2 unary() {
            if (take('-')) return new e_2('n', null, unary(), null);
            return primary();
        }

        private e_2 primary() {
            if (take('(')) {
                e_2 node = sum();
                if (!take(')')) throw new IllegalArgumentException("missing )");
                return node;
            }
            if (mPos >= mText.length()) throw new IllegalArgumentException("missing operand");
            char c = mText.charAt(mPos);
            int start = mPos;
            if (c == '\'' || c == '"') {
                int end = mText.indexOf(c, start + 1);
                if (end < 0) throw new IllegalArgumentException("unclosed string");
                mPos = end + 1;
                return new e_2('v', mText.substring(start + 1, end), null, null);
            }
            if (Character.isDigit(c) || c == '.') {
                while (mPos < mText.length() && (Character.isDigit(mText.charAt(mPos)) || mText.charAt(mPos) == '.')) mPos++;
                double value = Double.parseDouble(mText.substring(start, mPos));
                return new e_2('v', new com.bytedance.adsdk.c.c.e.e(value), null, null);
            }
            if (Character.isJavaIdentifierStart(c)) {
                while (mPos < mText.length()
                        && (Character.isJavaIdentifierPart(mText.charAt(mPos)) || mText.charAt(mPos) == '.')) mPos++;
                String path = mText.substring(start, mPos);
                if (path.endsWith(".") || path.contains("..")) throw new IllegalArgumentException("bad path " + path);
                return new e_2('p', path.split("\\."), null, null);
            }
            throw new IllegalArgumentException("unexpected " + c);
        }
    }
}
