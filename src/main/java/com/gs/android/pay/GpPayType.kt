package com.gs.android.pay

/**
 *  支持的支付类型
 *
 */
internal enum class GpPayType {

    /**
     *  应用内购买
     */
    INAPP,

    /**
     *  订阅支付
     */
    SUBS
}
