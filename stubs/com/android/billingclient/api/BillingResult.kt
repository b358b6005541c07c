// Stand-in for the Play Billing library's BillingResult: a response code and a debug message.
package com.android.billingclient.api

data class BillingResult(
    val responseCode: Int,
    val debugMessage: String = ""
)
