/*
 * Holds a SAML response's subject name, issuer and attributes. Three ids are taken from
 * ResponseUtil.uuid() at construction, and the validity window runs from issuedAt minus one minute
 * to plus two minutes.
 */
package jetbrains.jetpass.saml

import jetbrains.jetpass.saml.response.ResponseUtil
import org.joda.time.DateTime

class SAMLAuthnResponse(
        val name: String,
        val issuer: String,
        val issuedAt: DateTime = DateTime(),
        val attributes: Map<String, List<String>>
) {
    val id = ResponseUtil.uuid()
    val assertionId = ResponseUtil.uuid()
    val notOnOrAfterDate = issuedAt.plusMinutes(2)
    val notBeforeDate = issuedAt.minusMinutes(1)
    val sessionIndex = ResponseUtil.uuid()
}
