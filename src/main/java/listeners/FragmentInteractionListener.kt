/*
 * Callback through which the hosting screen learns the page's file chooser has finished.
 */
package listeners

/**
 * The host of an in-app browser fragment, told when the file chooser the page opened has returned.
 */
interface FragmentInteractionListener {
    fun onFileChooserResult()
}
