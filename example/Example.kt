// The library's start: the caller's part. One registered service provider, a default NameID format,
// and a request read from the file named on the command line.
import java.io.File
import jetbrains.jetpass.saml.HubSAMLException
import jetbrains.jetpass.saml.SAMLRequestReader
import jetbrains.jetpass.saml.api.ServiceProviderMetadata
import org.opensaml.saml2.core.NameIDType

object ExampleProvider : ServiceProviderMetadata {
    override val assertionConsumerUrl = "https://sp.example.com/acs"
    override val isLogoutResponseSupported = true
    override val loginAttributeName = "login"
    override val fullNameAttributeName = "name"
    override val emailAttributeName = "mail"
    override val groupsAttributeName = "groups"
}

class ExampleReader : SAMLRequestReader() {
    override val defaultNameIDFormat = NameIDType.UNSPECIFIED

    override fun resolveServiceProvider(issuer: String) =
            if (issuer == "https://sp.example.com") ExampleProvider else null
}

/** Usage: authn|logout FILE */
fun main(args: Array<String>) {
    val reader = ExampleReader()
    File(args[1]).inputStream().use {
        try {
            println(if (args[0] == "logout") reader.readLogoutRequest(it, "/") else reader.readAuthnRequest(it, "relay"))
        } catch (e: HubSAMLException) {
            println(e.toError())
        }
    }
}
