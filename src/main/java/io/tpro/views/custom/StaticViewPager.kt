package io.tpro.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import pager.PageTitleDelegate

/**
 * A [ViewPager] subclass which does not manage its page state and instead uses its already
 * inflated child views as its pages.
 */
internal class StaticViewPager(
    context: Context, attrs: AttributeSet?
) : ViewPager(context, attrs) {

    /**
     * The delegate is read on every title lookup, so it can be set after the adapter exists.
     */
    private var delegate: PageTitleDelegate? = null

    fun setDelegate(delegate: PageTitleDelegate?) {
        this.delegate = delegate
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Pages are counted on attach, so children added later are not pages until the view
        // attaches again.
        val pageCount = childCount
        // Every page except the current one stays offscreen-resident, so pages are never torn
        // down. For example, 3 children give a limit of 2.
        offscreenPageLimit = pageCount - 1
        adapter = PageAdapter(pageCount, this)
    }


    internal class PageAdapter(private val count: Int, private val viewPager: StaticViewPager) : PagerAdapter() {

        override fun getCount(): Int = count

        /**
         * Falls back to the base title, which is null, when there is no delegate or the delegate
         * returns null.
         */
        override fun getPageTitle(position: Int): CharSequence? = viewPager.delegate?.getTitle(position) ?: super.getPageTitle(
            position
        )

        /**
         * The page is the child view already present at that position.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            container.getChildAt(position)

        /**
         * Should never need to remove the view because there is a 1:1 mapping between [ViewPager]
         * position and view child position. Therefore, each view will have its own index and no
         * other view will be removed.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = Unit

        /**
         * An identity check suffices because instantiateItem returns the child view itself.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
    }
}
