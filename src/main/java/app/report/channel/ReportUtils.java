/*
 * Declares an empty class with no fields or methods.
 */
package app.report.channel;

public class ReportUtils {
}
