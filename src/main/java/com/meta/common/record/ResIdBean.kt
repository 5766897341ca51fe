/*
 * Source attribution sent with analytics. The fields are public to Java through JvmField and can
 * be set in a chain, and the bean is Serializable, so it can travel as an Intent extra.
 */
package com.meta.common.record

import java.io.Serializable

/** Where a click or show came from, reported with analytics events. */
class ResIdBean : Serializable {
    @JvmField var categoryID = 0
    @JvmField var param1 = 0
    @JvmField var source = 0
    @JvmField var paramExtra: String? = null

    fun setCategoryID(categoryID: Int) = apply { this.categoryID = categoryID }
    fun setParam1(param1: Int) = apply { this.param1 = param1 }
    fun setSource(source: Int) = apply { this.source = source }
    fun setParamExtra(paramExtra: String?) = apply { this.paramExtra = paramExtra }

    companion object {
        fun newInstance() = ResIdBean()
    }
}
