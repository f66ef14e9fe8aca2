/*
 * Shows a list of Row items in a RecyclerView, using each row's layout resource as its view type
 * so holders are inflated straight from that ID. Binding fills in the built-in divider, error,
 * message and section header rows, then calls an open hook for subclasses. Holders that have an
 * update callback after binding are registered with a shared observable, and calling
 * notifyObservers pushes an update to every registered holder. A holder is unregistered and its
 * callback is cleared when it is recycled.
 */
package com.sellerex.id.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.drawable.OuterShadow
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Observable
import java.util.Observer
import kotlin.collections.emptyList

/**
 * Assigning data does not notify the RecyclerView; counts and bindings read this list directly.
 */
open class RowAdapter(var data: List<Row> = emptyList()) : RecyclerView.Adapter<RowAdapter.RowViewHolder>() {
    // Observable that marks itself changed before notifying, so every call reaches the bound holders
    private val rowsChanged = object : Observable() {
        override fun notifyObservers() {
            setChanged()
            super.notifyObservers()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // Rows that share a layout share a view type, and so they can reuse each other's holders.
        return data[position].layoutResId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder =
            RowViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    final override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = data[position]
        holder.bind(item)
        // The subclass hook runs after the built-in binding, so it can set onUpdate before the
        // registration check below.
        onBindViewHolder(holder, position, item)

        if (holder.onUpdate != null) {
            // Observable ignores an observer that is already added, so rebinding the same holder
            // does not register it twice.
            rowsChanged.addObserver(holder)
        }
    }

    final override fun onViewRecycled(holder: RowViewHolder) {
        // The callback is cleared so a reused holder is registered again only if its next bind
        // sets a new one.
        holder.onUpdate = null
        rowsChanged.deleteObserver(holder)
    }

    open fun onBindViewHolder(holder: RowViewHolder, position: Int, item: Row) {
        // do nothing
    }

    class RowViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView), Observer {
        /**
         * The setter is private, so the item can only change through bind.
         */
        var item: Row? = null
            private set
        var onUpdate: ((Observable?, Any?) -> Unit)? = null

        fun bind(item: Row) {
            this.item = item
            // Row types not listed here are left entirely to the subclass hook.
            when (item) {
                is DividerRow -> {
                    val listDivider = containerView.findViewById<View>(R.id.listDivider)
                    listDivider.addDropShadow(shape = OuterShadow.Shape.MIDDLE)
                }
                is ErrorRow -> {
                    containerView.findViewById<TextView>(R.id.errorTitleTextView).setTextKey(item.error.titleKey)
                    containerView.findViewById<TextView>(R.id.errorTextTextView).setTextKey(
                            item.error.textKey,
                            mapOfNotNull(item.error.textReplacement)
                    )
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setTextKey(
                            "account_friend_api_error_server_btn_retry")
                }
                is MessageRow -> {
                    val textView = containerView.findViewById<TextView>(R.id.message_text)
                    textView.setTextKey(item.messageKey)
                }
                is SectionHeaderRow -> {
                    containerView.findViewById<TextView>(R.id.title).setTextKey(item.titleKey)
                }
            }
        }

        /**
         * Called by the shared observable for each registered holder, and does nothing when no
         * callback is set.
         */
        override fun update(o: Observable?, arg: Any?) {
            onUpdate?.invoke(o, arg)
        }
    }

    /**
     * Reaches only holders that are currently bound with a callback.
     */
    fun notifyObservers() {
        rowsChanged.notifyObservers()
    }
}
