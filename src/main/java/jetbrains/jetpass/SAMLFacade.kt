package jetbrains.jetpass

import javax.xml.parsers.DocumentBuilderFactory
import org.opensaml.DefaultBootstrap

/**
 * Shared SAML setup. OpenSAML is bootstrapped once, when the object is first touched.
 */
object SAMLFacade {
    init {
        DefaultBootstrap.bootstrap()
    }

    /** OpenSAML unmarshalls only namespace-aware DOM. */
    val documentBuilderFactory: DocumentBuilderFactory = DocumentBuilderFactory.newInstance().apply {
        isNamespaceAware = true
    }
}
