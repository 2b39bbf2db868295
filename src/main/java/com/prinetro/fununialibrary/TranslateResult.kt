package com.prinetro.fununialibrary

/** অনুবাদের ফলাফল ও হিসাব: প্রম্পট/আউটপুট টোকেন, USD, cacheHit,
 *  ও ইউজারের মুদ্রায় চূড়ান্ত charge/ব্যালেন্স। */
data class TranslateResult(
    val ok: Boolean,
    val source: String,
    val bangla: String,
    val model: String,
    val promptTokens: Int,
    val outputTokens: Int,
    val usdCost: Double,
    val cacheHit: Boolean,
    val message: String,
    val reached: Boolean,
    val code: String = "",
    // হিসাব (ইউজারের মুদ্রায়)
    val costBdt: Double = 0.0,
    val chargeBdt: Double = 0.0,
    val moneyBalance: Double = 0.0,
    val freeLeft: Int = -1,
    val translateUsed: Int = 0,
    val freeUse: Boolean = false,
    val supportEmail: String = ""
)
