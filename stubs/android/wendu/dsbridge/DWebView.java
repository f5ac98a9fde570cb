/*
 * Stand-in for DSBridge-Android's DWebView (wendu.dsbridge), which no registry here serves.
 * A WebView that lets pages call the API objects the app registers with addJavascriptObject, and
 * lets the app call functions of the page with callHandler.
 *
 * Page to app: the view registers one interface, "_dsbridge", whose call(method, arg) the page
 * calls with method "namespace.name" and arg a JSON text {"data": ..., "_dscbstub": "callbackName"}.
 * An API method annotated @JavascriptInterface either takes (Object data, CompletionHandler handler)
 * and answers later through handler.complete(value), which calls the page's window[callbackName](value),
 * or takes (Object data) and returns its value. call() returns {"code": 0, "data": value} (the
 * value of a synchronous method), or {"code": -1, ...} when there is no such method.
 * App to page: callHandler(name, args) evaluates name(args...) in the page.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    private static final String TAG = "DWebView";
    private static final String BRIDGE_NAME = "_dsbridge";

    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Registers an API object under a namespace; its @JavascriptInterface methods become callable
     * from the page as "namespace.method" (a null namespace is the empty one: "method").
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) {
            javascriptObjects.put(namespace == null ? "" : namespace, object);
        }
    }

    /**
     * Calls the page's global function method with the given arguments.
     */
    public void callHandler(String method, Object[] args) {
        StringBuilder js = new StringBuilder(method).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    js.append(',');
                }
                js.append(toJs(args[i]));
            }
        }
        js.append(')');
        evaluate(js.toString());
    }

    private void evaluate(final String js) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    private static String toJs(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "null";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? JSONObject.quote(value.toString()) : wrapped.toString();
    }

    private static String answer(int code, Object data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("data", data == null ? "" : JSONObject.wrap(data));
        } catch (JSONException e) {
            Log.e(TAG, "answer", e);
        }
        return ret.toString();
    }

    private static Method findMethod(Class<?> type, String name, boolean async) {
        for (Method m : type.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                    && params.length == (async ? 2 : 1) && params[0] == Object.class
                    && (!async || params[1] == CompletionHandler.class)) {
                m.setAccessible(true);
                return m;
            }
        }
        return null;
    }

    /** The one interface the page sees; it dispatches to the registered API objects. */
    public class Bridge {

        @JavascriptInterface
        public String call(String methodName, String argStr) {
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            Object target = javascriptObjects.get(namespace);
            Object data = null;
            String callback = null;
            try {
                JSONObject arg = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
                data = arg.opt("data");
                callback = arg.optString("_dscbstub", null);
            } catch (JSONException e) {
                Log.e(TAG, "bad argument of " + methodName + ": " + argStr, e);
            }
            if (target == null) {
                return answer(-1, "no JavaScript object for " + methodName);
            }
            try {
                Method async = findMethod(target.getClass(), name, true);
                if (async != null) {
                    final String cb = callback;
                    async.invoke(target, data, new CompletionHandler<Object>() {
                        @Override
                        public void complete(Object retValue) {
                            if (cb != null) {
                                evaluate("window." + cb + "&&window." + cb + "(" + toJs(retValue) + ")");
                            }
                        }

                        @Override
                        public void complete() {
                            complete(null);
                        }
                    });
                    return answer(0, null);
                }
                Method sync = findMethod(target.getClass(), name, false);
                if (sync != null) {
                    return answer(0, sync.invoke(target, data));
                }
            } catch (Exception e) {
                Log.e(TAG, "call " + methodName, e);
                return answer(-1, String.valueOf(e.getCause() != null ? e.getCause() : e));
            }
            return answer(-1, "no method " + methodName);
        }
    }
}
