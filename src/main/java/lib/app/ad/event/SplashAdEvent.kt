package lib.app.ad.event

/** Published when the splash ad shows or the splash leaves. */
class SplashAdEvent
