package cyrebex.mrid.error

import scala.util.control.NoStackTrace

/** An exception that may occur when handling OIDC tokens and requests. */
sealed class OIDCError extends Throwable with NoStackTrace

/** Possible exceptions in [[OIDCError]]. */
object OIDCError {

  /** Raised for an invalid token. */
  case class IllegalTokenError(token: Option[String]) extends OIDCError

  /** Raised if the token is not in a valid format. */
  case class IllegalTokenFormatError(token: Option[String]) extends OIDCError

  /** Raised for an unsupported token type. */
  case class IllegalTokenTypeError(tokenType: String) extends OIDCError

  /** Raised for an unsupported response type. */
  case class IllegalResponseTypeError(responseType: String) extends OIDCError

  /** Raised for an unsupported client type. */
  case class IllegalClientTypeError(clientType: String) extends OIDCError
}
