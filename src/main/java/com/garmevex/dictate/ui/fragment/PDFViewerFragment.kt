/*
 * Shows a PDF from the app cache directory, with a toolbar titled with the file name.
 * onViewCreated reads the path and name from the arguments first, because setupToolbar and loadPdf
 * both depend on those fields. It then installs the toolbar as the activity's action bar and loads
 * the document into the PDF view.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import base.BaseBindingFragment
import app.ui.binding.FragmentPdfViewerBinding
import java.io.File

class PDFViewerFragment : BaseBindingFragment<FragmentPdfViewerBinding>() {


    /**
     * Assigned only in readArguments; loadPdf reads it, so loadPdf must run after readArguments.
     */
    private lateinit var filePath: String
    private var fileName: String = ""

    private val bindingFactory: (LayoutInflater, ViewGroup?, Boolean) -> FragmentPdfViewerBinding =
        { inflater, group, _ -> FragmentPdfViewerBinding.inflate(inflater, group, false) }


    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentPdfViewerBinding = bindingFactory

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        setupToolbar()
        loadPdf()
    }

    private fun setupToolbar() {
        // The cast is needed because setSupportActionBar is an AppCompatActivity method.
        val appCompatActivity = requireActivity() as AppCompatActivity
        val toolbar = binding?.toolbar
        toolbar?.title = fileName

        // Set the Toolbar as the "supportActionBar" for this activity
        appCompatActivity.setSupportActionBar(toolbar)

        // Get a support ActionBar corresponding to this toolbar
        val actionBar = appCompatActivity.supportActionBar

        // Shows the up arrow on the toolbar.
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun loadPdf() {
        // filePath is taken as relative to the cache directory.
        binding?.pdfView?.fromFile(File(context?.cacheDir, filePath))?.load()
    }

    private fun readArguments() {
        // When there are no arguments, neither field is assigned.
        arguments?.let { args ->
            filePath = args.getString("PDFFilePath", "")
            fileName = args.getString("PDFFilename", "")
        }
    }

    companion object {
        private val CLASS_NAME = PDFViewerFragment::class.java.name

    }
}
