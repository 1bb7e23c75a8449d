/*
 * Checks how HubSAMLException factories become error models through toError, with key, code,
 * message and details, where details repeat the message in each case tested.
 */
package jetbrains.jetpass.saml

import com.intellij.hub.core.ErrorImpl
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class HubSAMLExceptionTest {
    @Test
    fun `toError carries code, key, message and details`() {
        val message = "Cannot authenticate user \u201cjane\u201d with SAML because the user has no email"
        assertEquals(ErrorImpl("saml_email_required", 400, message, message), HubSAMLException.emailRequired("jane").toError())
    }

    @Test
    fun `oauthError falls back for a null code and description`() {
        // With null code and description, a fixed key and message are used; given values fill both
        // instead.
        assertEquals(ErrorImpl("saml_oauth_error", 403, "OAuth authorization failed", "OAuth authorization failed"),
                HubSAMLException.oauthError(null, null).toError())
        assertEquals(ErrorImpl("denied", 403, "no", "no"), HubSAMLException.oauthError("denied", "no").toError())
    }

    @Test
    fun `unregisteredServiceProvider names the ACS URL only when given`() {
        // The ACS URL is named in the message only when it is passed.
        assertTrue(HubSAMLException.unregisteredServiceProvider("sp", "https://sp/acs").message!!
                .contains("with assertion consumer URL \"https://sp/acs\""))
        assertFalse(HubSAMLException.unregisteredServiceProvider("sp").message!!.contains("assertion consumer URL"))
    }
}
