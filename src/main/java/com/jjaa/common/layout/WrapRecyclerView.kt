/*
 * Wraps whatever adapter is set in an inner WrapAdapter. That adapter reports the inner items
 * first and, once addFooterView has inflated a view, one extra row after them. Inner change events
 * are forwarded with the same positions. The footer row is built from the stored view with its own
 * view type and is never bound.
 */
package com.jjaa.common.layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that shows one footer view after the items of the adapter it is given. */
open class WrapRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    private var footer: View? = null
    private var wrapAdapter: WrapAdapter? = null

    fun addFooterView(@LayoutRes id: Int): View? {
        // Inflated against this view for its layout params but not attached; the adapter adds it
        // as a row.
        footer = LayoutInflater.from(context).inflate(id, this, false)
        // Notifies only when an adapter is already wrapped; the footer sits at position
        // inner.itemCount.
        wrapAdapter?.run { notifyItemInserted(inner.itemCount) }
        return footer
    }

    @Suppress("UNCHECKED_CAST")
    override fun setAdapter(adapter: Adapter<*>?) {
        // A null adapter leaves wrapAdapter null, so a later addFooterView notifies nothing.
        wrapAdapter = adapter?.let { WrapAdapter(it as Adapter<ViewHolder>) }
        super.setAdapter(wrapAdapter)
    }

    private inner class WrapAdapter(val inner: Adapter<ViewHolder>) : Adapter<ViewHolder>() {
        init {
            // The footer comes after the inner items, so their positions pass through unchanged.
            inner.registerAdapterDataObserver(object : AdapterDataObserver() {
                override fun onChanged() = notifyDataSetChanged()
                override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start, count)
                override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) = notifyItemRangeChanged(start, count, payload)
                override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start, count)
                override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start, count)
                override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyItemMoved(from, to)
            })
        }

        /**
         * Example: 5 inner items plus a footer give 6 rows, with the footer at position 5.
         */
        override fun getItemCount() = inner.itemCount + if (footer != null) 1 else 0

        override fun getItemViewType(position: Int) =
            if (position == inner.itemCount) FOOTER_TYPE else inner.getItemViewType(position)

        /**
         * footer!! holds because the footer type is reported only at position inner.itemCount, and
         * that position exists only when footer is non-null.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            if (viewType == FOOTER_TYPE) object : ViewHolder(footer!!) {} else inner.onCreateViewHolder(parent, viewType)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The footer position is skipped, so its view is shown as inflated.
            if (position < inner.itemCount) inner.onBindViewHolder(holder, position)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (position < inner.itemCount) inner.onBindViewHolder(holder, position, payloads)
        }
    }

    private companion object {
        /**
         * Int.MIN_VALUE marks the footer, so inner adapters must not use that view type.
         */
        const val FOOTER_TYPE = Int.MIN_VALUE
    }
}
