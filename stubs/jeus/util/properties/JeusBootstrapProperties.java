// A stand-in for the host application server's base of property holder classes (jeus.util.properties.JeusBootstrapProperties).
package jeus.util.properties;

/** Base class of property holders such as JeusTMProperties, whose static initializers call these getters. */
public class JeusBootstrapProperties {
	protected JeusBootstrapProperties() {
	}

	protected static boolean getBooleanSystemProperty(String key, boolean def) {
		return JeusBootstrapPropertyValues.getBooleanSystemProperty(key, def);
	}

	protected static int getIntSystemProperty(String key, int def) {
		return JeusBootstrapPropertyValues.getIntSystemProperty(key, def);
	}

	protected static long getLongSystemProperty(String key, long def) {
		return JeusBootstrapPropertyValues.getLongSystemProperty(key, def);
	}
}
