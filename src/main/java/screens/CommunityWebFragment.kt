/*
 * Shows a page in a WebView built in code. JavaScript and DOM storage are switched on, and a plain
 * WebViewClient keeps followed links in this view instead of handing them to a browser. With no
 * "URL" argument the view stays blank. A new WebView is made each time the view is created.
 */
package screens

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * The organisation's community as a web screen inside the community tab: loads the "URL" argument
 * and keeps its links inside.
 */
class CommunityWebFragment : Fragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        arguments?.getString("URL")?.let { webView.loadUrl(it) }
        return webView
    }
}
