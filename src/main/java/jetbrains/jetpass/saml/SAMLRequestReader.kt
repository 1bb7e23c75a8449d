package jetbrains.jetpass.saml

import java.io.InputStream

import jetbrains.jetpass.SAMLFacade
import jetbrains.jetpass.saml.api.ServiceProviderMetadata
import jetbrains.jetpass.saml.response.SupportedNameIdType
import jetbrains.jetpass.xml.unmarshall

import mu.KLogging

import org.opensaml.saml2.core.AuthnRequest
import org.opensaml.saml2.core.LogoutRequest
import org.opensaml.xml.util.XMLHelper
import org.w3c.dom.Element

/**
 * Reader of SAML requests
 */
abstract class SAMLRequestReader {
    /**
     * Default NameID format to use when not specified explicitly in the request
     */
    abstract val defaultNameIDFormat: String

    companion object : KLogging()

    /**
     * One builder per reader instance, reused for every parse.
     */
    private val documentBuilder = SAMLFacade.documentBuilderFactory.newDocumentBuilder()

    /**
     * Resolves service provider given issuer ID
     */
    abstract fun resolveServiceProvider(issuer: String): ServiceProviderMetadata?

    /**
     * Reads a SAML AuthnRequest from a stream
     *
     * @param input the input stream of the request
     * @param relayState the relay state to use in the response
     *
     * @return the SAML AuthnRequest object
     */
    @Throws(HubSAMLException::class)
    fun readAuthnRequest(input: InputStream, relayState: String? = null): SAMLAuthnRequest {
        val authnElement = input.readElement()
        /**
         * Parse errors and unmarshalling errors raise different exceptions, so malformed XML can
         * be told apart from well-formed XML of the wrong request type.
         */
        val authnRequest = try {
            authnElement.unmarshall<AuthnRequest>()
        } catch (e: Exception) {
            throw HubSAMLException.cantUnmarshallRequest(e)
        }
        /**
         * The lambda defers pretty-printing until debug logging is enabled.
         */
        logger.debug { "SAML AuthnRequest:\n" + XMLHelper.prettyPrintXML(authnRequest.dom) }

        val issuer = authnRequest.issuer.value
        /**
         * Unknown issuers are rejected before anything else in the request is trusted. The
         * registered service provider, not the request, supplies the ACS URL and the attribute
         * names.
         */
        val sp = resolveServiceProvider(issuer) ?: throw HubSAMLException.unregisteredServiceProvider(issuer, authnRequest.assertionConsumerServiceURL)
        val acsURL = sp.assertionConsumerUrl ?: throw NullPointerException("Assertion consumer URL of the service provider $issuer shouldn't be empty")
        val reqACS = authnRequest.assertionConsumerServiceURL
        /**
         * A request may omit its ACS URL. It is rejected only when it names a URL that differs
         * from the registered one, and the response always goes to the registered URL.
         */
        if (reqACS != null && reqACS != acsURL) {
            throw HubSAMLException.wrongACSUrl(issuer, acsURL, reqACS)
        }

        return SAMLAuthnRequest(
                authnRequest.id,
                acsURL,
                authnRequest.issuer.value,
                SupportedNameIdType.decode(authnRequest.nameIDPolicy?.format ?: defaultNameIDFormat),
                authnRequest.issueInstant,
                relayState,
                allowCreate = false,
                loginAttributeName = sp.loginAttributeName,
                fullNameAttributeName = sp.fullNameAttributeName,
                emailAttributeName = sp.emailAttributeName,
                groupsAttributeName = sp.groupsAttributeName)
    }

    /**
     * Reads a SAML LogoutRequest from a stream
     *
     * @param input the input stream of the request
     * @param returnTo where the user was directed before entering SAML request (if any)
     * @return the SAML LogoutRequest object
     */
    @Throws(HubSAMLException::class)
    fun readLogoutRequest(input: InputStream, returnTo: String?): SAMLLogoutRequest {
        val logoutElement = input.readElement()
        val logoutRequest = try {
            logoutElement.unmarshall<LogoutRequest>()
        } catch (e: Exception) {
            throw HubSAMLException.cantUnmarshallRequest(e)
        }
        logger.debug { "SAML LogoutRequest:\n"+ XMLHelper.prettyPrintXML(logoutRequest.dom) }
        val issuer = logoutRequest.issuer.value
        val sp = resolveServiceProvider(issuer) ?: throw HubSAMLException.unregisteredServiceProvider(issuer)
        val acsURL = sp.assertionConsumerUrl ?: throw NullPointerException("Assertion consumer URL of the service provider $issuer shouldn't be empty")

        return SAMLLogoutRequest(
                logoutRequest.id,
                acsURL,
                sp.isLogoutResponseSupported ?: false,
                issuer,
                SupportedNameIdType.decode(logoutRequest.nameID.format ?: defaultNameIDFormat),
                logoutRequest.nameID.value,
                logoutRequest.issueInstant,
                returnTo)
    }

    protected fun InputStream.readElement(): Element {
        val document = try {
            documentBuilder.parse(this)
        } catch (e: Exception) {
            throw HubSAMLException.cantParseXMLRequest(e)
        }
        return document.documentElement
    }
}
