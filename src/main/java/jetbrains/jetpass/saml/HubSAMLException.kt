/*
 * Defines the exception raised for failed SAML sign-in steps, which carries a numeric status and a
 * short error key along with the message. Companion factory methods build each failure case with a
 * fixed status (400 or 403), key and message text. The factories that wrap a lower-level exception
 * also copy that cause's message into their own. toError then turns the exception into the hub
 * Error type.
 */
package jetbrains.jetpass.saml

import com.intellij.hub.core.ErrorImpl
import org.opensaml.common.SAMLException

class HubSAMLException : SAMLException {
    /**
     * Status value: the factories use 403 for OAuth and session-state failures and 400 for
     * everything else.
     */
    val code: Int
    /**
     * Error key. The four decoding factories and missingSAMLRequestParameter all share
     * "saml_malformed_request", so callers can tell those cases apart only by their message.
     */
    val error: String

    constructor(code: Int, error: String, message: String) : super(message) {
        this.code = code
        this.error = error
    }

    /**
     * Used by the factories that wrap a cause. Because the cause's message is put into a string
     * template, a cause with a null message shows up as the text "null".
     */
    constructor(code: Int, error: String, message: String, cause: Exception) : super(message, cause) {
        this.code = code
        this.error = error
    }

    companion object {
        fun cantDecodeBase64Request(cause: Exception) =
                HubSAMLException(400,
                        "saml_malformed_request",
                        "Cannot decode SAML request base64: ${cause.message}",
                        cause)

        fun cantDeflateRequest(cause: Exception) =
                HubSAMLException(400,
                        "saml_malformed_request",
                        "Cannot deflate SAML request: ${cause.message}",
                        cause)

        fun cantParseXMLRequest(cause: Exception) =
                HubSAMLException(400,
                        "saml_malformed_request",
                        "Cannot parse SAML request XML: ${cause.message}",
                        cause)

        fun cantUnmarshallRequest(cause: Exception) =
                HubSAMLException(400,
                        "saml_malformed_request",
                        "Cannot unmarshall SAML authn request: ${cause.message}",
                        cause)

        /**
         * The assertion consumer URL appears in the message only when acsURL is non-null.
         * Otherwise the conditional adds an empty string.
         */
        fun unregisteredServiceProvider(issuer: String, acsURL: String? = null) =
                HubSAMLException(400,
                        "saml_unregistered_service_provider",
                        "SAML 2.0 Service Provider \"$issuer\" ${if (acsURL != null) " with assertion consumer URL \"$acsURL\"" else ""} is not registered")

        fun wrongACSUrl(issuer: String, expectedURL: String, actualURL: String) =
                HubSAMLException(400,
                        "saml_bad_acs_url",
                        "Wrong assertion consumer service URL for the service provider with issuer \"$issuer\". Expected \"$expectedURL\" but found \"$actualURL\"")

        /**
         * A non-null code or description from the OAuth side replaces the default key or message.
         * The status stays 403 either way.
         */
        fun oauthError(code: String?, description: String?) =
                HubSAMLException(403,
                        code ?: "saml_oauth_error",
                        description ?: "OAuth authorization failed")

        fun stateMismatch() =
                HubSAMLException(403,
                        "saml_state_mismatch",
                        "SAML authorization session state mismatch. Possible CSRF attack or page refresh")

        fun unresolvedOAuthCode() =
                HubSAMLException(403,
                        "saml_oauth_code_unresolved",
                        "OAuth 2.0 authentication code couldn't be resolved")

        fun noGuestAllowed() =
                HubSAMLException(400,
                        "saml_no_guest_allowed",
                        "Cannot authenticate guest user with SAML because the guest user has no email")

        fun emailRequired(login: String) =
                HubSAMLException(400,
                        "saml_email_required",
                        "Cannot authenticate user \u201c$login\u201d with SAML because the user has no email")

        fun emailUnverified(login: String) =
                HubSAMLException(400,
                        "saml_email_unverified",
                        "Cannot authenticate user \u201c$login\u201d with SAML because the user's email is not verified")

        fun cantBuildResponse(cause: Exception) =
                HubSAMLException(400,
                        "saml_bad_response",
                        "Cannot build SAML response: ${cause.message}",
                        cause)

        /**
         * Reuses the malformed-request key but has no cause, because no lower-level exception is
         * involved.
         */
        fun missingSAMLRequestParameter() =
                HubSAMLException(400, "saml_malformed_request", "SAMLRequest query parameter is missing")
    }

    /**
     * The error key stands in for the Error message when message is null. details gets message as
     * it is.
     */
    fun toError(): com.intellij.hub.core.Error =
            ErrorImpl(error = error, code = code, message = message ?: error, details = message)
}
