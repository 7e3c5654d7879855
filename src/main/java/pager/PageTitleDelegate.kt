package pager

/** Gives the title of each page of a StaticViewPager (the tab labels). */
interface PageTitleDelegate {
    fun getTitle(position: Int): String
}
