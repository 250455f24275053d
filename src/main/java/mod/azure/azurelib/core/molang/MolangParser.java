package mod.azure.azurelib.core.molang;

/**
 * Molang name handling.
 */
public final class MolangParser {
	private MolangParser() {
	}

	/**
	 * Expands Molang's short prefixes {@code v.}, {@code q.}, {@code t.} and {@code c.} to {@code variable.},
	 * {@code query.}, {@code temp.} and {@code context.}; any other name is returned unchanged.
	 */
	public static String normalizeName(String name) {
		// Only a one-letter prefix followed by a dot is expanded. "vx.y" and "v" stay as given.
		if (name.length() < 2 || name.charAt(1) != '.') return name;
		var prefix = switch (name.charAt(0)) {
			case 'v' -> "variable";
			case 'q' -> "query";
			case 't' -> "temp";
			case 'c' -> "context";
			default -> null;
		};
		// substring(1) keeps the dot, so "q.life" becomes "query.life".
		return prefix == null ? name : prefix + name.substring(1);
	}
}
