/*
 * Hosts a WebView that loads the URL passed in the fragment arguments under "URL" and connects
 * page requests to the Android system. When a page asks to upload a file, onShowFileChooser stores
 * the WebView's callback in filePathCallback and launches an image-only document picker.
 * onActivityResult later hands the picked Uri back through that callback and clears it. The host
 * activity must implement FragmentInteractionListener: it is captured in onAttach, told whenever a
 * chooser result arrives, and released in onDetach. Requests to open a new window go to an
 * external viewer, and the back key walks the WebView history first.
 */
package activespeaker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.databinding.WebviewFragmentBaseBinding
import listeners.FragmentInteractionListener

class WebViewFragment : androidx.fragment.app.Fragment() {
    private val requestCode = 100
    /**
     * Set by onShowFileChooser and read and cleared by onActivityResult, so it holds at most one
     * pending upload request at a time.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private lateinit var binding: WebviewFragmentBaseBinding
    /**
     * Non-null only between onAttach and onDetach, so every use goes through a safe call.
     */
    private var listener: FragmentInteractionListener? = null

    private fun notifyHostListener() {
        listener?.onFileChooserResult()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        Log.d("WebViewFragment", "onActivityResult called")
        // The parameter shadows the field, so the qualified name picks the fragment's own value of
        // 100; results from other requests are ignored.
        if (requestCode == this@WebViewFragment.requestCode) {
            // The host is told about every chooser outcome, picked or cancelled, before the result
            // reaches the page.
            notifyHostListener()
            if (resultCode == Activity.RESULT_OK) {
                val result = intent?.data
                if (result == null) {
                    return
                }
                val results: Array<Uri> = arrayOf(result)
                filePathCallback?.onReceiveValue(results)
            } else {
                // Passing null tells the WebView that no file was chosen.
                filePathCallback?.onReceiveValue(null)
            }
            // Clearing the callback lets the next onShowFileChooser store a fresh one.
            filePathCallback = null
        }
    }


    private fun startFileChooser() {
        // Using OPEN_DOCUMENT combined with the "image/*" MIME type
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "image/*"
        }
        // The picked document comes back to onActivityResult under this fragment's requestCode.
        startActivityForResult(intent, requestCode)
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // Attaching to a host without the interface throws at once, rather than failing later when
        // a result arrives.
        if (context is FragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement FragmentInteractionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WebviewFragmentBaseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // File access is on, but pages loaded from file URLs cannot read other files or other
        // origins. Later assignments win, so cacheMode ends as LOAD_DEFAULT.
        val settings: WebSettings = binding.webView.settings
        settings.defaultTextEncodingName = "UTF-8"
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.displayZoomControls = false
        settings.mediaPlaybackRequiresUserGesture = false
        settings.loadsImagesAutomatically = true
        settings.javaScriptEnabled = true
        // onCreateWindow below is only invoked while multiple-window support is on.
        settings.setSupportMultipleWindows(true)
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        binding.webView.webViewClient = DefaultWebViewClient()

        binding.webView.webChromeClient = object : WebChromeClient() {

            // New windows are opened outside the app with the URL under the touched element
            override fun onCreateWindow(view: WebView?, isDialog: Boolean,
                                        isUserGesture: Boolean, message: Message?): Boolean {

                // The hit test describes the element last touched, and extra carries its link URL
                // when there is one. Returning false refuses the new window.
                var data: WebView.HitTestResult = view!!.hitTestResult
                val newWebViewURL = data.extra
                if (!isUserGesture || newWebViewURL == null) {
                    return false
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(newWebViewURL))
                view.context.startActivity(intent)
                return true
            }

            override fun onShowFileChooser(webView: WebView?, callback: ValueCallback<Array<Uri>>?,
                                           params: FileChooserParams?): Boolean {
                // Returning true tells the WebView that the app will answer through the stored
                // callback.
                filePathCallback = callback
                startFileChooser()
                return true
            }
        }
        binding.webView.requestFocus();

        // Back goes to the previous page only on key release and only when history exists.
        // Returning false otherwise passes the key on to the activity.
        binding.webView.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack()
                    return@setOnKeyListener true
                }
            }
            false
        }

        // Without a "URL" argument the WebView stays blank.
        val uRLToLoad = arguments?.getString("URL")
        if (uRLToLoad != null) {
            Log.d("URL", "URL: $uRLToLoad")
            binding.webView.loadUrl(uRLToLoad)
        }
    }

    /**
     * Returning false from shouldOverrideUrlLoading keeps every navigation inside this WebView.
     */
    class DefaultWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }
}
