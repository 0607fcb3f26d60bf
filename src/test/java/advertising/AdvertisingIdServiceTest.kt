/*
 * Checks how AdvertisingIdServiceStub.asInterface behaves under Robolectric. A null binder gives
 * null, and a binder that already is the interface comes back as itself.
 * AdvertisingIdServiceStandIn comes back wrapped in a proxy, and the opt-out value set through
 * that proxy is read back as isAdTrackingLimited.
 */
package advertising

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdvertisingIdServiceTest {
    @Test
    fun asInterfaceGivesNullTheLocalObjectOrAProxy() {
        assertNull(AdvertisingIdServiceStub.asInterface(null))

        val local = object : AdvertisingIdServiceStub() {
            override fun updateOptOutStatus(optOut: Boolean) = optOut
            override fun isAdTrackingLimited() = false
            override fun getAdvertisingId() = "local"
        }
        assertSame(local, AdvertisingIdServiceStub.asInterface(local))
    }

    @Test
    fun proxyCallsGoOverTheBinderToTheService() {
        val service = AdvertisingIdServiceStandIn()
        val client = AdvertisingIdServiceStub.asInterface(service)

        // This binder is wrapped in a proxy even within one process, so every call below goes
        // through transact and the Parcel encoding.
        assertTrue(client is AdvertisingIdServiceProxy)
        assertEquals(service.advertisingId, client.advertisingId)
        assertFalse(client.isAdTrackingLimited)
        client.updateOptOutStatus(true)
        assertTrue(client.isAdTrackingLimited)
        client.updateOptOutStatus(false)
        assertFalse(client.isAdTrackingLimited)
    }
}
