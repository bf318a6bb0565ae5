/*
 * Declares an empty trait that adds no members, only a type.
 */
package cyrebex.mrid.secureaction

trait SecureActionApi
