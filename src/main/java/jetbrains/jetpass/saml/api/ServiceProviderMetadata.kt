package jetbrains.jetpass.saml.api

/**
 * A registered SAML 2.0 service provider, as the library's caller stores it.
 */
interface ServiceProviderMetadata {
    val assertionConsumerUrl: String?
    val isLogoutResponseSupported: Boolean?
    val loginAttributeName: String?
    val fullNameAttributeName: String?
    val emailAttributeName: String?
    val groupsAttributeName: String?
}
