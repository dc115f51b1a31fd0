package com.fenbevo.kotlin.data

/**
 * What the user receives (issueAmount) and repays (dueAmount) for a chosen amount and period.
 */
class LoaningAmoutBean(var issueAmount: Double? = null, var dueAmount: Double? = null)
