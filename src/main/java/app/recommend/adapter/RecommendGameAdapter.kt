/*
 * Binds recommended-game items (icon and name) for a list driven by a parent adapter, and reports
 * items as they scroll on and off screen. Attach and detach read the item from the parent
 * adapter's data at the holder's adapter position, so positions count in that shared list.
 * bindItem instead derives a 1-based rank from positionOffset. Attach and detach listeners come
 * from the setters, and clicks go to the constructor's onClickedItem.
 */
package app.recommend.adapter

import androidx.fragment.app.Fragment
import com.meta.common.record.ResIdBean
import com.meta.common.utils.OneClickUtil
import com.meta.home.recommend.bean.RecommendGamesEntity
import com.meta.p4n.trace.L
import com.meta.widget.img.MetaImageView
import com.meta.widget.recyclerview.MetaViewHolder
import com.tools.growth.sword.vivo.R
import app.core.base.list.adapter.BaseItemAdapter

/**
 * onClickedItem gets the item, the holder's position at click time and the ResIdBean built when
 * the item was bound.
 */
class RecommendGameAdapter(fragment: Fragment, val onClickedItem:(gameInfo: RecommendGamesEntity.DataBeanX.DataBean,position:Int ,res:ResIdBean)->Unit) : BaseItemAdapter<RecommendGamesEntity.DataBeanX.DataBean>(fragment) {
    override fun getLayoutId(): Int = R.layout.item_game_box_game

    /**
     * Called on attach with the item, its raw position, a ResIdBean whose param1 is that raw
     * position, and the 1-based rank.
     */
    private var attachListener : ((RecommendGamesEntity.DataBeanX.DataBean, Int, ResIdBean, Int)->Unit)? = null

    private var detachListener : ((RecommendGamesEntity.DataBeanX.DataBean, Int)->Unit)? = null

    /**
     * -1 until the first bindItem sets it to that holder's position minus 1, so
     * adapterPosition - positionOffset counts items from 1. Example: first bind at position 5
     * gives offset 4, and position 7 then reports 3.
     */
    private var positionOffset = -1
    /**
     * Only the first bindItem fixes positionOffset, and later binds never move it, even after
     * scrolling back.
     */
    private var isOffsetSet = false

    override fun onViewAttachedToWindow(holder: MetaViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position = holder.adapterPosition
        val list = getParentAdapter().getData()
        // adapterPosition is negative when the holder has no position, and the list may be shorter
        // or hold other item types, so these checks drop the event instead of throwing.
        if (position >= 0 && !list.isNullOrEmpty()) {
            if (list.lastIndex >= position) {
                val data = list[position]
                if (data is RecommendGamesEntity.DataBeanX.DataBean) {
                    // Items with neither a package name nor a CDN URL are not reported, matching
                    // the click guard in bindItem.
                    if (!data.packageName.isNullOrEmpty() || !data.cdnUrl.isNullOrEmpty()) {
                        val res = ResIdBean.newInstance()
                            .setCategoryID(3701)
                            .setParam1(position)
                            .setSource(data.isSpec)
                        attachListener?.invoke(data, position, res, holder.adapterPosition - positionOffset)
                        L.d("xax_recommend", "onViewAttachedToWindow", position, data.displayName)
                    }
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: MetaViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val position = holder.adapterPosition
        val list = getParentAdapter().getData()
        if (position >= 0 && !list.isNullOrEmpty()) {
            if (list.lastIndex >= position) {
                val data = list[position]
                if (data is RecommendGamesEntity.DataBeanX.DataBean) {
                    if (!data.packageName.isNullOrEmpty() || !data.cdnUrl.isNullOrEmpty()) {
                        detachListener?.invoke(data, position)
                        L.d("xax_recommend", "onViewDetachedFromWindow", position, data.displayName)
                    }
                }
            }
        }
    }

    override fun bindItem(holder: MetaViewHolder, data: RecommendGamesEntity.DataBeanX.DataBean) {
        (holder.getView(R.id.item_app_icon) as MetaImageView).loadImage(
            data.iconUrl,
            R.drawable.app_icon_placeholder
        )
        holder.setText(R.id.item_app_name, data.displayName ?: "")
        if (!isOffsetSet) {
            isOffsetSet = true
            positionOffset = holder.adapterPosition - 1
        }
        // Here param1 is the 1-based rank, not the raw position used on attach, and it is fixed at
        // bind time.
        val res = ResIdBean.newInstance()
            .setCategoryID(3701)
            .setParam1(holder.adapterPosition - positionOffset)
            .setSource(data.isSpec)
        holder.itemView.setOnClickListener {
            if (!data.packageName.isNullOrEmpty() || !data.cdnUrl.isNullOrEmpty()) {
                // checkQuickClick, keyed by the view id, returns true for a repeated tap, which is
                // then ignored.
                if (OneClickUtil.checkQuickClick(it.id)) return@setOnClickListener
                onClickedItem.invoke(data, holder.adapterPosition, res)
            }
        }
    }

    fun setOnAttachListener(listener: (RecommendGamesEntity.DataBeanX.DataBean, Int, ResIdBean, Int) -> Unit){
        attachListener = listener
    }

    fun setOnDetachListener(listener: (RecommendGamesEntity.DataBeanX.DataBean, Int)->Unit){
        detachListener = listener
    }
}
