/*
 * Converts a response type string, "code" or "token", to a singleton object whose value gives the
 * string back.
 */
package cyrebex.mrid.parameter

import cyrebex.mrid.error.OIDCError.IllegalResponseTypeError

sealed trait ResponseType {
  def value: String
}
object ResponseType {
  def fromString(value: String): ResponseType = value match {
    case "code" => CodeResponse
    case "token" => TokenResponse
    // Case-sensitive: "Code" or an empty string throws IllegalResponseTypeError.
    case unknown => throw IllegalResponseTypeError(unknown)
  }
}
case object CodeResponse extends ResponseType {
  val value: String = "code"
}
case object TokenResponse extends ResponseType {
  val value: String = "token"
}
