/*
 * Creates a real PKCS#12 store with the JDK's keytool and hands it to KeyStoreDataExt as Base64
 * text. It then checks the certificate subject, that the private and public keys form a pair, and
 * that the credential carries the same keys.
 */
package jetbrains.jetpass.saml.response

import java.io.File
import java.security.Signature
import jetbrains.jetpass.api.ssl.KeyStoreData
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.apache.commons.codec.binary.Base64

class KeyStoreDataExtTest {
    @Test
    fun `opens a PKCS12 store`() {
        // The empty temp file is deleted so that keytool creates a new store at its path.
        val file = File.createTempFile("idp", ".p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        // waitFor holds the test until the store is written.
        ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-alias", "idp", "-dname", "CN=idp",
                "-storetype", "PKCS12", "-keystore", file.path, "-storepass", "secret").inheritIO().start().waitFor()
        val ext = KeyStoreDataExt(object : KeyStoreData {
            override val password = "secret"
            override val bytes = Base64.encodeBase64String(file.readBytes())
        })

        assertEquals("CN=idp", ext.certificate.subjectX500Principal.name)
        // A signature made with the private key and verified with the public key shows the two
        // belong together.
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(ext.privateKey); update(1) }.sign()
        assertTrue(Signature.getInstance("SHA256withRSA").apply { initVerify(ext.publicKey); update(1) }.verify(signature))
        assertEquals(ext.publicKey, ext.credential.publicKey)
        assertEquals(ext.privateKey, ext.credential.privateKey)
    }
}
