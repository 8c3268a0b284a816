/*
 * Log severities, declared from Verbose up to Error.
 */
package unnamed;

public enum LogLevel {
	Verbose,
	Debug,
	Info,
	Warning,
	Error;
}
