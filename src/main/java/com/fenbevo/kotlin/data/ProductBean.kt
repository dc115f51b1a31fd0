package com.fenbevo.kotlin.data

import java.io.Serializable

/**
 * A loan product: its amount and period ranges, interest rate per period and whether it can be
 * chosen now.
 */
class ProductBean(
        var id: String = "",
        var minAmount: Double = 0.0,
        var maxAmount: Double = 0.0,
        var minPeriod: Int = 0,
        var maxPeriod: Int = 0,
        var periodUnit: String? = null,
        var interestRate: Double = 0.0,
        var choose: Boolean = false,
        var certProgress: String? = null
) : Serializable
