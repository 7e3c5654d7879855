/*
 * Shows a toolbar whose up arrow navigates back through the navigation controller, above a web
 * view that renders a small HTML page holding the app name and version. A progress bar shows until
 * the page finishes loading.
 */
package com.garmevex.dictate.ui.fragment.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import app.ui.binding.AboutFragmentBinding
import app.util.AppInfo
import base.BaseBindingFragment
import com.garmevex.speech.write.R

/**
 * The settings screen's About row: the app's name and version, shown in the screen's web view.
 */
class AboutFragment : BaseBindingFragment<AboutFragmentBinding>() {

    /**
     * Inflates without attaching to parent and ignores the attach flag the caller passes.
     */
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> AboutFragmentBinding =
        { inflater, parent, _ -> AboutFragmentBinding.inflate(inflater, parent, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as AppCompatActivity
        activity.setSupportActionBar(binding?.toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding?.toolbar?.setNavigationOnClickListener { findNavController().navigateUp() }

        // binding is read when the callback fires, so a cleared binding makes the callback do
        // nothing.
        binding?.webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView, url: String?) {
                binding?.progressBar?.visibility = View.GONE
            }
        }
        // A null version yields an empty paragraph, not the text null.
        val page = "<html><body><h3>${getString(R.string.app_name)}</h3>" +
            "<p>${AppInfo.getAppVersionName(requireContext()) ?: ""}</p></body></html>"
        binding?.webView?.loadDataWithBaseURL(null, page, "text/html", "utf-8", null)
    }
}
