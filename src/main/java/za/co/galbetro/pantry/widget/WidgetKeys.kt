/*
 * Shared keys that tie widget tap actions and the stored widget snapshot to fixed names.
 */
package za.co.galbetro.pantry.widget

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.action.ActionParameters

/** DataStore and action keys shared by the widgets. */
object WidgetKeys {
    val NAV = ActionParameters.Key<String>("hivemate_nav")
    val ITEM_ID = ActionParameters.Key<String>("item_id")
    val DONE = ActionParameters.Key<Boolean>("done")
    val SNAPSHOT = stringPreferencesKey("snapshot")

    /**
     * Same string as NAV's key name, so a route can also travel as a plain intent extra.
     */
    const val NAV_EXTRA = "hivemate_nav"
}
