package eclipsehost;

import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox and the application named in config.ini (start.sh writes it), shuts the
 * framework down when the application ends and exits with the application's result.
 */
public class Start {

	public static void main(String[] args) {
		int code = 13;
		try {
			EclipseStarter.setInitialProperties(Map.of("osgi.noShutdown", "false"));
			Object result = EclipseStarter.run(args, null);
			if (result instanceof Integer) {
				code = (Integer) result;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.exit(code);
	}
}
