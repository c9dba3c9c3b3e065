// Stand-in for the DSBridge library (not served by a registry): a JavaScript bridge on the X5
// web view. The page calls window._dsbridge.call("namespace.method", argJson); native code calls
// page handlers through callHandler.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    public static final String BRIDGE_NAME = "_dsbridge";

    private final Map<String, Object> javaScriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * The object's @JavascriptInterface methods become callable from the page as
     * "namespace.method", or by the method name alone for a null or empty namespace.
     */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * Calls the page's window[handlerName] with the arguments; its answer goes to handler.
     */
    public <T> void callHandler(String handlerName, Object[] args, final OnReturnValue<T> handler) {
        String script = "window." + handlerName + ".apply(window," + new JSONArray(Arrays.asList(args)) + ")";
        evaluateJavascript(script, new ValueCallback<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReceiveValue(String value) {
                if (handler != null) {
                    handler.onValue("null".equals(value) ? null : (T) value);
                }
            }
        });
    }

    /** The entry the page calls. */
    public class Bridge {
        /**
         * argJson is the JSON of the call's argument: an object arrives as a JSONObject, anything
         * else as its plain value. A String result goes back to the page.
         */
        @JavascriptInterface
        public String call(String methodName, String argJson) throws JSONException {
            int dot = methodName.lastIndexOf('.');
            Object target = javaScriptObjects.get(dot < 0 ? "" : methodName.substring(0, dot));
            Object arg = argJson == null ? null : new JSONTokener(argJson).nextValue();
            if (target == null) {
                return null;
            }
            try {
                Method method = target.getClass().getMethod(methodName.substring(dot + 1), Object.class);
                if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                    return null;
                }
                Object result = method.invoke(target, arg);
                return result instanceof String ? (String) result : null;
            } catch (NoSuchMethodException | IllegalAccessException e) {
                return null;
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
