/*
 * Carries what the request reader takes from a parsed SAML LogoutRequest, together with the
 * registered provider's ACS URL, its logout-response setting and the caller's return address.
 */
package jetbrains.jetpass.saml

import jetbrains.jetpass.saml.response.SupportedNameIdType
import org.joda.time.DateTime

data class SAMLLogoutRequest(val id: String,
                             val acsUrl: String,
                             val logoutResponseSupported: Boolean,
                             val issuer: String,
                             val nameIdFormat: SupportedNameIdType,
                             val nameId: String,
                             val issuedAt: DateTime,
                             val returnTo: String?)
