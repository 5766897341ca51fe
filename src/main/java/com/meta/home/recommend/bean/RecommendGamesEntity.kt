/*
 * Nested holders for recommended games; every field is mutable and defaults to null or 0.
 */
package com.meta.home.recommend.bean

class RecommendGamesEntity {
    class DataBeanX {
        class DataBean(
            var packageName: String? = null,
            var cdnUrl: String? = null,
            var isSpec: Int = 0,
            var displayName: String? = null,
            var iconUrl: String? = null,
        )
    }
}
