/*
 * Base for single-layout RecyclerView adapters. A subclass supplies the layout id and binds one
 * element, and the base class owns the list, inflates a holder per row and feeds each position's
 * element to bindItem. The list reference is stored as given, so the rows change only when setData
 * is called, and every call redraws every row.
 */
package app.core.base.list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.meta.widget.recyclerview.MetaViewHolder

/**
 * A list adapter for a RecyclerView in [fragment]: one item layout, bound by [bindItem]. It holds
 * its list itself, so it is its own parent adapter.
 */
abstract class BaseItemAdapter<T>(val fragment: Fragment) : RecyclerView.Adapter<MetaViewHolder>() {
    private var data: List<T> = emptyList()

    abstract fun getLayoutId(): Int

    abstract fun bindItem(holder: MetaViewHolder, data: T)

    fun setData(list: List<T>) {
        data = list
        notifyDataSetChanged()
    }

    fun getData(): List<T> = data

    fun getParentAdapter(): BaseItemAdapter<T> = this

    override fun getItemCount(): Int = data.size

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches each item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MetaViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false))

    override fun onBindViewHolder(holder: MetaViewHolder, position: Int) = bindItem(holder, data[position])
}
