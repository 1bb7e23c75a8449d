/*
 * Checks that a SAMLAuthnResponse's validity window runs from one minute before issuedAt to two
 * minutes after, and that its three generated ids all differ.
 */
package jetbrains.jetpass.saml

import kotlin.test.Test
import kotlin.test.assertEquals
import org.joda.time.DateTime

class SAMLAuthnResponseTest {
    @Test
    fun `the window is set around issuedAt and the ids are fresh`() {
        val response = SAMLAuthnResponse("jane", "idp", DateTime.parse("2026-12-17T10:00:00Z"), emptyMap())
        assertEquals(DateTime.parse("2026-12-17T09:59:00Z"), response.notBeforeDate)
        assertEquals(DateTime.parse("2026-12-17T10:02:00Z"), response.notOnOrAfterDate)
        assertEquals(3, setOf(response.id, response.assertionId, response.sessionIndex).size)
    }
}
