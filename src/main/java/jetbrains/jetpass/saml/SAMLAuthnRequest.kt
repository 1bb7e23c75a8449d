/*
 * Holds the values of one SAML authentication request as a data class, so it has value equality
 * and copy. The id, ACS URL, issuer, name-id format and issue time are required. Relay state and
 * the four attribute names default to null, and allowCreate defaults to false.
 */
package jetbrains.jetpass.saml

import jetbrains.jetpass.saml.response.SupportedNameIdType
import org.joda.time.DateTime

data class SAMLAuthnRequest(val id: String,
                            val acsUrl: String,
                            val issuer: String,
                            val nameIdFormat: SupportedNameIdType,
                            val issuedAt: DateTime,
                            val relayState: String? = null,
                            val allowCreate: Boolean = false,
                            val loginAttributeName: String? = null,
                            val fullNameAttributeName: String? = null,
                            val emailAttributeName: String? = null,
                            val groupsAttributeName: String? = null)
