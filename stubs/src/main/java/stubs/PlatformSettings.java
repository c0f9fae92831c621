/*
 * Part of the platform API stand-ins (README.md, "Stand-ins"), not of the platform API: reads the
 * settings file that stands in for what the platform knows about this node.
 */
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The settings file is the file named by the system property platform.settings, else
 * platform.properties on the class path. It is read at each call, so an edit shows at once.
 */
public final class PlatformSettings {
	private PlatformSettings() {
	}

	public static Properties read() {
		Properties settings = new Properties();
		String file = System.getProperty("platform.settings");
		try (InputStream in = file != null ? new FileInputStream(file)
				: PlatformSettings.class.getResourceAsStream("/platform.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return settings;
	}

	/**
	 * The installed web applications, settings component.1, component.2, ... up to the first one
	 * missing, each split at '|' into id, display name, admin URL and navigation element.
	 */
	public static List<String[]> components(Properties settings) {
		List<String[]> components = new ArrayList<>();
		for (int i = 1; settings.containsKey("component." + i); i++)
			components.add((settings.getProperty("component." + i) + "|||").split("\\s*\\|\\s*", -1));
		return components;
	}

	public static boolean flag(Properties settings, String name) {
		return Boolean.parseBoolean(settings.getProperty(name, "").trim());
	}
}
