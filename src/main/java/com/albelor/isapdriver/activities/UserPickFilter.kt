/*
 * Narrows the adapter's full user list to names containing the typed text, ignoring case, on the
 * filter's worker thread, then replaces the adapter's filtered list on the UI thread and refreshes
 * the view.
 */
package com.albelor.isapdriver.activities

import android.widget.Filter
import java.util.Locale

class UserPickFilter(private val adapter: LoginActivity.UserPickAdapter) : Filter() {

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        // A null or whitespace-only constraint becomes empty; for example " An " becomes "an",
        // which matches "Dan".
        val q = constraint?.toString()?.trim()?.lowercase(Locale.ROOT).orEmpty()
        // An empty query keeps all users.
        val filteredList = if (q.isEmpty()) adapter.all else adapter.all.filter { it.name.lowercase(Locale.ROOT).contains(q) }
        val results = FilterResults()
        results.values = filteredList
        results.count = filteredList.size
        return results
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        adapter.filtered.clear()
        @Suppress("UNCHECKED_CAST")
        (results.values as? List<LoginActivity.UserPick>)?.let { adapter.filtered.addAll(it) }
        // With no matches the data set is invalidated rather than just reported as changed.
        if (results.count > 0) adapter.notifyDataSetChanged() else adapter.notifyDataSetInvalidated()
    }

    /**
     * A picked suggestion shows as the user's name; any other value gives an empty string.
     */
    override fun convertResultToString(resultValue: Any?): CharSequence = (resultValue as? LoginActivity.UserPick)?.name.orEmpty()
}
