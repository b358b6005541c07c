package com.daldavel.android.sightsinging

import android.content.ComponentName
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.Purchase
import com.daldavel.android.sightsinging.billing.v5.BillingClientWrapper
import kotlinx.coroutines.flow.MutableStateFlow
import org.puredata.android.service.PdService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Test-only: makes the app paid by putting an owned subscription straight into the billing
 * wrapper's purchase list (the billing stand-in itself always answers unpaid, and no purchase
 * passes the signature check). Call it before building the activities that check the
 * entitlement, and call forgetViewModelFactory() after the test (@After) so later tests are not
 * paid.
 */
fun makeAppPaid() {
    forgetViewModelFactory()
    val wrapper = (RuntimeEnvironment.getApplication() as SightSingingApplication).billingClientWrapper
    ShadowLooper.idleMainLooper() // let the stand-in's connection callbacks run first
    val field = BillingClientWrapper::class.java.getDeclaredField("_subscriptionPurchases").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    (field.get(wrapper) as MutableStateFlow<List<Purchase>>).value = listOf(
        Purchase("""{"productIds":["prem"],"purchaseToken":"test","purchaseState":1,"acknowledged":true}""", "test")
    )
    ShadowLooper.idleMainLooper()
}

/**
 * Robolectric binds no service on its own: hand bindService the manifest's PdService, as Android
 * would.
 */
fun connectPdService() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, PdService::class.java),
        Robolectric.setupService(PdService::class.java).onBind(null)
    )
}

/**
 * AndroidViewModelFactory keeps the Application of the first test that used it in a static, so
 * BillingViewModel (an AndroidViewModel) would read an earlier test's billing wrapper: drop it, and
 * the next activity's view models take this test's Application.
 */
fun forgetViewModelFactory() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
}
