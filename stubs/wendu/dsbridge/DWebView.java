// Stand-in for DSBridge (wendu.dsbridge, not served here): a WebView joined to native bridge objects.
// The page calls "namespace.method" through the "_dsbridge" entry (PageEntry); native code calls the
// page's handlers through window._handleMessageFromNative.
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DWebView extends WebView {
    private final Map<String, Object> objects = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callbackId;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageEntry(), "_dsbridge");
    }

    /** Registers a bridge object; the page reaches its methods as "namespace.method". */
    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, OnReturnValue handler) {
        callHandler(method, null, handler);
    }

    /** Calls the page's handler; its answer goes to handler.onValue. */
    public void callHandler(String method, Object[] args, final OnReturnValue handler) {
        try {
            JSONArray data = new JSONArray();
            if (args != null) for (Object arg : args) data.put(arg);
            int id = ++callbackId;
            final String info = new JSONObject().put("method", method).put("callbackId", id).put("data", data).toString();
            // The call is sent at once, and handler.onValue gets whatever evaluateJavascript
            // yields for this script. DSBridge instead holds calls until the page's bridge is set
            // up, and it delivers the page handler's return value through its own returnValue
            // call.
            runOnMain(() -> evaluateJavascript("window._handleMessageFromNative(" + info + ")",
                    value -> { if (handler != null) handler.onValue(value); }));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mainHandler.post(r);
    }

    /** A value as JavaScript text: objects and arrays as they are, strings quoted. */
    private static String toJs(Object value) {
        if (value == null || value == JSONObject.NULL) return "null";
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number || value instanceof Boolean) return value.toString();
        return JSONObject.quote(value.toString());
    }

    private static Method find(Object target, String name, Class<?>... types) {
        try {
            Method m = target.getClass().getMethod(name, types);
            return m.isAnnotationPresent(JavascriptInterface.class) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The page-side entry, added as "_dsbridge". */
    public class PageEntry {
        /** method: "namespace.name"; argStr: {"data": value, "_dscbstub": callback name for async calls}. */
        @JavascriptInterface
        public String call(String method, String argStr) {
            JSONObject ret = new JSONObject();
            try {
                int dot = method.lastIndexOf('.');
                String ns = dot < 0 ? "" : method.substring(0, dot), name = method.substring(dot + 1);
                JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
                Object data = args.opt("data") == JSONObject.NULL ? null : args.opt("data");
                final String cb = args.optString("_dscbstub", null);
                Object target = objects.get(ns);
                Class<?>[] async = {Object.class, CompletionHandler.class}, sync = {Object.class};
                Method m = target == null ? null : find(target, name, cb != null ? async : sync);
                if (m == null && target != null) m = find(target, name, cb != null ? sync : async);
                if (m == null) return ret.put("code", -1).put("data", "方法未找到: " + method).toString();
                Object result;
                if (m.getParameterTypes().length == 2) {
                    // This handler offers only complete(value), and that call always removes the
                    // page callback. DSBridge's CompletionHandler also has complete() and
                    // setProgressData; setProgressData leaves the callback in place for more
                    // values.
                    CompletionHandler handler = value -> {
                        if (cb == null) return;
                        final String js = "try{" + cb + "(" + toJs(value) + ");delete window." + cb + ";}catch(e){};";
                        runOnMain(() -> evaluateJavascript(js, null));
                    };
                    result = m.invoke(target, data, handler);
                } else {
                    result = m.invoke(target, data);
                }
                return ret.put("code", 0).put("data", result == null ? JSONObject.NULL : result).toString();
            } catch (Exception e) {
                Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                return "{\"code\":-1,\"data\":" + JSONObject.quote(String.valueOf(t)) + "}";
            }
        }
    }
}
