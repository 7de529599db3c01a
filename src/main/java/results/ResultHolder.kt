/*
 * Carries one value, which may be null.
 */
package results

class ResultHolder(val value: Any?)
