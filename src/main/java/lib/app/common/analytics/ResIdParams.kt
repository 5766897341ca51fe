/*
 * Turns a ResIdBean into the analytics param map, keyed by the bean's field names.
 */
package lib.app.common.analytics

import com.meta.common.record.ResIdBean

object ResIdParams {
    fun toMap(bean: ResIdBean): Map<String, Any?> = mapOf(
        "categoryID" to bean.categoryID,
        "param1" to bean.param1,
        "source" to bean.source,
        "paramExtra" to bean.paramExtra,
    )
}
