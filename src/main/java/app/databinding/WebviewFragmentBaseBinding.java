/*
 * Holds the WebView of a web view fragment layout for data binding. It inflates that layout
 * through ViewDataBinding.inflateInternal and returns the binding cast to this type. A subclass
 * supplies the WebView through the protected constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public abstract class WebviewFragmentBaseBinding extends androidx.databinding.ViewDataBinding {
    public final WebView webView;
    protected WebviewFragmentBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
            , WebView webView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webView = webView;
    }
    /**
     * Passes root and attachToRoot unchanged to the four-argument overload, adding the default
     * binding component.
     */
    public static WebviewFragmentBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static WebviewFragmentBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ((WebviewFragmentBaseBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.witbox.courses.R.layout.custom_webview_fragment, root, attachToRoot, component));
    }
}
