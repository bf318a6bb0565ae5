/*
 * Parses "bearer" or "mac" into one of two singleton token types, each yielding that same string
 * as value.
 */
package cyrebex.mrid.parameter

import cyrebex.mrid.error.OIDCError.IllegalTokenTypeError

sealed trait TokenType {
  def value: String
}
object TokenType {
  def fromString(value: String): TokenType = value match {
    case "bearer" => BearerToken
    case "mac" => MacToken
    // Case-sensitive, so "Bearer" throws rather than matching BearerToken.
    case unknown => throw IllegalTokenTypeError(unknown)
  }
}
case object BearerToken extends TokenType {
  val value: String = "bearer"
}
case object MacToken extends TokenType {
  val value: String = "mac"
}
