/*
 * Gives subject failures one closed error type: case objects carry no detail, case classes carry
 * the affected subject's UUID, and three generic wrappers lift OIDC, validation and object errors
 * into it.
 */
package cyrebex.mrid.error

import java.util.UUID

import scala.util.control.NoStackTrace
/**
 * Sealed keeps all subtypes in this file, so matches on it can be checked for exhaustiveness;
 * NoStackTrace skips capturing a stack trace when an instance is built.
 */
sealed class SubjectError extends Throwable with NoStackTrace

object SubjectError {
  case object SubjectNotFoundError extends SubjectError

  case object SubjectConflictsError extends SubjectError

  case class SubjectLockedError(idSubject: UUID) extends SubjectError

  case class SubjectRestrictedError(idSubject: UUID) extends SubjectError

  case class SubjectDisabledError(idSubject: UUID) extends SubjectError

  case class SubjectUnknownError(idSubject: UUID) extends SubjectError

  case object AuthenticationError extends SubjectError

  case object MFAuthenticationError extends SubjectError

  case object InvalidKeyError extends SubjectError

  case object UsedPasswordError extends SubjectError

  case object InsufficientPermissionError extends SubjectError

  case object InvalidSessionError extends SubjectError

  /**
   * The type parameter keeps the wrapped error's exact subtype visible to code that matches on it.
   */
  case class OIDC[E <: OIDCError](error: E) extends SubjectError

  case class Validation[E <: ValidationError](error: E) extends SubjectError

  case class Object[E <: ObjectError](error: E) extends SubjectError
}
