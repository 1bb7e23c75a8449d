package jetbrains.jetpass.saml.response

import java.util.UUID

object ResponseUtil {
    /** A new random id, fit for an xs:ID: the leading underscore keeps it from starting with a digit. */
    fun uuid(): String = "_" + UUID.randomUUID()
}
