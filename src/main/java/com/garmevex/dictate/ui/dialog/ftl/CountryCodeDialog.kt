/*
 * Shows a bottom dialog listing country codes, which the user can narrow by typing in a search
 * field and then pick from. When the view is created, the recycler view gets a divider and a
 * CountryCodeAdapter, and the search field is wired so each text change filters that adapter.
 * Picking an item passes the CountryCode back as a navigation result keyed by className and then
 * dismisses. The close button and hideCard dismiss without setting a result.
 */
package com.garmevex.dictate.ui.dialog.ftl

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.task.adapter.CountryCodeAdapter
import app.task.adapter.CountryCodeListener
import app.ui.binding.DialogCountryCodeBinding
import decoration.DividerDecoration
import app.ui.keyboard.KeyboardHelper
import com.garmevex.dictate.rules.domain.model.CountryCode
import com.garmevex.dictate.ui.dialog.BaseBottomDialog
import com.garmevex.speech.write.R

class CountryCodeDialog : BaseBottomDialog<DialogCountryCodeBinding>() {

    // Always inflates without attaching to the parent
    override val bindingInflater: (
        LayoutInflater,
        ViewGroup?,
        Boolean
    ) -> DialogCountryCodeBinding =
        { inflater, parent, _ -> DialogCountryCodeBinding.inflate(inflater, parent, false) }

    override fun isTranslucent(): Boolean = false

    /**
     * Must run before any typing, because the text watcher finds the adapter by a safe cast of the
     * recycler view's adapter; with no adapter set, the cast yields null and filtering does
     * nothing.
     */
    private fun setupRecyclerView() {
        // Add a divider to separate items
        viewBinding()?.countryCodeRecyclerView?.addItemDecoration(
            DividerDecoration(
                requireContext(), R.drawable.recycler_view_queue_divider, 0
            )
        )
        // setup adapter
        viewBinding()?.countryCodeRecyclerView?.adapter =
            CountryCodeAdapter(requireContext(), object : CountryCodeListener {
                override fun onCountrySelected(countryCode: CountryCode) {
                    // The result is set before the dismiss, under the same key that callers use to
                    // read it.
                    setNavigationResult(className, countryCode)
                    viewModel.dismiss()
                }
            })
    }

    /**
     * The delay argument plays no part: the dialog is dismissed at once through the view model.
     */
    override fun hideCard(delay: Long) {
        viewModel.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        KeyboardHelper.setupKeyboard(this, viewBinding()?.countryCodeSearchEditText)
        viewBinding()?.countryCodeSearchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (viewBinding()?.countryCodeRecyclerView?.adapter as? CountryCodeAdapter)?.filter(
                    s.toString()
                )
                // Follows filter so the recycler view redraws with the narrowed items.
                viewBinding()?.countryCodeRecyclerView?.adapter?.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        viewBinding()?.closeButton?.setOnClickListener {
            viewModel.dismiss()
        }
    }

    companion object {

        /**
         * Fully qualified class name, used as the key for the returned selection.
         */
        val className: String = CountryCodeDialog::class.java.name
    }
}
