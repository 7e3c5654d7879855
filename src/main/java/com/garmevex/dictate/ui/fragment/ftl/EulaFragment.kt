/*
 * Shows the license agreement in a WebView and reports the user's choice as a Boolean through
 * sendResult under TAG before navigating back. After a 500 ms delay, and only if the fragment is
 * still added, it wires up accept and reject and loads staticContentUrl followed by
 * StaticContent.EULA. The two web clients switch between the progress bar and the WebView as pages
 * start and finish, and a finished page enables both buttons.
 */
package com.garmevex.dictate.ui.fragment.ftl

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import app.ui.binding.EulaFragmentBinding
import base.BaseBindingFragment
import base.ComponentProvider
import com.garmevex.dictate.rules.domain.request.utils.StaticContent

class EulaFragment : BaseBindingFragment<EulaFragmentBinding>() {

    companion object {
        val TAG = EulaFragment::class.java.name
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> EulaFragmentBinding =
        EulaInflater::inflate

    /**
     * The WebView is destroyed before the base implementation is called.
     */
    override fun onDestroyView() {
        binding?.webView?.destroy()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            Handler()
                .postDelayed({
                    if (isAdded) {
                        bindButtons()
                        setupWebView()
                    }
                }, 500L)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun bindButtons() {
        binding?.buttonAccept?.setOnClickListener { submitResult(true) }
        binding?.buttonReject?.setOnClickListener { submitResult(false) }
    }

    private fun submitResult(result: Boolean) {
        sendResult(TAG, result)
        navigator().navigateBack()
    }

    /**
     * Reaching 100% progress reveals the WebView even if onPageFinished has not fired yet, but it
     * does not enable the buttons.
     */
    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress >= 100) showContent()
        }
    }

    private fun setupWebView() {
        // Both clients are property initializers, so they already exist when this runs after the
        // delay.
        binding?.webView?.webChromeClient = webChromeClient
        binding?.webView?.webViewClient = webViewClient
        binding?.webView?.loadUrl(ComponentProvider.get(this).appComponent().httpClientManager.staticContentUrl + StaticContent.EULA)
    }

    private fun showContent() {
        binding?.progressBar?.visibility = View.GONE
        binding?.webView?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.webView?.visibility = View.GONE
    }

    private val webViewClient = object : WebViewClient() {
        // Every link is loaded inside the same WebView, and returning true stops the default
        // handling of that URL.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        // This also runs for each later page reached by following links, and it enables the
        // buttons again each time.
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            showContent()
            binding?.buttonAccept?.isEnabled = true
            binding?.buttonReject?.isEnabled = true
        }

        // A new page hides the WebView behind the progress bar until either client reports that it
        // has loaded.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            showLoading()
        }
    }
}
