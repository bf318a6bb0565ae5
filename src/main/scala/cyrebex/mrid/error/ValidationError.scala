/*
 * Declares a sealed, stackless Throwable with three singleton cases that callers can throw and
 * match on.
 */
package cyrebex.mrid.error

import scala.util.control.NoStackTrace

sealed class ValidationError extends Throwable with NoStackTrace
object ValidationError {
  case object UnsupportedLocaleError extends ValidationError
  case object InvalidOwnerError extends ValidationError
  case object InvalidTokenError extends ValidationError
}
