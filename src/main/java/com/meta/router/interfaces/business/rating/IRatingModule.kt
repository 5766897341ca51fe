/*
 * The rating contract and an implementation backed by a set, so banning the same name twice keeps
 * one entry.
 */
package com.meta.router.interfaces.business.rating

interface IRatingModule {
    fun banRatingThisActivity(name: String)
}

/** Keeps the names of the activities on which no rating is asked. */
class RatingModule : IRatingModule {
    val bannedActivities = mutableSetOf<String>()

    override fun banRatingThisActivity(name: String) {
        bannedActivities.add(name)
    }
}
