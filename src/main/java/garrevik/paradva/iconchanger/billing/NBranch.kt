/*
 * Forwards a named event to Branch by building a BranchEvent and logging it against the given
 * context.
 */
package garrevik.paradva.iconchanger.billing

import android.content.Context

import io.branch.referral.util.BranchEvent

object NBranch {

    /**
     * Logs the named event to Branch.
     */
    fun Event(context: Context, name: String) {
        BranchEvent(name).logEvent(context)
    }
}
