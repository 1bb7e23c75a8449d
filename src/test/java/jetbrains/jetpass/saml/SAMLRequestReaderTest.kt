/*
 * Drives SAMLRequestReader through a test subclass, using raw XML built from string templates.
 * Each AuthnRequest or LogoutRequest is parsed from a byte stream and its issuer is resolved to a
 * registered provider. The result is then checked field by field, or, for bad input, by the error
 * key of the HubSAMLException thrown. Provider settings and the reader's default NameID format let
 * the tests tell values taken from the request apart from fallbacks.
 */
package jetbrains.jetpass.saml

import jetbrains.jetpass.saml.api.ServiceProviderMetadata
import jetbrains.jetpass.saml.response.SupportedNameIdType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import org.joda.time.DateTime
import org.opensaml.saml2.core.NameIDType

private const val ISSUER = "https://sp.test"
private const val ACS = "https://sp.test/acs"
/**
 * Held as epoch millis and compared with issuedAt.millis, since Joda DateTime equality also
 * compares the zone.
 */
private val ISSUED = DateTime.parse("2026-12-17T10:00:00Z").millis
/**
 * Namespace declarations, the version and an issue instant matching ISSUED, spliced into each
 * request's root element.
 */
private const val NS = """xmlns:samlp="urn:oasis:names:tc:SAML:2.0:protocol" xmlns:saml="urn:oasis:names:tc:SAML:2.0:assertion" Version="2.0" IssueInstant="2026-12-17T10:00:00Z""""

/**
 * The logout-response flag defaults to null, which the reader reports as false.
 */
private data class Provider(override val isLogoutResponseSupported: Boolean? = null) : ServiceProviderMetadata {
    override val assertionConsumerUrl = ACS
    override val loginAttributeName = "login"
    override val fullNameAttributeName = "name"
    override val emailAttributeName = "mail"
    override val groupsAttributeName = "groups"
}

private class TestReader(private val sp: ServiceProviderMetadata = Provider()) : SAMLRequestReader() {
    /**
     * PERSISTENT differs from the EMAIL format that authn() puts in by default, so a test can see
     * which format was used.
     */
    override val defaultNameIDFormat = NameIDType.PERSISTENT
    /**
     * Only ISSUER resolves; any other issuer gets null.
     */
    override fun resolveServiceProvider(issuer: String) = sp.takeIf { issuer == ISSUER }
}

/**
 * A null acs leaves out the AssertionConsumerServiceURL attribute, and a null format leaves out
 * the NameIDPolicy element.
 */
private fun authn(issuer: String = ISSUER, acs: String? = ACS, format: String? = NameIDType.EMAIL) =
        """<samlp:AuthnRequest $NS ID="_a1"${acs?.let { " AssertionConsumerServiceURL=\"$it\"" } ?: ""}>
           <saml:Issuer>$issuer</saml:Issuer>${format?.let { "<samlp:NameIDPolicy Format=\"$it\"/>" } ?: ""}
           </samlp:AuthnRequest>"""

private fun logout(issuer: String = ISSUER) =
        """<samlp:LogoutRequest $NS ID="_l1"><saml:Issuer>$issuer</saml:Issuer>
           <saml:NameID Format="${NameIDType.TRANSIENT}">jane</saml:NameID></samlp:LogoutRequest>"""

class SAMLRequestReaderTest {
    private fun SAMLRequestReader.authn(xml: String) = readAuthnRequest(xml.byteInputStream(), "relay")

    @Test
    fun `reads an AuthnRequest`() {
        val request = TestReader().authn(authn())
        assertEquals(listOf("_a1", ACS, ISSUER, SupportedNameIdType.EMAIL, ISSUED, "relay", "login", "name", "mail", "groups"),
                with(request) { listOf(id, acsUrl, issuer, nameIdFormat, issuedAt.millis, relayState,
                        loginAttributeName, fullNameAttributeName, emailAttributeName, groupsAttributeName) })
    }

    @Test
    fun `a request without ACS URL and NameIDPolicy takes the registered URL and the default format`() {
        val request = TestReader().authn(authn(acs = null, format = null))
        assertEquals(ACS, request.acsUrl)
        assertEquals(SupportedNameIdType.PERSISTENT, request.nameIdFormat)
    }

    @Test
    fun `bad AuthnRequests fail with their keys`() {
        // A LogoutRequest handed to readAuthnRequest counts as malformed, just like text that
        // isn't XML, and an ACS URL other than the registered one is refused.
        mapOf("not xml" to "saml_malformed_request",
                logout() to "saml_malformed_request",
                authn(issuer = "https://other.test") to "saml_unregistered_service_provider",
                authn(acs = "https://evil.test/acs") to "saml_bad_acs_url").forEach { (xml, key) ->
            assertEquals(key, assertFailsWith<HubSAMLException> { TestReader().authn(xml) }.error)
        }
    }

    @Test
    fun `reads a LogoutRequest`() {
        // The second argument comes back as returnTo, and the NameID format is decoded from the
        // request's Format attribute.
        val request = TestReader(Provider(isLogoutResponseSupported = true)).readLogoutRequest(logout().byteInputStream(), "/back")
        assertEquals(listOf("_l1", ACS, true, ISSUER, SupportedNameIdType.TRANSIENT, "jane", ISSUED, "/back"),
                with(request) { listOf(id, acsUrl, logoutResponseSupported, issuer, nameIdFormat, nameId, issuedAt.millis, returnTo) })
        assertEquals(false, TestReader().readLogoutRequest(logout().byteInputStream(), null).logoutResponseSupported)
    }

    @Test
    fun `a LogoutRequest from an unknown issuer fails`() {
        val e = assertFailsWith<HubSAMLException> {
            TestReader().readLogoutRequest(logout(issuer = "https://other.test").byteInputStream(), null)
        }
        assertEquals("saml_unregistered_service_provider", e.error)
    }
}
