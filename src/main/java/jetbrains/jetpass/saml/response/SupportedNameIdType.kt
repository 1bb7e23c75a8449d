package jetbrains.jetpass.saml.response

import org.opensaml.saml2.core.NameIDType

/**
 * NameID formats, each with its SAML format URI.
 */
enum class SupportedNameIdType(val uri: String) {
    UNSPECIFIED(NameIDType.UNSPECIFIED),
    EMAIL(NameIDType.EMAIL),
    PERSISTENT(NameIDType.PERSISTENT),
    TRANSIENT(NameIDType.TRANSIENT);

    companion object {
        /** Any URI that names no entry decodes as UNSPECIFIED. */
        fun decode(uri: String): SupportedNameIdType = values().firstOrNull { it.uri == uri } ?: UNSPECIFIED
    }
}
