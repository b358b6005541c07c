package com.daldavel.android.sightsinging.billing.v5

import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

private const val TAG = "Security"

/**
 * Purchase tokens that were refunded; BillingClientWrapper consumes them instead of granting them.
 */
val refundedPurchaseTokens: Set<String> = emptySet()

/**
 * Checks that a purchase was signed by the store with the app's licence key.
 */
object Security {

    /**
     * The app's licence key (Base64, X.509) is not part of this source tree, so no purchase
     * verifies until one is put here.
     */
    const val BASE_64_ENCODED_PUBLIC_KEY = ""

    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            Log.w(TAG, "Purchase verification failed: missing data.")
            return false
        }
        return try {
            val publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(publicKey)
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            Log.w(TAG, "Purchase verification failed: $e")
            false
        }
    }
}
