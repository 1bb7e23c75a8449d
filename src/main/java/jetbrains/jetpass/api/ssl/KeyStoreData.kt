package jetbrains.jetpass.api.ssl

/**
 * The identity provider's key store, as the library's caller stores it.
 */
interface KeyStoreData {
    val password: String
    /** Base64 text of a PKCS#12 store */
    val bytes: String
}
