package matrix.util;

/** Stand-in for the host platform's type or relationship pattern: names joined with commas. */
public class Pattern {

	private String pattern;

	public Pattern(String pattern) {
		this.pattern = pattern;
	}

	public void addPattern(String name) {
		pattern = pattern.isEmpty() ? name : pattern + "," + name;
	}

	public String getPattern() {
		return pattern;
	}
}
