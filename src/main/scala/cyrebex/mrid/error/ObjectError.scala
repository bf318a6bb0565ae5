/*
 * Defines error values for missing or conflicting objects, without stack traces.
 */
package cyrebex.mrid.error

import scala.util.control.NoStackTrace

sealed class ObjectError() extends Throwable with NoStackTrace
object ObjectError {
  case object ObjectNotFoundError  extends ObjectError
  case object ObjectConflictsError extends ObjectError
}
