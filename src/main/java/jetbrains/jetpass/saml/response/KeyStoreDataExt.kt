package jetbrains.jetpass.saml.response

import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.X509Certificate

import jetbrains.jetpass.api.ssl.KeyStoreData

import org.apache.commons.codec.binary.Base64
import org.opensaml.xml.security.SecurityHelper
import org.opensaml.xml.security.credential.Credential

/**
 * Extension for the KeyStoreData class that adds properties needed for the Hub SAML SSL/IdP processing
 */
class KeyStoreDataExt(val keyStoreData: KeyStoreData) {
    val password: CharArray = keyStoreData.password.toCharArray()
    /**
     * The bytes are a Base64 PKCS#12 store. The same password opens the store and its private key.
     */
    val store: KeyStore = KeyStore.getInstance("PKCS12").apply {
        val inp = ByteArrayInputStream(Base64.decodeBase64(keyStoreData.bytes))
        load(inp, password)
        inp.close()
    }
    /**
     * Uses the first alias that holds a key entry. Throws NoSuchElementException when the store
     * has none.
     */
    val keyAlias: String = store.aliases().asSequence().first { store.isKeyEntry(it) }

    /** X.509 certificate for the SSL key */
    val certificate: X509Certificate
        get() = store.getCertificate(keyAlias) as? X509Certificate
            ?: error("SAML SSL Key certificate is no X.509")

    /** Public key of the SSL key certificate */
    val publicKey: PublicKey
        get() = store.getCertificate(keyAlias).publicKey

    /** Private key of the SSL key */
    val privateKey: PrivateKey
        get() = store.getKey(keyAlias, password) as? PrivateKey
            ?: error("SAML SSL Key is not a private key")

    /** Get key SAML credential based on the Hub Certificate */
    val credential: Credential
        get() = SecurityHelper.getSimpleCredential(certificate, privateKey)
}
