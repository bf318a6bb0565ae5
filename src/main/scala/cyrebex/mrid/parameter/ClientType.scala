/*
 * Converts a client type string to one of two singleton objects whose value returns that same
 * string.
 */
package cyrebex.mrid.parameter

import cyrebex.mrid.error.OIDCError.IllegalClientTypeError

sealed trait ClientType {
  def value: String
}
object ClientType {
  def fromString(value: String): ClientType  = value match {
    case "confidential" => Confidential
    case "public" => Public
    // Matching is exact and case-sensitive, so text such as "Public" throws here.
    case unknown => throw IllegalClientTypeError(unknown)
  }
}
case object Confidential extends ClientType { val value: String = "confidential" }
case object Public extends ClientType { val value: String = "public" }
