/*
 * Subclasses supply only the inflater function; onCreate calls it once after super.onCreate and
 * sets the binding's root as the content view, so binding is usable only from that point on.
 */
package com.garmevex.dictate.ui.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * An activity whose content is a view binding made by [bindingInflater] in onCreate.
 */
abstract class BaseBindingActivity<VB : ViewBinding> : AppCompatActivity() {

    abstract val bindingInflater: (LayoutInflater) -> VB

    /**
     * Reading binding before onCreate assigns it throws UninitializedPropertyAccessException; the
     * private setter keeps this class the only writer.
     */
    lateinit var binding: VB
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = bindingInflater(layoutInflater)
        setContentView(binding.root)
    }

    fun isLandscape(): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
