/*
 * Asynchronous lookup contract for subjects of any Principal[UUID] type, each identified by its
 * UUID.
 */
package cyrebex.mrid

import java.util.UUID

import scala.concurrent.Future

import cats.data.{ EitherT, OptionT }
import ejisan.scalauthx.Principal

import cyrebex.mrid.error.SubjectError

trait SubjectRepository[S <: Principal[UUID]] {

  def validate(idSubject: UUID): OptionT[Future, SubjectError]

  def find(idSubject: UUID): OptionT[Future, S]

  /**
   * Like find by id, but also filters on the enabled and locked flags.
   */
  def find(
    idSubject: UUID,
    isEnabled: Boolean,
    isLocked: Boolean): OptionT[Future, S]

  /**
   * Gives the subject on the Right or a SubjectError on the Left.
   */
  def findValid(idSubject: UUID): EitherT[Future, SubjectError, S]
}
