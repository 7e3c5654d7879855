// Stand-in for deanwild's MaterialShowcaseView IShowcaseListener (uk.co.deanwild.materialshowcaseview),
// which no registry here serves: told when a showcase appears and when it goes.
package uk.co.deanwild.materialshowcaseview

interface IShowcaseListener {
    fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView?)
    fun onShowcaseDismissed(showcaseView: MaterialShowcaseView?)
}
