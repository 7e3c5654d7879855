/*
 * Shows a list of user manuals supplied by UserManualPresenter and opens a chosen manual in a PDF
 * viewer once its download completes. The presenter is injected and attached in onCreate, asked
 * for the list in onViewCreated and on swipe-to-refresh, and answers through the UserManualView
 * callbacks. A click passes the manual and the app's cache directory to the presenter. The
 * downloading flag is set by onDownloadStarted and cleared by the completion or error callback,
 * and while it is set, clicks do nothing. The adapter highlights the manual being downloaded, and
 * a finished download navigates with that manual's filename and name.
 */
package com.garmevex.dictate.ui.fragment.settings

import app.task.adapter.UserManualAdapter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.SimpleItemAnimator
import base.BaseBindingFragment
import base.ComponentProvider
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserManual
import com.garmevex.dictate.rules.presenter.settings.UserManualPresenter
import com.garmevex.speech.write.R
import app.ui.binding.UserManualFragmentBinding
import decoration.DividerDecoration
import di.DaggerUserManualListInjector
import app.injectors.PdfViewerDirections
import javax.inject.Inject
import listener.UserManualClickListener
import app.rules.di.UserManualModule

class UserManualListFragment : BaseBindingFragment<UserManualFragmentBinding>(),
    UserManualPresenter.UserManualView {

    // Clicks on manuals are ignored while a download is running
    private var downloading: Boolean = false

    /**
     * A click starts a download only when no download is running and the fragment has a context;
     * on a detached fragment, context is null and the click does nothing.
     */
    private val itemClickListener = object : UserManualClickListener {
        override fun onUserManualClick(userManual: UserManual) {
            if (!downloading)
                context?.let {
                    userModulePresenter.startUserManualDownload(userManual, it.cacheDir)
                }
        }
    }

    /**
     * Lazy, so the component is built once, on its first use in onCreate.
     */
    private val userManualComponent by lazy {
        DaggerUserManualListInjector.builder()
            .appComponent(ComponentProvider.from(this).appComponent)
            .module(UserManualModule())
            .build()
    }

    @Inject
    lateinit var userModulePresenter: UserManualPresenter


    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> UserManualFragmentBinding =
        { inflater, group, _ -> UserManualFragmentBinding.inflate(inflater, group, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to come first, because userModulePresenter is lateinit and reading it in
        // attachView before injection throws UninitializedPropertyAccessException.
        userManualComponent.inject(this)
        super.onCreate(savedInstanceState)
        userModulePresenter.attachView(this)
    }

    override fun onDestroy() {
        userModulePresenter.onDestroy()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // false marks the initial load, while the swipe-refresh path passes true.
        userModulePresenter.loadUserManuals(false)
        setupToolbar()
        setupSwipeRefresh()
    }

    private fun setupToolbar() {
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        val activity = requireActivity() as AppCompatActivity
        activity.setSupportActionBar(binding?.settingsToolbar)

        val actionBar = activity.supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    private fun setupSwipeRefresh() {
        binding?.swipeRefreshLayout?.setColorSchemeResources(
            R.color.progressBarPrimary,
            R.color.colorAccentSecondary,
            R.color.colorAccentQuaternary
        )

        binding?.swipeRefreshLayout?.setOnRefreshListener {
            refreshUserManuals()
        }
    }


    override fun showUserManuals(userManuals: List<UserManual>) {
        // Stops the swipe-refresh spinner before the list is replaced, whether or not the load
        // came from a refresh.
        binding?.swipeRefreshLayout?.isRefreshing = false
        setUserManuals(userManuals)
    }

    override fun showInvalidToken() {
        try {
            // The auth fragment is shown 100 ms later, and only if the fragment is still added by
            // then; Handler() throws on a thread without a Looper, and the catch logs that.
            Handler().postDelayed({
                if (ready()) {
                    dialogNavigator.showAuthFragment(true, true)
                }
            }, 100)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun onDownloadStarted(userManual: UserManual) {
        updateDownloadState(userManual, true)
    }

    override fun onDownloadUserManualError(errorMessage: ErrorMessage) {
        // Clears the flag and passes null, so no manual stays highlighted.
        updateDownloadState(null, false)
        dialogNavigator.saveCredentials(
            getString(R.string.failed_download_user_manual),
            getString(R.string.failed_download_user_manual_desc)
        )
    }

    override fun onDownloadUserManualCompleted(userManual: UserManual) {
        // Clears the flag but keeps the finished manual highlighted before navigating to the PDF
        // viewer.
        updateDownloadState(userManual, false)

        findNavController().navigate(
            PdfViewerDirections.toPdfViewer(
                userManual.filename,
                userManual.name
            )
        )
    }

    override fun ready(): Boolean = isAdded

    /**
     * Builds a fresh adapter on every call. The divider is added only while the list has no
     * decoration, so repeated loads do not stack dividers. Nothing happens once the fragment is
     * detached.
     */
    private fun setUserManuals(userManuals: List<UserManual>) {
        if (isAdded) {
            val adapter = UserManualAdapter(itemClickListener)
            binding?.userManualRecyclerView?.setHasFixedSize(true)
            if (binding?.userManualRecyclerView?.itemDecorationCount == 0)
                binding?.userManualRecyclerView?.addItemDecoration(
                    DividerDecoration(
                        requireContext(),
                        R.drawable.recycler_view_settings_divider,
                        resources.getDimensionPixelOffset(R.dimen.settings_divider_distance)
                    )
                )

            adapter.setManuals(userManuals)
            binding?.userManualRecyclerView?.adapter = adapter
            (binding?.userManualRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
        }
    }

    /**
     * Skipped when the fragment is not added, so the downloading flag then keeps its old value;
     * the as? cast skips highlighting while no UserManualAdapter is set.
     */
    private fun updateDownloadState(userManual: UserManual?, isDownloading: Boolean) {
        if (isAdded) {
            downloading = isDownloading
            (binding?.userManualRecyclerView?.adapter as? UserManualAdapter)?.highlightManual(
                userManual
            )
        }
    }

    private fun refreshUserManuals() = userModulePresenter.loadUserManuals(true)
}
