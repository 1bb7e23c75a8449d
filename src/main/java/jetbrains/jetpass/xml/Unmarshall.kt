package jetbrains.jetpass.xml

import org.opensaml.xml.Configuration
import org.opensaml.xml.XMLObject
import org.w3c.dom.Element

/**
 * Unmarshalls the element with the unmarshaller that OpenSAML's configuration gives for it. Throws
 * when there is none, or when the result is not a T.
 */
inline fun <reified T : XMLObject> Element.unmarshall(): T =
        Configuration.getUnmarshallerFactory().getUnmarshaller(this).unmarshall(this) as T
