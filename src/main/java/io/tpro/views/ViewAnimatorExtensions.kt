package io.tpro.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewPropertyAnimator

/** Runs [onEnd] when the animation ends (a cancelled animation ends too). */
fun ViewPropertyAnimator.addListener(onEnd: () -> Unit): ViewPropertyAnimator =
  setListener(object : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) = onEnd()
  })
